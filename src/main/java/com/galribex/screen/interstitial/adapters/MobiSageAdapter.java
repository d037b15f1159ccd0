/*
 * Adapts a poster-style interstitial SDK to AdViewAdapter. initAdapter initialises the SDK's
 * singleton manager with ration.key2, creates the poster from ration.aP and attaches mListener.
 * handle is empty. In the listener, onMobiSagePosterPreShow counts as receipt: it notifies the
 * manager and shows at once if isShow is set, while close and error callbacks call AdDismiss and
 * rotateThreadedPri.
 */
package com.galribex.screen.interstitial.adapters;

import android.content.Context;

import com.galribex.a.b.d_2;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.a_2;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;
import com.mobisage.android.MobiSageAdPoster;
import com.mobisage.android.MobiSageAdPosterListener;
import com.mobisage.android.MobiSageManager;

public class MobiSageAdapter extends AdViewAdapter {
	boolean isRecieved = false;
	private Context context;
	private MobiSageAdPoster adv;
	a_2 adReportManager;

	public static void load(com.galribex.a_2 mgr) {
		try {
			if (Class.forName("com.mobisage.android.MobiSageAdPoster") != null) {
				mgr.b(Integer.valueOf(networkType()), MobiSageAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 6;
	}

	@Override
	public void clear() {
		// adv is created in initAdapter, so clear requires initAdapter to have run.
		adv.destroyAdView();
	}

	@Override
	public void handle() {
		
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, d_2 ration) {
		context = adInstlMgr.activityReference;
		// The singleton is initialised again on each initAdapter call, before the poster is built.
		MobiSageManager.getInstance().initMobiSageManager(context, ration.key2);
		adv = new MobiSageAdPoster(context, ration.aP);
		adv.setMobiSageAdPosterListener(mListener);
	}

	/**
	 * Field initialisers run during construction, so mListener is already non-null when
	 * initAdapter passes it to the poster.
	 */
	private MobiSageAdPosterListener mListener = new MobiSageAdPosterListener() {

		@Override
		public void onMobiSagePosterClick() {

			com.galribex.a.d_2.logDebug("onMobiSagePosterClick");
			// The report manager is created lazily on the first click or impression and then
			// shared.
			if (adReportManager == null){
				adReportManager = new AdInstlReportManager((AdInstlManager) adInstlMgr.get());
			}
			adReportManager.reportClick(ration);
		}

		@Override
		public void onMobiSagePosterClose() {
			com.galribex.a.d_2.logDebug("onMobiSageAdViewClose");
			((AdInstlManager) adInstlMgr.get()).AdDismiss();
		}

		@Override
		public void onMobiSagePosterError(String msg) {
			com.galribex.a.d_2.logDebug("onMobiSagePosterError" + msg);
			((AdInstlManager) adInstlMgr.get()).rotateThreadedPri();
		}

		@Override
		public void onMobiSagePosterPreShow() {
			com.galribex.a.d_2.logDebug("onMobiSagePosterPreShow");
			// PreShow is treated as the receipt signal; isRecieved keeps the ad for showInstl
			// unless isShow is already set.
			isRecieved = true;
			((AdInstlManager) adInstlMgr.get()).AdReceiveAd(ration.type, null);
			if (isShow) {
				isRecieved = false;
				isShow = false;
				show();
			}
		}
	};

	@Override
	public void showInstl(Context context) {
		// Shows only a received poster, clearing the flag first so it is shown once;
		// super.showInstl always runs.
		if (isRecieved) {
			isRecieved = false;
			show();

		}
		super.showInstl(context);
	}

	public void show() {
		adv.show();
		if (adReportManager == null)
			adReportManager = new AdInstlReportManager(
					(AdInstlManager) adInstlMgr.get());
		adReportManager.reportImpression(ration);
	}
}
