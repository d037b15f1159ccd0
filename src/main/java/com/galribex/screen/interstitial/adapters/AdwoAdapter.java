/*
 * Adapts one interstitial SDK to AdViewAdapter. The static load method registers the class with
 * mgr under id 3, but only if the SDK's listener class can be found. initAdapter builds and
 * prepares the ad at once, because handle is empty. onReceiveAd marks the ad as received, and the
 * next showInstl call displays it and reports an impression. clear tells the manager the ad was
 * dismissed, then releases the SDK object.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.a.b.d_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a_2;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;
import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;

public class AdwoAdapter extends AdViewAdapter implements InterstitialAdListener {
	/**
	 * Set by onReceiveAd and reset by showInstl before it displays the ad, so each receipt leads
	 * to at most one display.
	 */
	private boolean isRecieved = false;
	private Activity ctx;
	/**
	 * Public and static, so a change here affects every instance created afterwards; initAdapter
	 * passes it to setDesireAdForm.
	 */
	public static byte FS_DESIRE_AD_FORM = 0x0;
	private a_2 adReportManager;

	@Override
	public void clear() {
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
		if (ad != null) {
			ad.dismiss();
			ad = null;
		}
	}

	@Override
	public void handle() {
	}

	public void initAdapter(AdInstlManager adInstlManager, d_2 ration) {
		com.galribex.a.d_2.logDebug("Into Adwo");
		this.ctx = adInstlManager.activityReference;
		// This adapter is passed in as the listener, so the SDK's callbacks arrive at the on*
		// methods below.
		ad = new InterstitialAd(ctx, ration.key, false, this);
		ad.setDesireAdForm(FS_DESIRE_AD_FORM);
		ad.setDesireAdType((byte) 0);
		ad.prepareAd();
		// Reset here, so showInstl ignores this ad until onReceiveAd reports it.
		isRecieved = false;
	}

	public void onAdDismiss() {
		com.jalnotra.a.a_2.P("onAdDismiss()");
		
	}

	public void onFailedToReceiveAd(ErrorCode reason) {
		com.jalnotra.a.a_2.P("onFailedToReceiveAd()");
	}

	public void onLoadAdComplete() {
		com.jalnotra.a.a_2.P("onLoadAdComplete()");
	}

	public void onReceiveAd() {
		com.jalnotra.a.a_2.P("onReceiveAd()");
		isRecieved = true;
	}

	public void OnShow() {
		com.jalnotra.a.a_2.P("OnShow()");
	}

	private InterstitialAd ad;

	public static void load(com.galribex.a_2 mgr) {
		try {
			// Class.forName either returns a class or throws, so a missing SDK lands in the empty
			// catch and the adapter is simply not registered.
			if (Class.forName("com.sixth.adwoad.InterstitialAdListener") != null) {
				mgr.b(Integer.valueOf(networkType()), AdwoAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 3;
	}

	@Override
	public void showInstl(Context context) {
		if (isRecieved) {
			// Cleared before display, so a repeated showInstl without a new receipt does not show
			// the ad again; super.showInstl runs in both cases.
			isRecieved = false;
			show();

		}
		super.showInstl(context);
	}

	public void show() {
		ad.displayAd();
		if (adInstlMgr != null) {
			// The report manager is created once and reused; when adInstlMgr is null, the ad is
			// still displayed but no impression is reported.
			if (adReportManager == null)
				adReportManager = new AdInstlReportManager(
						(AdInstlManager) adInstlMgr.get());
			adReportManager.reportImpression(ration);
		}
	}
}
