// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): never called, as no ad loads.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdLeftApplication() {
	}
}
