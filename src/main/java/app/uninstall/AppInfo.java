/*
 * Snapshots one installed package into plain fields: the constructor does every PackageManager and
 * file lookup, covering label, icon, size through Utils.getSize, the APK's modification time and
 * the installer. The getters then only return those values or format them through Utils. Nothing
 * is refreshed after construction, so a package that changes needs a new instance.
 */
package app.uninstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One installed app, read once from the PackageManager when it is built, so the list rows only
 * read fields.
 */
public class AppInfo {

	private String mPackageName;
	private String mAppName;
	private Drawable mAppIcon;
	private long mAppSize;
	private long mAppLastModified;
	private int mAppVersion;
	private String mAppVersionName;
	private String mInstaller;
	private String mPath;

	/**
	 * The PackageInfo must carry applicationInfo, because the label, icon and sourceDir are all
	 * read from it. The APK time is in milliseconds, and File.lastModified gives 0 when the file
	 * at sourceDir cannot be read.
	 */
	public AppInfo(Context _context, PackageInfo _info){
		PackageManager pm = _context.getPackageManager();
		ApplicationInfo ai = _info.applicationInfo;
		mPackageName = _info.packageName;
		mAppName = ai.loadLabel(pm).toString();
		mAppIcon = ai.loadIcon(pm);
		mAppSize = Utils.getSize(_context, mPackageName);
		mAppLastModified = new File(ai.sourceDir).lastModified();
		mAppVersion = _info.versionCode;
		mAppVersionName = _info.versionName;
		// getInstallerPackageName returns null for a package with no recorded installer, so this
		// field may be null.
		mInstaller = pm.getInstallerPackageName(mPackageName);
		mPath = ai.sourceDir;
	}

	public String getPackageName(){
		return mPackageName;
	}

	public String getAppName(){
		return mAppName;
	}

	/**
	 * Joins the two with one space, so label Notes and versionName 3.0 give "Notes 3.0". A null
	 * versionName shows as the text null.
	 */
	public String getAppNameWithVersion(){
		return mAppName + " " + mAppVersionName;
	}

	public Drawable getAppIcon(){
		return mAppIcon;
	}

	public long getAppSize(){
		return mAppSize;
	}

	public String getAppSizeStr(){
		return Utils.formatSize(mAppSize);
	}

	public long getAppLastModified(){
		return mAppLastModified;
	}

	public String getAppLastModifiedStr(){
		return Utils.formatDate(mAppLastModified);
	}

	public int getAppVersion(){
		return mAppVersion;
	}

	public String getAppVersionName(){
		return mAppVersionName;
	}

	public String getInstaller(){
		return mInstaller;
	}

	public String getPath(){
		return mPath;
	}
}
