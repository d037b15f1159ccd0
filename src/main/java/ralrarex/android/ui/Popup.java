package ralrarex.android.ui;

import android.app.Dialog;

/**
 * A dialog shown over the game without waiting for it.
 */
public class Popup {

	private final Dialog dialog;

	public Popup(Dialog dialog) {
		this.dialog = dialog;
	}

	public void close() {
		// Dismissed on the UI thread, so close may be called from any thread.
		IApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
