package com.gartevia.screenlock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;

/**
 * The control centre page of BottomFragment's pager, the same page as CustomPagerAdapterWidget's.
 */
public class WidgetFragment extends Fragment {

	/**
	 * Static so BottomFragment's page callbacks can reach it; holds the last created page's one.
	 */
	public static ImageView stateIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = CustomPagerAdapterWidget.createControlPage(getActivity(), inflater, container);
		stateIndicator = (ImageView) view.findViewById(R.id.widget_state_indicator);
		return view;
	}
}
