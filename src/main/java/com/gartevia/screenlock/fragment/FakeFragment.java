/*
 * Provides a pager page with a "show widget" layout. A tap on it switches BottomFragment's static
 * pager to page 1, and BottomFragment's scroll handler shows and hides it through a static field.
 */
package com.gartevia.screenlock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartevia.screenlock.R;

public class FakeFragment extends Fragment{

	/**
	 * Reassigned each time this view is created and null before the first creation;
	 * BottomFragment's scroll listener dereferences it directly.
	 */
	public static LinearLayout layoutShowWidget = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fake_widget, container, false);
        
        layoutShowWidget = (LinearLayout) view
				.findViewById(R.id.layout_show_widget);
        
        layoutShowWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Test success","OK");
				// Relies on BottomFragment having created its view, which assigns the static
				// pager.
				BottomFragment.pager.setCurrentItem(1);
			}
		});
        
        return view;
    }

}
