/*
 * The host's part for the tests and the start: apps installed on the Robolectric device, each with
 * an APK that Debian's aapt makes, and the launcher activity started from the manifest with its list
 * task held until the options menu exists, as on a device.
 */
package app.uninstall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

class Device {
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
	static PausedExecutorService tasks;

	/** Installs package pkg, version code, version name code.0, min SDK 21, with one activity .Main. */
	static PackageInfo install(File dir, String pkg, String label, int code, boolean system) throws Exception {
		File src = new File(dir, pkg);
		src.mkdirs();
		Files.writeString(new File(src, "AndroidManifest.xml").toPath(),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + code + "\"><uses-sdk android:minSdkVersion=\"21\" />"
				+ "<application android:label=\"" + label + "\"><activity android:name=\".Main\" /></application></manifest>");
		File apk = new File(dir, pkg + ".apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml",
				"-I", FRAMEWORK, "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed for " + pkg);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = code;
		pi.versionName = code + ".0";
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.sourceDir = ai.publicSourceDir = apk.getPath();
		ai.nonLocalizedLabel = label;
		ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ai.minSdkVersion = 21;
		ai.targetSdkVersion = 29;
		pi.applicationInfo = ai;
		ActivityInfo main = new ActivityInfo();
		main.packageName = pkg;
		main.name = pkg + ".Main";
		main.applicationInfo = ai;
		pi.activities = new ActivityInfo[] {main};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		return pi;
	}

	/** Starts the manifest's launcher activity and lets its first list load finish. */
	static UninstallerActivity start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks = new PausedExecutorService());
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		UninstallerActivity activity = (UninstallerActivity) Robolectric.buildActivity(main, launcher).setup().get();
		load();
		return activity;
	}

	/** Runs the list tasks started so far and what they post back. */
	static void load() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
