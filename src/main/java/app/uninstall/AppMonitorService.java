/*
 * Handles package install, remove and replace broadcasts delivered as start commands. Each start
 * hands the intent to a new worker thread, which reads the package name from the intent data. The
 * worker looks up app details for installed packages, and for a replaced package only when it is
 * this app's own. The service stops itself right after launching the thread and does not wait for
 * it.
 */
package app.uninstall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * 监听软件安装、升级、卸载事件
 * 
 *
 */
public class AppMonitorService extends Service {

	private Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = this;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Lookups run off the main thread, and stopSelf() below does not wait for this thread to
		// finish.
		new PackageChangedActionThread(mContext, intent).start();
		
		stopSelf();
	}
	
	private String getPackageName(Intent intent){
		Uri uri = intent.getData();
		// Package broadcasts carry a package URI whose scheme-specific part is the package name;
		// an intent without data throws here.
		return uri.getEncodedSchemeSpecificPart();
	}
	
	private class PackageChangedActionThread extends Thread {
		private Context mContext;
		private Intent mIntent;
		
		public PackageChangedActionThread(Context context, Intent intent){
			mContext = context;
			mIntent = intent;
		}
		
		public void run() {
			AppInfo appInfo = null;
			String packageName = getPackageName(mIntent);
			
			if (Intent.ACTION_PACKAGE_ADDED.equals(mIntent.getAction())){
				try {
					appInfo = AppManager.getInstalledAppInfo(mContext, packageName);	 //安装事件
					
					if (appInfo != null){
																		
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(mIntent.getAction())){
				if (!packageName.equals(mContext.getPackageName())){

				}
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(mIntent.getAction())){ //替換事件
				// Replacement is only looked up for this app's own package.
				if (packageName.equals(mContext.getPackageName())){
					try {
						appInfo = AppManager.getInstalledAppInfo(mContext, packageName);				
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
