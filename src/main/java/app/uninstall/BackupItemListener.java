/*
 * Backs up the tapped app into a folder named after this app under external storage, one subfolder
 * per package name and version. A short tap copies the base APK, or zips the base and split APKs
 * plus an icon into an .apks file when splits exist. A long press instead writes the app icon as
 * PNGs at seven sizes. Checked exceptions escape unchecked through rethrow. Both paths then give
 * the saved-mode reminder and reset the list listeners.
 */
package app.uninstall;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

class BackupItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	final UninstallerActivity activity;

	BackupItemListener(UninstallerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Zips the split APKs and the base APK, plus an optional icon, through a temporary folder in
	 * backupDir into out. Returns the archive's absolute path.
	 */
	private static String doApkS(File backupDir, String[] splits, String baseApk, File out, Bitmap icon) throws IOException
	{
		File baseFile = new File(baseApk);
		String baseName = baseFile.getName();
		// The temporary folder is deleted first, so files left by an earlier run are not zipped
		// into this archive.
		File tempDir = new File(backupDir, "split_temp");
		Utils.delete(tempDir);
		tempDir.mkdirs();
		// Each split is copied under its own file name, so splits with the same name overwrite
		// each other in the temporary folder.
		for (String split : splits) {
			File splitFile = new File(split);
			String splitName = splitFile.getName();
			File splitCopy = new File(tempDir, splitName);
			Utils.copyFile(splitFile, splitCopy);
		}
		File baseCopy = new File(tempDir, baseName);
		Utils.copyFile(baseFile, baseCopy);
		if	(icon != null)
		{
			File icon_png = new File(tempDir, "icon.png");
			Utils.bitmapToFile(icon_png, icon);
		}
		// The temporary folder is zipped and then deleted; if the zip step throws, the delete is
		// skipped and the next run clears the folder at its start.
		ZipUtility.zipDirectory(tempDir, out);
		Utils.delete(tempDir);
		return	out.getAbsolutePath();
	}
	/**
	 * Copies the source APK straight to the target file and returns that file's absolute path.
	 */
	private static String doApk(File target, String source) throws IOException
	{
		File source_f = new File(source);
		Utils.copyFile(source_f, target);
		return	target.getAbsolutePath();
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long row)
	{
		try
		{
			File folder = Environment.getExternalStorageDirectory();

			// When external storage cannot be written, nothing is saved and no error is shown; the
			// listener reset below still runs.
			if	(folder.canWrite())
			{
				String	subfolder = activity.getString(R.string.app_name);
				AppInfo	app = (AppInfo) activity.installedAppListAdapter.getItem(position);
				// Example: a package "a.b" with version 3 goes under "<app_name>/a.b_3" in
				// external storage.
				subfolder = subfolder + "/" + app.getPackageName() + "_" + app.getAppVersion();
				File backupDir = new File(folder, subfolder);

				// The backup continues only if the folder already exists or was just created, and
				// is a directory.
				if	((backupDir.exists() == true) || (backupDir.mkdirs() == true))
				{
					if	(backupDir.isDirectory())
					{
						PackageManager packageManager = activity.getApplicationContext().getPackageManager();
						PackageInfo info = packageManager.getPackageInfo(app.getPackageName(), 0);
						ApplicationInfo appInfo = info.applicationInfo;
						// No split paths means a single APK, saved as
						// "<appName>_<versionName>.apk"; otherwise the set is saved as ".apks".
						if	(appInfo.splitSourceDirs == null)
						{
							String	fname = app.getAppName();
							File target = new File(backupDir, fname + "_" + app.getAppVersionName() + ".apk");
							subfolder = doApk(target, appInfo.sourceDir);
						}
						else
						{
							String	fname = app.getAppName();
							File target = new File(backupDir, fname + "_" + app.getAppVersionName() + ".apks");
							// A 192 by 192 icon is stored in the archive and recycled after
							// zipping, since it is no longer needed.
							Bitmap icon = Utils.resizeDrawableBitmap(appInfo.loadIcon(packageManager), 192, 192);
							subfolder = doApkS(backupDir, appInfo.splitSourceDirs, appInfo.sourceDir, target, icon);
							icon.recycle();
						}
						// On success the toast shows backup_done_toast followed by the path
						// returned from the copy or zip step.
						subfolder = activity.getString(R.string.backup_done_toast) + subfolder;
						Utils.customToast(activity, subfolder, Toast.LENGTH_LONG);
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// rethrow always throws; writing "throw" in front only tells the compiler that the
			// method ends here.
			throw rethrow(e);
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}

		/* remind the user of the current mode when it differs from this listener's mode */
		if	(activity.mode != 2)
		{
			switch	(activity.mode)
			{
				case 2:
					Utils.customToast(activity, R.string.backup_toast, Toast.LENGTH_SHORT);
					break;

				case 1:
					Utils.customToast(activity, R.string.info_toast, Toast.LENGTH_SHORT);
					break;

				default:
				case 0:
					Utils.customToast(activity, R.string.del_toast, Toast.LENGTH_SHORT);
					break;
			}
		}

		switch (activity.mode)
		{
			case 1:
				activity.installedAppListView.setOnItemClickListener(new ItemInfoListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new ItemInfoListener(activity));
				break;

			case 2:
				activity.installedAppListView.setOnItemClickListener(new BackupItemListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new BackupItemListener(activity));
				break;

			default:
			case 0:
				activity.installedAppListView.setOnItemClickListener(new UninstallOnItemClickListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new AppInfoItemLongClickListener(activity));
				break;
		}
	}

	/**
	 * A long press saves only icons, not the APK, into icons/<density>/icon.png under the same
	 * backup folder.
	 */
	public boolean onItemLongClick(AdapterView a, View v, int position, long row)
	{
		try
		{
			File folder = Environment.getExternalStorageDirectory();

			if	(folder.canWrite())
			{
				String	subfolder = activity.getString(R.string.app_name);
				AppInfo	app = (AppInfo) activity.installedAppListAdapter.getItem(position);
				subfolder = subfolder + "/" + app.getPackageName() + "_" + app.getAppVersion();
				File backupDir = new File(folder, subfolder);

				if	((backupDir.exists() == true) || (backupDir.mkdirs() == true))
				{
					if	(backupDir.isDirectory())
					{
						PackageManager packageManager = activity.getApplicationContext().getPackageManager();
						PackageInfo info = packageManager.getPackageInfo(app.getPackageName(), 0);
						ApplicationInfo appInfo = info.applicationInfo;
						subfolder = backupDir.getAbsolutePath();
						File densityDir;
						Drawable icon = appInfo.loadIcon(packageManager);
						// Each density folder is created on demand, and an existing icon.png in it
						// is replaced.
						densityDir = new File(backupDir, "icons" + "/" + "ldpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						// The sizes go 36, 48, 72, 96, 144, 192 and 512 pixels square for ldpi
						// through anydpi, all drawn from the same loaded icon.
						Bitmap bitmap = Utils.resizeDrawableBitmap(icon, 36, 36);
						File icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "mdpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 48, 48);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "hdpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 72, 72);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "xhdpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 96, 96);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "xxhdpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 144, 144);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "xxxhdpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 192, 192);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						densityDir = new File(backupDir, "icons" + "/" + "anydpi");
						if	(densityDir.exists() == false)
						{
							densityDir.mkdirs();
						}
						bitmap = Utils.resizeDrawableBitmap(icon, 512, 512);
						icon_png = new File(densityDir, "icon.png");
						Utils.bitmapToFile(icon_png, bitmap);
						// The toast names the icons folder rather than a single file.
						subfolder = activity.getString(R.string.backup_done_toast) + subfolder + "/icons";
						Utils.customToast(activity, subfolder, Toast.LENGTH_LONG);
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw rethrow(e);
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}

		/* remind the user of the current mode when it differs from this listener's mode */
		if	(activity.mode != 2)
		{
			switch	(activity.mode)
			{
				case 2:
					Utils.customToast(activity, R.string.backup_toast, Toast.LENGTH_SHORT);
					break;

				case 1:
					Utils.customToast(activity, R.string.info_toast, Toast.LENGTH_SHORT);
					break;

				default:
				case 0:
					Utils.customToast(activity, R.string.del_toast, Toast.LENGTH_SHORT);
					break;
			}
		}

		switch (activity.mode)
		{
			case 1:
				activity.installedAppListView.setOnItemClickListener(new ItemInfoListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new ItemInfoListener(activity));
				break;

			case 2:
				activity.installedAppListView.setOnItemClickListener(new BackupItemListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new BackupItemListener(activity));
				break;

			default:
			case 0:
				activity.installedAppListView.setOnItemClickListener(new UninstallOnItemClickListener(activity));
				activity.installedAppListView.setOnItemLongClickListener(new AppInfoItemLongClickListener(activity));
				break;

			}
		return true;
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
