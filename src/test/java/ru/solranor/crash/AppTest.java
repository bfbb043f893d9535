/*
 * Checks that App's crash handler, installed by onCreate, writes a report file for an uncaught
 * exception. It then checks that the handler passes the exception on to the handler that was set
 * before it. The test sets a collecting handler first so that this passing on can be seen, and
 * restores the original in finally.
 */
package ru.solranor.crash;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void uncaughtExceptionIsWrittenThenPassedOn() throws Exception {
		List<Throwable> passedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		App app = (App) RuntimeEnvironment.getApplication();
		try {
			// onCreate runs after the collecting handler is set, so the crash handler it installs
			// passes exceptions on to that handler.
			app.onCreate();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom", new ArithmeticException("root"));
			});
			crashing.start();
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom", passedOn.get(0).getMessage());
		// Report names are app_crash_, then six digits, an underscore, eight digits and .txt, and
		// exactly one such file must exist.
		File[] reports = app.getExternalFilesDir(null).listFiles((d, name) -> name.matches("app_crash_\\d{6}_\\d{8}\\.txt"));
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		// The report opens with the exception's toString, then has system info, stack trace and
		// cause sections, each under a dashed header.
		assertTrue(report, report.startsWith("java.lang.IllegalStateException: boom\n\n--------- System info"));
		assertTrue(report, report.contains("SDK version: 35"));
		assertTrue(report, report.contains("--------- Stack trace ---------\n\n    ru.solranor.crash.AppTest"));
		assertTrue(report, report.contains("------------ Cause ------------\n\n    java.lang.ArithmeticException: root"));
	}
}
