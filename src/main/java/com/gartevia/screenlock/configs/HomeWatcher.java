/*
 * Watches for the home key by registering for ACTION_CLOSE_SYSTEM_DIALOGS and reading its "reason"
 * extra. "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed, and any other reason
 * or none is ignored. The receiver calls the listener without a null check, so set it before
 * startWatch. Call stopWatch only after startWatch.
 */
package com.gartevia.screenlock.configs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports the home key and its long press (recent apps), which the system announces by closing
 * its dialogs with a "reason" extra.
 */
public class HomeWatcher {
	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if (reason == null)
				return;
			if (reason.equals("homekey"))
				mListener.onHomePressed();
			else if (reason.equals("recentapps"))
				mListener.onHomeLongPressed();
		}
	};

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_EXPORTED lets the system's broadcast reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
		else
			mContext.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Throws IllegalArgumentException when not watching.
	 */
	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
