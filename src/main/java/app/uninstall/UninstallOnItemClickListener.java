/*
 * Uninstalls the tapped app through Utils.uninstallPackage. It then shows a toast naming the saved
 * mode when that mode is not 0. Finally it resets the list listeners to match activity.mode, which
 * ends any one-tap override set by a short button press.
 */
package app.uninstall;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class UninstallOnItemClickListener implements AdapterView.OnItemClickListener
{
	final UninstallerActivity activity;

	UninstallOnItemClickListener(UninstallerActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> a, View ap, int position, long row)
	{
		// The position is resolved through the adapter, so it maps to the currently filtered and
		// sorted row.
		AppInfo app = (AppInfo) activity.installedAppListAdapter.getItem(position);
		Utils.uninstallPackage(activity.mContext, app.getPackageName());

		/* remind the user of the current mode when it differs from this listener's mode */
		if	(activity.mode != 0)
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

		// Reinstalls listeners from the saved mode, even when that recreates this same listener.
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
}
