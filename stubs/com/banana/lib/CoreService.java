// Stand-in for com.banana.lib.CoreService of the maker's ads and rating library: does nothing.
package com.banana.lib;

import android.content.Context;

public class CoreService {

	public static void initPackageName(Context context) {
	}
}
