// Stand-in for the Google Mobile Ads listener (the ad service is not served): the callbacks the app overrides, each doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLeftApplication() {}

	public void onAdLoaded() {}

	public void onAdOpened() {}
}
