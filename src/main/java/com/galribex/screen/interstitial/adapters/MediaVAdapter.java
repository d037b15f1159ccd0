/*
 * Adapts an SDK interstitial to AdViewAdapter. Each initAdapter call creates the interstitial
 * once, through Mvad.initInterstitial with this adapter as listener, and then issues a request.
 * onAdviewGotAdSucceed reports receipt and shows the ad at once when isShow is set; otherwise
 * showInstl shows it later. Closing the ad and leaving its landing page both call AdDismiss, a
 * failed load calls rotateThreadedPri, and a destroyed view calls the inherited clear.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.a.b.d_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a_2;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;
import com.mediav.ads.sdk.core.IMvAdEventListener;
import com.mediav.ads.sdk.core.MvBannerAd;
import com.mediav.ads.sdk.core.MvInterstitialAd;
import com.mediav.ads.sdk.core.Mvad;

public class MediaVAdapter extends AdViewAdapter implements
		IMvAdEventListener {
	private MvInterstitialAd interstitalAd;

	private Activity activity;
	private a_2 adReportManager;
	private boolean isRecieved = false;

	
	public static void load(com.galribex.a_2 mgr){
		try {
			if(Class.forName("com.mediav.ads.sdk.core.MvInterstitialAd")!=null){
				mgr.b(Integer.valueOf(networkType()), MediaVAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
		
	}
	

	private static int networkType() {
		return 30;
	}
	
	
	
	@Override
	public void clear() {
	}
	
	@Override
	public void handle() {
	}
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, d_2 ration) {
		// 初始化插屏广告
		activity = adInstlMgr.activityReference;
		// The null check reuses one interstitial across repeated initAdapter calls, but request is
		// issued on every call.
		if (interstitalAd == null) {
			interstitalAd = Mvad.initInterstitial(activity, ration.key,
					MediaVAdapter.this);
		}
		if (interstitalAd != null)
			interstitalAd.request();

		// If initialisation returned null, no request is sent, so no load callback will arrive.
		if (interstitalAd == null) {

			com.jalnotra.a.a_2.P("interstitalAd初始化为空");
		} else {
			com.jalnotra.a.a_2.P("interstitalAd:" + interstitalAd);
		}
		
	}
	
	@Override
	public void showInstl(Context context) {
		if (isRecieved) {
			isRecieved = false;
			show();
		}
		super.showInstl(context);
	}
	
	
	public void show() {
		// interstitalAd must be non-null here; the success callback that sets isRecieved only
		// comes from a request on an existing interstitial.
		interstitalAd.show();
		if (adReportManager == null)
			adReportManager = new AdInstlReportManager(
					(AdInstlManager) adInstlMgr.get());
		adReportManager.reportImpression(ration);
	}


	@Override
	public void onAdviewClicked() {
		com.galribex.a.d_2.P("onAdClicked");
		if (adInstlMgr != null) {
			if (adReportManager == null)
				adReportManager = new AdInstlReportManager((AdInstlManager) adInstlMgr.get());
			com.galribex.a.d_2.P("onAdviewClicked-reportClick");
			adReportManager.reportClick(ration);
		}
	}
	
	@Override
	public void onAdviewClosed() {
		com.galribex.a.d_2.P("onAdviewClosed()");
		((AdInstlManager) adInstlMgr.get()).AdDismiss();
	}

	@Override
	public void onAdviewDestroyed() {
		// Calls the inherited clear, not this class's empty override.
		super.clear();
	}

	@Override
	public void onAdviewDismissedLandpage() {

		// Sends the same AdDismiss notification as onAdviewClosed.
		com.galribex.a.d_2.P("onAdviewDismissedLandpage()");
		((AdInstlManager) adInstlMgr.get()).AdDismiss();

	}

	@Override
	public void onAdviewGotAdFail() {
		com.galribex.a.d_2.P("onFailedToReceiveAd");
		// Failure is null-guarded on adInstlMgr; the success path below calls get() unguarded.
		if (adInstlMgr != null)
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
	}

	@Override
	public void onAdviewGotAdSucceed() {
		// Marks receipt and tells the manager; if isShow was already set, it shows now and clears
		// both flags.
		isRecieved = true;
		com.galribex.a.d_2.P("onAdviewGotAdSucceed()");
		((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type,
				null);
		if (isShow) {
			isRecieved = false;
			isShow = false;
			show();
		}
	}

	/**
	 * A banner-result callback required by the listener interface; interstitial success arrives
	 * through the no-argument overload.
	 */
	@Override
	public void onAdviewGotAdSucceed(MvBannerAd advertisement) {
		
	}

	@Override
	public void onAdviewIntoLandpage() {
		
	}

	@Override
	public void onAdviewShowFail() {
		
	}

	@Override
	public void onAdviewShowSucceed() {
		
	}

}
