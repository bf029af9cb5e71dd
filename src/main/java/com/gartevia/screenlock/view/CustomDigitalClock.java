package com.gartevia.screenlock.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartevia.screenlock.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the current time, "HH:mm" when "pref_time_format" is "format_24", else "h:mm AM"/"h:mm PM".
 * While attached it updates itself at the start of every minute.
 */
public class CustomDigitalClock extends TextView {

	private final Runnable mTicker = new Runnable() {
		public void run() {
			updateTime();
			long now = System.currentTimeMillis();
			postDelayed(mTicker, DateUtils.MINUTE_IN_MILLIS - now % DateUtils.MINUTE_IN_MILLIS);
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
		updateTime();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateTime();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateTime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(mTicker);
		// Posted, so that a TextWatcher added right after the view is attached sees the update.
		post(mTicker);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mTicker);
	}

	private void updateTime() {
		boolean is24 = PrefsUtils.getPrefStringData(getContext(), "pref_time_format").equals("format_24");
		setText(new SimpleDateFormat(is24 ? "HH:mm" : "h:mm a", Locale.US).format(new Date()));
	}
}
