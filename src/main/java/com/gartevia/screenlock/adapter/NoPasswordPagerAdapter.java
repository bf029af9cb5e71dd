/*
 * Three-page fragment adapter: position 0 builds a FakeLockFragment, position 1 a BottomFragment
 * and position 2 a FakeFragment. TITLES supplies only the page labels and the count, and its
 * labels do not name the fragment shown at each position.
 */
package com.gartevia.screenlock.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartevia.screenlock.fragment.BottomFragment;
import com.gartevia.screenlock.fragment.FakeFragment;
import com.gartevia.screenlock.fragment.FakeLockFragment;

public class NoPasswordPagerAdapter extends FragmentPagerAdapter {
	Context context;

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	public NoPasswordPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		this.context = ctx;
	}

	/**
	 * Three titles give three pages, matching cases 0 to 2 in getItem.
	 */
	private final String[] TITLES = { "Categories", "No Pass",
			"Fake Frag" };

	@Override
	public Fragment getItem(int position) {
		Fragment f;
		switch (position) {
		case 0:
			f = Fragment.instantiate(context, FakeLockFragment.class.getName());
			break;
		case 1:
			f = Fragment.instantiate(context, BottomFragment.class.getName());
			break;

			case 2:
			f = Fragment.instantiate(context, FakeFragment.class.getName());
			break;
		// The default case is not reached while TITLES has three entries; it would fall back to
		// BottomFragment.
		default:
			f = Fragment.instantiate(context, BottomFragment.class.getName());
		}
		return f;
	}

}
