/*
 * Button listener that does nothing; AlertDialog closes the dialog by itself after the button is
 * pressed.
 */
package app.uninstall;

import android.content.DialogInterface;
import android.os.Handler;

class NoopClickListener implements DialogInterface.OnClickListener {
	final Handler handler;

	NoopClickListener(Handler handler) {
		this.handler = handler;
	}


	public void onClick(DialogInterface dialog, int which) {
	}
}
