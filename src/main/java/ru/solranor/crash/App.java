/*
 * Installs an application-wide crash reporter: on startup the previous default uncaught-exception
 * handler is kept and replaced by TopExceptionHandler, which writes the exception, SDK level, Heap
 * figures, stack trace and direct cause to a text file in the app's external files directory, then
 * hands the crash to the kept handler.
 */
package ru.solranor.crash;

import android.app.Application;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class App extends Application {

	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
 	public void onCreate() {
		super.onCreate();
		
		// Captured before the replacement below, since reading it afterwards would return the new
		// handler and the crash could not be passed on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler());
	}
	
	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			File crashDir = getExternalFilesDir(null);

			// The name holds hour, minute and second, then day, month and year, so two crashes
			// within one second share a file and the later one overwrites it.
			File crashFile = new File(crashDir, "app_crash_" + dateFormat(System.currentTimeMillis()) + ".txt");
			StackTraceElement[] stackTrace = e.getStackTrace();

			StringBuffer stb = new StringBuffer(e.toString() + "\n\n");

			stb.append("--------- System info ---------\n\n");
			stb.append("    SDK version: ").append(Build.VERSION.SDK_INT).append("\n");
			stb.append("    Heap memory: ").append(new Heap().toString()).append("\n");
			stb.append("-------------------------------\n\n");

			stb.append("--------- Stack trace ---------\n\n");

			for (int i = 0; i < stackTrace.length; i++) {
				stb.append("    ").append(stackTrace[i].toString()).append("\n");
			}

			stb.append("-------------------------------\n\n");

			// Only the immediate cause is written; causes nested deeper are left out.
			Throwable cause = e.getCause();

			if (cause != null) {
				stb.append("------------ Cause ------------\n\n");
				stb.append("    ").append(cause.toString()).append("\n");
				stb.append("-------------------------------\n\n");

				stackTrace = cause.getStackTrace();

				for (int i = 0; i < stackTrace.length; i++) {
					stb.append("    ").append(stackTrace[i].toString()).append("\n");
				}
			}

			// A failed write is caught so the kept handler below is still reached.
			try {
				FileOutputStream fos = new FileOutputStream(crashFile);
				fos.write(stb.toString().getBytes());
				fos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			defaultHandler.uncaughtException(thread, e);

		}

	}
	
	private String dateFormat(long timeInMillis) {
		return DateFormat.format("HHmmss_ddMMyyyy", new Date(timeInMillis)).toString();
	}

	private class Heap {

		private final long CONST_MB = 1024 * 1024;
		private long usedMemInMB;
		private long maxHeapSizeInMB;
		private long availHeapSizeInMB;
		private Runtime runtime;

		public Heap() {
			runtime = Runtime.getRuntime();
			// Each figure is truncated to whole megabytes: total 64 MB with 16 MB free gives 48
			// used, and a 256 MB max leaves 208 available.
			usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / CONST_MB;
			maxHeapSizeInMB = (runtime.maxMemory()) / CONST_MB;
			availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
		}

		public long used() {
			return usedMemInMB;
		}

		public long available() {
			return availHeapSizeInMB;
		}

		public long max() {
			return maxHeapSizeInMB;
		}

		public Runtime runtime() {
			return runtime;
		}

		@Override
		public String toString() {
			return "Used memory: " + usedMemInMB + "MB." + " Available memory: " + availHeapSizeInMB + "MB. Heap size: " + maxHeapSizeInMB + "MB.";
		}

	}

}
