/*
 * Screen that inflates the test layout and looks up its blurring view and a linear layout by id,
 * keeping both references in fields for later use.
 */
package com.gartevia.screenlock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.gartevia.screenlock.view.BlurringView;

public class TestMainActivity extends Activity {

	BlurringView blurView;
	LinearLayout layoutTest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_main);
		
		blurView = (BlurringView) findViewById(R.id.blur_view);
		layoutTest = (LinearLayout)findViewById(R.id.layout_test);
	}
}
