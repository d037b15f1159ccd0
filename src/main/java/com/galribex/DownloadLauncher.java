/*
 * When its action fires, closes host.outer and starts DownloadService, passing the stored URL
 * under "adview_url".
 */
package com.galribex;

import android.content.Intent;

import com.jalnotra.util.ActionListener;

final class DownloadLauncher implements ActionListener {
	private AdviewWebView.Host host;
	private String url;

	DownloadLauncher(AdviewWebView.Host host, String url) {
		this.host = host;
		this.url = url;
	}

	@Override
	public final void onAction() {
		try {
			host.outer.finish();
			// setClass changes and returns the activity's own intent, so its existing extras
			// travel to the service too.
			Intent intent = host.outer.getIntent().setClass(
					host.outer, DownloadService.class);
			intent.putExtra("adview_url", url);
			host.outer.startService(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
