// Stand-in for com.banana.lib.AppSelfLib, the maker's ads and rating library: no ads, no rating prompt.
package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSelfLib {

	public static boolean isEnableBannerAds(Context context, String key,
			String dtStart, int showAfterCount) {
		return false;
	}

	public static void showRateActivityNewStyleHighScore(Context context,
			int minScore, String email, String appName) {
	}

	/** Opens this app's store page. */
	public static void showRateActivity(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		context.startActivity(intent);
	}
}
