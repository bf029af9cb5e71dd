/*
 * Two-page fragment adapter: position 0 builds a FakeFragment and position 1 builds a
 * WidgetFragment. The page count and titles both come from TITLES.
 */
package com.gartevia.screenlock.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartevia.screenlock.fragment.FakeFragment;
import com.gartevia.screenlock.fragment.WidgetFragment;

public class BottomPagerAdapter extends FragmentPagerAdapter {
	Context context;

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	public BottomPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		this.context = ctx;
	}

	/**
	 * The length of this array sets getCount, so adding a title without a matching case in getItem
	 * gives that page the default FakeFragment.
	 */
	private final String[] TITLES = { "Categories", "Home" };

	@Override
	public Fragment getItem(int position) {
		Fragment f;
		switch (position) {
		case 0:
			f = Fragment.instantiate(context, FakeFragment.class.getName());
			break;
		case 1:
			f = Fragment.instantiate(context, WidgetFragment.class.getName());
			break;
		
		// The default case is not reached while TITLES has two entries.
		default:
			f = Fragment.instantiate(context, FakeFragment.class.getName());
		}
		return f;
	}
}
