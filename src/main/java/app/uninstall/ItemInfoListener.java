/*
 * Handles item taps in mode 1 by opening a dialog with the dialog_info layout. A short tap shows
 * the text from Utils.getInfo for the app's package; a long press shows Utils.readManifest for the
 * app's path. Each dialog is stored in activity.idialog and gets an InfoDialogCancelListener.
 * Afterwards, like the other item listeners, it shows a saved-mode reminder toast when the mode is
 * not 1 and resets the list listeners from activity.mode.
 */
package app.uninstall;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

class ItemInfoListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	final UninstallerActivity activity;

	ItemInfoListener(UninstallerActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(AdapterView<?> a, View v, int position, long row)
	{
		// The dialog is stored on the activity so that InfoDialogCancelListener can find and clear
		// it later.
		activity.idialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.info)
				.setIcon(((AppInfo) activity.installedAppListAdapter.getItem(position)).getAppIcon())
				.setView(LayoutInflater.from(activity).inflate(R.layout.dialog_info, null))
				.setOnCancelListener(new InfoDialogCancelListener(activity))
				.show();
		// Looked up after show(), once the dialog has built its content; if the layout has no such
		// view, the dialog stays empty.
		TextView tv = (TextView)activity.idialog.findViewById(R.id.dialog_info_text);
		if (tv != null)
		{
			AppInfo app = (AppInfo) activity.installedAppListAdapter.getItem(position);
			tv.setText(Utils.getInfo(activity.getApplicationContext(), app.getPackageName()));
		}
		/* remind the user of the current mode when it differs from this listener's mode */
		if	(activity.mode != 1)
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

		// Restores the listeners for the saved mode, so a short-press switch to info mode lasts
		// for one tap only.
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
	 * The long press uses the same dialog with the manifest title, filled from the app's path
	 * instead of its package name; returning true consumes the press.
	 */
	public boolean onItemLongClick(AdapterView<?> a, View v, int position, long row)
	{
		activity.idialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.manifest)
				.setIcon(((AppInfo) activity.installedAppListAdapter.getItem(position)).getAppIcon())
				.setView(LayoutInflater.from(activity).inflate(R.layout.dialog_info, null))
				.setOnCancelListener(new InfoDialogCancelListener(activity))
				.show();
		TextView tv = (TextView)activity.idialog.findViewById(R.id.dialog_info_text);
		if (tv != null)
		{
			tv.setText(Utils.readManifest(activity.getApplicationContext(), ((AppInfo) activity.installedAppListAdapter.getItem(position)).getPath()));
		}
		/* remind the user of the current mode when it differs from this listener's mode */
		if	(activity.mode != 1)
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
