/*
 * Puts the inflated lock layout over the lock screen as a system alert window that shows when
 * locked and dismisses the keyguard. Each start command builds a fresh wrapper and adds it, after
 * removing the one from an earlier start, and onDestroy removes the last one.
 */
package com.gartevia.screenlock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gartevia.screenlock.R;

public class KLockService extends Service {
	// WindowManager
	private WindowManager mWindowManager;
	View view;
	RelativeLayout wrapperView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The three-argument constructor makes the window match its parent in both directions;
		// FLAG_SHOW_WHEN_LOCKED keeps it above the keyguard and FLAG_DISMISS_KEYGUARD dismisses a
		// non-secure keyguard.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);

		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		// A later start replaces the window that an earlier one added.
		if (wrapperView != null)
			mWindowManager.removeView(wrapperView);

		wrapperView = new RelativeLayout(
				this.getBaseContext());
		// With wrapperView as root the layout is attached to it, so the returned view is
		// wrapperView itself.
		view = View.inflate(this, R.layout.k_activity_main, wrapperView);
		mWindowManager.addView(wrapperView, params);
		// Returns the Service default start mode.
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		// The check covers a service destroyed before any start command added a window.
		if (wrapperView != null)
			mWindowManager.removeView(wrapperView);
		super.onDestroy();
	}
}
