/*
 * Adapts a modal ad view to AdViewAdapter. initAdapter must run first: it creates the view from
 * ration.key with a fixed "320x480" size, in test mode whenever the run mode is TEST. handle then
 * attaches a listener and calls loadAds. reqSuccess reports receipt and shows the ad at once when
 * isShow is set, reqFailed asks the manager to rotate, and clicks and impressions go through a
 * lazily created AdInstlReportManager.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.jd.jdadsdk.AdListener;
import com.jd.jdadsdk.JDModalAdView;
import com.galribex.AdViewTargeting;
import com.galribex.a.b.d_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a_2;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;

public class JdAdapter extends AdViewAdapter {
	private JDModalAdView instl;
	a_2 adReportManager;
	private Activity context;
	boolean isRecieved = false;
	public static void load(com.galribex.a_2 mgr){
		try {
			if(Class.forName("com.jd.jdadsdk.JDModalAdView")!=null){
				mgr.b(Integer.valueOf(networkType()), JdAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
		
	}
	

	private static int networkType() {
		return 73;
	}

	
	@Override
	public void clear() {
		// instl is created in initAdapter, so clear and handle both depend on initAdapter having
		// run first.
		instl.destroy();
		
	}
	@Override
	public void handle() {
		// The anonymous listener reads the outer fields ration, adInstlMgr, isShow and isRecieved
		// directly.
		instl.setAdListener(new AdListener() {

			@Override
			public void onClickAd() {
				if (adInstlMgr != null) {
					if (adReportManager == null)
						adReportManager = new AdInstlReportManager((AdInstlManager) adInstlMgr.get());
					adReportManager.reportClick(ration);
				}
			}

			@Override
			public void onLoadingFinish() {
				
			}

			@Override
			public void reqFailed(int code, String msg) {
				com.galribex.a.d_2.P("reqFailed jd "+code);
				if (AdViewTargeting.getRunMode() != AdViewTargeting.RunMode.TEST
						|| adInstlMgr != null){
					((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
				}
				
			}

			@Override
			public void reqSuccess() {
				// Marks receipt and tells the manager; if a show was already requested through
				// isShow, it displays now and clears both flags.
				isRecieved = true;
				((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type,
						null);
				if (isShow) {
					isRecieved = false;
					isShow = false;
					show();
				}
			}

			@Override
			public void showSuccess() {
				
			}
			
		});
		instl.loadAds();
		
	}
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, d_2 ration) {
		context = adInstlMgr.activityReference;
		this.instl = new JDModalAdView(context, ration.key, "320x480");
		// The SDK's test flag follows the global run mode, so TEST runs request test ads.
		instl.setTest(AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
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
		instl.show();
		// adInstlMgr.get() is called without a null check, so show expects the manager to be set.
		if (adReportManager == null)
			adReportManager = new AdInstlReportManager(
					(AdInstlManager) adInstlMgr.get());
		adReportManager.reportImpression(ration);
	}
}
