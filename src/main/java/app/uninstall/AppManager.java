/*
 * Turns the PackageManager's installed packages into AppInfo snapshots. It gives either a whole
 * list, with system packages optionally left out, or a single lookup by package name.
 */
package app.uninstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed apps from the PackageManager.
 */
public class AppManager {

	/**
	 * Every installed package, system apps (FLAG_SYSTEM) only when showSystem is true.
	 */
	public static List<AppInfo> getInstalledAppList(Context _context, boolean showSystem){
		List<AppInfo> appList = new ArrayList<AppInfo>();
		for (PackageInfo info : _context.getPackageManager().getInstalledPackages(0)){
			// A package counts as system when its FLAG_SYSTEM bit is set. With showSystem false
			// those are skipped, and the rest keep the PackageManager's order.
			if (showSystem || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
				appList.add(new AppInfo(_context, info));
			}
		}
		return appList;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, before any
	 * AppInfo is built.
	 */
	public static AppInfo getInstalledAppInfo(Context _context, String packageName) throws PackageManager.NameNotFoundException {
		return new AppInfo(_context, _context.getPackageManager().getPackageInfo(packageName, 0));
	}
}
