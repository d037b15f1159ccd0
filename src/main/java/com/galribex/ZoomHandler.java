/*
 * On any message, zooms the handler's web view out step by step as far as it will go.
 */
package com.galribex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ZoomHandler extends Handler {
	private AdviewWebView webView;

	ZoomHandler(AdviewWebView view, Looper looper) {
		super(looper);
		webView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Zoom out as far as the page allows.
		boolean zoomed = webView.browser.zoomOut();
		// The loop ends at the first zoomOut that returns false.
		while (true) {
			if (!zoomed) {
				super.handleMessage(msg);
				return;
			}
			zoomed = webView.browser.zoomOut();
		}
	}
}
