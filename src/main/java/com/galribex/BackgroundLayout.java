/*
 * Repaints its background from the web view's createBackground for the new height whenever the
 * layout is resized.
 */
package com.galribex;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

final class BackgroundLayout extends LinearLayout {
	private AdviewWebView webView;

	BackgroundLayout(AdviewWebView view, Context context) {
		super(context);
		webView = view;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			BitmapDrawable drawable = webView.createBackground(h);
			// A null drawable keeps the current background.
			if (drawable != null) {
				this.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
