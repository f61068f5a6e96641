// Stand-in for the Google Mobile Ads interstitial (the ad service is not served): it never fills. After loadAd it
// reports onAdFailedToLoad, on the main thread, to the listener set by then, and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	/** The error code reported: no ad to fill the request. */
	private static final int NO_FILL = 3;

	private AdListener listener;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		// Always false in this stub; the real interstitial returns true once an ad has loaded.
		return false;
	}

	public void show() {}
}
