/*
 * Opens the system app details for the long-pressed app. It gives the same saved-mode reminder
 * toast and listener reset as UninstallOnItemClickListener. It returns true, so the long press is
 * consumed and no click follows it.
 */
package app.uninstall;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class AppInfoItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final UninstallerActivity activity;

	AppInfoItemLongClickListener(UninstallerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		AppInfo app = (AppInfo) activity.installedAppListAdapter.getItem(position);
		Utils.showApplicationInfo(activity, app.getPackageName());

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
}
