/*
 * Four-page fragment adapter: FakeLockFragment at positions 0 and 3 surrounds
 * LockFragment.newInstance(4) at position 1 and BottomFragment at position 2. The page count and
 * titles both come from TITLES. Each call to getItem logs the requested position and creates a new
 * fragment.
 */
package com.gartevia.screenlock.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.gartevia.screenlock.fragment.BottomFragment;
import com.gartevia.screenlock.fragment.FakeLockFragment;
import com.gartevia.screenlock.fragment.LockFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {
	Context context;

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	public MyPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		this.context = ctx;
	}

	/**
	 * The four entries here set getCount, so this array and the cases in getItem have to grow
	 * together.
	 */
	private final String[] TITLES = { "StartFake View", "Categories", "Home",
			"Last FakeView" };

	@Override
	public Fragment getItem(int position) {
		Log.d("MyPager .... position", String.valueOf(position));
		Fragment f;
		switch (position) {
		case 0:
			f = Fragment.instantiate(context, FakeLockFragment.class.getName());
			break;
		case 1:
			f = LockFragment.newInstance(4);
			break;
		case 2:
			f = Fragment.instantiate(context, BottomFragment.class.getName());
			break;
		case 3:
			f = Fragment.instantiate(context, FakeLockFragment.class.getName());
			break;
		// The default case is not reached with four titles; it would fall back to BottomFragment.
		default:
			f = Fragment.instantiate(context, BottomFragment.class.getName());
		}
		return f;
	}

}
