package com.galribex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Hides the progress view once it reaches 100.
 */
final class ProgressHandler extends Handler {
	private AdviewWebView.ProgressView owner;

	ProgressHandler(AdviewWebView.ProgressView progressView,
			Looper looper) {
		super(looper);
		owner = progressView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (owner.progress == 100) {
			// Setting progress back to 0 lets the next load show the view again
			// from the start.
			owner.setVisibility(View.GONE);
			owner.progress = 0;
		}
		super.handleMessage(msg);
	}
}
