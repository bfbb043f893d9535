/*
 * When an info dialog is cancelled, it clears the text view of the dialog stored in
 * activity.idialog, then cancels the dialog it was given. It skips clearing when there is no
 * stored dialog or no text view.
 */
package app.uninstall;

import android.content.DialogInterface;
import android.widget.TextView;

class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

	final UninstallerActivity activity;

	InfoDialogCancelListener(UninstallerActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		if (activity.idialog != null)
		{
			TextView tv = (TextView)activity.idialog.findViewById(R.id.dialog_info_text);
			if (tv != null)
			{
				tv.setText("");
			}
		}
		dialog.cancel();
	}
}
