package app.uninstall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {
	@Test
	public void looksTheAppUpOnAWorkerThreadAndStopsItself() throws Exception {
		List<Throwable> uncaught = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.uninstall"));
			AppMonitorService service = Robolectric.buildService(AppMonitorService.class, intent).create().startCommand(0, 1).get();
			assertTrue(shadowOf(service).isStoppedBySelf());
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				if (worker.getClass().getName().startsWith(AppMonitorService.class.getName())) worker.join();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}
}
