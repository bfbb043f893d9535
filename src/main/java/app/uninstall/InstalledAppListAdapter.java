/*
 * Builds each row of the installed-app list from the layout resource id given to the constructor.
 * Recycled row views are reused, and the row's fields are filled from the item at that position.
 * Each row shows name with version, icon, size, last-modified text, package name, version code and
 * installer. A user or system label is coloured according to where the app's file lives.
 */
package app.uninstall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 已安装软件列表Adapter
 * 
 *
 */
public class InstalledAppListAdapter extends AppListBaseAdapter{
	private int mId;
	/**
	 * Holds the same context as the base class's field, used here for the inflater and string
	 * resources.
	 */
	private Context mContext;
	private LayoutInflater mInflater = null;
	
	public InstalledAppListAdapter(Context _context, List<AppInfo> _appList, int _id){
		super(_context, _appList);
		mContext = _context;	
		mId = _id;
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo = null;
		
		if(null == convertView) {
            // Inflates only when no recycled view is given, with a null parent, so the layout's
            // root parameters are not applied.
            convertView = mInflater.inflate(mId, null);
        }
		
		appInfo = (AppInfo)super.getItem(position);
		// getItem returns null only when the shown list is null.
		if (appInfo == null){
			return null;
		}		 
		
		TextView pathTxt = (TextView)convertView.findViewById(R.id.path);
		TextView titleTxt = (TextView)convertView.findViewById(R.id.app_title);
		ImageView imageIcon = (ImageView)convertView.findViewById(R.id.app_icon);
		TextView pkgTxt = (TextView)convertView.findViewById(R.id.pkg_name);
		TextView pkgVerTxt = (TextView)convertView.findViewById(R.id.pkg_ver);
		TextView installerTxt = (TextView)convertView.findViewById(R.id.installer);
		TextView appSizeTxt = (TextView)convertView.findViewById(R.id.app_size);
		TextView appLastModifiedTxt = (TextView)convertView.findViewById(R.id.app_last_modified);
		
		titleTxt.setText(appInfo.getAppNameWithVersion());
		imageIcon.setImageDrawable(appInfo.getAppIcon());
		appSizeTxt.setText(appInfo.getAppSizeStr());
		appLastModifiedTxt.setText(appInfo.getAppLastModifiedStr());
		pkgTxt.setText(appInfo.getPackageName());
		// The version code is an int, so it is turned into text; setText(int) would treat it as a
		// string resource id.
		pkgVerTxt.setText(Integer.toString(appInfo.getAppVersion()));
		installerTxt.setText(appInfo.getInstaller());
		
		// A path such as "/data/app/x.apk" is labelled as a user app in opaque green, and any
		// other path as a system app in opaque red.
		if (appInfo.getPath().startsWith("/data")){
			pathTxt.setTextColor(0xFF30DD30);
			pathTxt.setText(mContext.getString(R.string.user_s));
		} else {
			pathTxt.setTextColor(0xFFDD3030);
			pathTxt.setText(mContext.getString(R.string.system_s));
		}
		
		return convertView;
	}
}
