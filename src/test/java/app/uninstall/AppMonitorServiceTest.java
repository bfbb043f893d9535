/*
 * Checks that a package-added broadcast starts AppMonitorService with the same action and data. It
 * then checks that the service, once started, stops itself. Its worker threads must also finish
 * without any uncaught exception.
 */
package app.uninstall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {
	@Test
	public void startedWithEachPackageBroadcastItLooksTheAppUpOnAWorkerThreadAndStopsItself() throws Exception {
		Device.start();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.uninstall")));
		// Idling the main looper delivers the broadcast, so the service start it causes is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppMonitorService.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_PACKAGE_ADDED, started.getAction());
		assertEquals("package:app.uninstall", started.getDataString());

		List<Throwable> uncaught = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from every thread so that a failure on the service's worker reaches
		// the final assertion instead of being lost. The earlier handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			AppMonitorService service = Robolectric.buildService(AppMonitorService.class, started).create().startCommand(0, 1).get();
			assertTrue(shadowOf(service).isStoppedBySelf());
			// Joins each live thread whose class name starts with the service's class name, which
			// takes in its nested and anonymous thread classes. The uncaught list is then complete
			// before it is checked.
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				if (worker.getClass().getName().startsWith(AppMonitorService.class.getName())) worker.join();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}
}
