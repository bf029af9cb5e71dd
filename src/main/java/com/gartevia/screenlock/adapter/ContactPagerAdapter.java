/*
 * Image pager with one page per entry in ICONS, 44 in all from thumb_wpios901 to thumb_wpios944.
 * The tab strip shows each thumbnail as the page's icon. Each page is a new ImageView whose
 * background is a wallpaper drawable looked up by name from its position. For example, position 0
 * resolves to "drawable/wpios901" and position 43 to "drawable/wpios944", so the wallpaper names
 * must stay aligned with ICONS.
 */
package com.gartevia.screenlock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.gartevia.screenlock.R;

public class ContactPagerAdapter extends PagerAdapter implements
		PagerSlidingTabStrip.IconTabProvider {
	Activity activity;
	private final int[] ICONS = new int[] {
	R.drawable.thumb_wpios901,
			R.drawable.thumb_wpios902,
			R.drawable.thumb_wpios903,
			R.drawable.thumb_wpios904,
			R.drawable.thumb_wpios905,
			R.drawable.thumb_wpios906,
			R.drawable.thumb_wpios907,
			R.drawable.thumb_wpios908,
			R.drawable.thumb_wpios909,
			R.drawable.thumb_wpios910,
			R.drawable.thumb_wpios911,
			R.drawable.thumb_wpios912,
			R.drawable.thumb_wpios913,
			R.drawable.thumb_wpios914,
			R.drawable.thumb_wpios915,
			R.drawable.thumb_wpios916,
			R.drawable.thumb_wpios917,
			R.drawable.thumb_wpios918,
			R.drawable.thumb_wpios919,
			R.drawable.thumb_wpios920,
			R.drawable.thumb_wpios921,
			R.drawable.thumb_wpios922,
			R.drawable.thumb_wpios923,
			R.drawable.thumb_wpios924,
			R.drawable.thumb_wpios925,
			R.drawable.thumb_wpios926,
			R.drawable.thumb_wpios927,
			R.drawable.thumb_wpios928,
			R.drawable.thumb_wpios929,
			R.drawable.thumb_wpios930,
			R.drawable.thumb_wpios931,
			R.drawable.thumb_wpios932,
			R.drawable.thumb_wpios933,
			R.drawable.thumb_wpios934,
			R.drawable.thumb_wpios935,
			R.drawable.thumb_wpios936,
			R.drawable.thumb_wpios937,
			R.drawable.thumb_wpios938,
			R.drawable.thumb_wpios939,
			R.drawable.thumb_wpios940,
			R.drawable.thumb_wpios941,
			R.drawable.thumb_wpios942,
			R.drawable.thumb_wpios943,
			R.drawable.thumb_wpios944 };

	/**
	 * The number 901 + index is appended to these name prefixes to form a resource name that
	 * getIdentifier resolves in the app's package.
	 */
	public static String URI_THUMB_PATH = "drawable/thumb_wpios";
	public static String URI_WALL_PATH = "drawable/wpios";

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public int getPageIconResId(int position) {
		return ICONS[position];
	}

	public ContactPagerAdapter(Activity activity) {
		this.activity = activity;
	}

	// return item view
	@Override
	public Object instantiateItem(ViewGroup vg, int position) {
		// A fresh view is built for each instantiated page. The view itself is returned as the
		// page key, which isViewFromObject compares by identity.
		ImageView img = new ImageView(activity);
		img.setBackgroundResource(loadWallResource(position));

		vg.addView(img, 0);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private int loadThumbResource(final int index) {
		// For example, index 2 gives "drawable/thumb_wpios903".
		String uri = URI_THUMB_PATH + (901 + index);
		Log.d("check Res uri", uri);
		return activity.getResources().getIdentifier(uri, null,
				activity.getPackageName());

	}

	private int loadWallResource(final int index) {
		String uri = URI_WALL_PATH + (901 + index);
		Log.d("check Res uri", uri);
		// getIdentifier returns 0 when no drawable has that name, and getResourceName(0) then
		// throws Resources.NotFoundException, so every wpios name for the 44 positions must exist.
		int wallRes = activity.getResources().getIdentifier(uri, null,
				activity.getPackageName());
		Log.d("Res name", activity.getResources().getResourceName(wallRes));
		activity.getResources().getDrawable(wallRes);
		return wallRes;

	}
}
