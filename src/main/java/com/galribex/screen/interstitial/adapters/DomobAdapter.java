/*
 * Adapts another interstitial SDK to AdViewAdapter. initAdapter only stores the activity. handle
 * builds the ad from ration.key and ration.key2, registers this object as listener and starts
 * loading. onInterstitialAdReady reports receipt to the manager and shows the ad at once if isShow
 * is already set; otherwise showInstl shows it later. Dismissals go to AdDismiss, failures to
 * rotateThreadedPri, and clicks and impressions to AdInstlReportManager.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import cn.domob.android.ads.AdManager;
import cn.domob.android.ads.InterstitialAd;
import cn.domob.android.ads.InterstitialAdListener;

import com.galribex.AdViewTargeting;
import com.galribex.a.d_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a_2;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;

public class DomobAdapter extends AdViewAdapter implements
		InterstitialAdListener {

	/**
	 * Stays null until handle runs; show dereferences it, so show must only follow
	 * onInterstitialAdReady.
	 */
	InterstitialAd ad = null;
	private boolean isRecieved = false;
	/**
	 * Set in initAdapter and used by show; handle works with its own local activity instead.
	 */
	Context ctx;
	a_2 adReportManager;

	@Override
	public void clear() {
	}

	@Override
	public void handle() {
		d_2.logDebug("Into DomobInterstitialAd");
		if (null != adInstlMgr) {
			// This local shadows the field; if the manager or its activity is null, no ad is
			// created or requested.
			Activity ctx = ((AdInstlManager) adInstlMgr.get()).activityReference;
			if (null != ctx) {
				ad = new InterstitialAd(ctx, ration.key, ration.key2);
				if (null != ad) {
					ad.setInterstitialAdListener(this);
					ad.loadInterstitialAd();
				}
			}
		}
	}

	public void initAdapter(AdInstlManager adInstlMgr, com.galribex.a.b.d_2 ration) {
		this.ctx = adInstlMgr.activityReference;
	}

	public static void load(com.galribex.a_2 mgr) {
		try {
			if (Class.forName("cn.domob.android.ads.InterstitialAd") != null) {
				mgr.b(Integer.valueOf(networkType()), DomobAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 2;
	}

	/**
	 * implements interfaces
	 */
	public void onInterstitialAdClicked(InterstitialAd ad) {
		d_2.logDebug("Domob onDomobAdClicked");
		if (adInstlMgr != null) {
			// Lazily created for clicks; show replaces it with a fresh instance on every
			// impression.
			if (adReportManager == null) {
				adReportManager = new AdInstlReportManager(
						(AdInstlManager) adInstlMgr.get());
			}
			adReportManager.reportClick(ration);
		}
	}

	public void onInterstitialAdDismiss() {
		d_2.logDebug("Domob Dismiss, Enter next ad");
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
	}

	public void onInterstitialAdFailed(AdManager.ErrorCode errorCode) {
		d_2.logDebug("DomobInterstitialAd onInterstitialAdFailed");
		if (AdViewTargeting.getRunMode() != AdViewTargeting.RunMode.TEST
				|| adInstlMgr != null) {
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
		}
	}

	public void onInterstitialAdLeaveApplication() {
		d_2.logDebug("DomobInterstitialAd onDomobLeaveApplication");
	}

	public void onInterstitialAdPresent() {
		d_2.logDebug("AdPresent is domob");
	}

	public void onInterstitialAdReady() {
		d_2.logDebug("Domob insert , AdReady");
		// isShow is an inherited flag. When it is true, both flags are cleared and the ad is shown
		// at once; otherwise isRecieved keeps the ad for the next showInstl.
		isRecieved = true;
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, null);
		if (isShow) {
			isRecieved = false;
			isShow = false;
			show();
		}
	}

	public void onLandingPageClose() {
		d_2.logDebug("Domob onLandingPageClose");
	}

	public void onLandingPageOpen() {
	}

	public void show() {
		ad.showInterstitialAd(ctx);
		if (null != adInstlMgr) {
			// A new report manager is built on every show, and it overwrites the one cached for
			// clicks.
			adReportManager = new AdInstlReportManager(
					(AdInstlManager) adInstlMgr.get());
			adReportManager.reportImpression(ration);
		}
	}

	@Override
	public void showInstl(Context context) {
		// Shows only an ad already reported ready, clearing the flag first so it is shown once;
		// super.showInstl always runs.
		if (isRecieved) {
			isRecieved = false;
			show();
		}

		super.showInstl(context);
	}
}
