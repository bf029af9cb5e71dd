/*
 * Shows a PIN lock screen by adding a full-screen overlay to the WindowManager after disabling the
 * system keyguard, then removes the overlay and finishes once a four-digit entry matches the PIN
 * saved in preferences. Digits come from a FillNumberView through MyOnFillNumberListener, which
 * fills four indicator dots and calls comparePassword when the entry reaches four characters. The
 * emergency button hides the overlay through the static showLockView, opens the emergency dialer
 * and starts the static timeCheckCurrentTask, which polls the foreground task every 100 ms. A home
 * press, the dialer's result or a launcher coming to the top shows the overlay again. showLockView
 * depends on the static wrapperView, so onCreate must have run before it is called.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.adapter.CustomPagerAdapterNoPass;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;
import com.gartevia.screenlock.configs.HomeWatcher;
import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.CustomDigitalClock;
import com.gartevia.screenlock.view.FillNumberView;

import java.util.Timer;
import java.util.TimerTask;

public class FillNumberUnlockActivity extends Activity {

	/**
	 * onNumberButton cuts longer input down to this many characters and pushes the shortened value
	 * back into the view.
	 */
	private static final int MAX_PASSWORD_LENGTH = 8;
	AdView adView;

	private LinearLayout fillNumberView;
	private TextView passDisplay;
	private TextView tvClearPass;
	private TextView tvEmergency;
	private TextView tvDate;
	private LinearLayout layoutIndicatorGroup;
	private ImageView dot_1;
	private ImageView dot_2;
	private ImageView dot_3;
	private ImageView dot_4;
	private ImageView dotArr[];
	private LinearLayout openLockView;

	private FillNumberView mFillNumberView;
	private FillNumberView.OnFillNumberListener mFillNumberListener;
	/**
	 * Static, so when the preference holds "null_value" the field keeps whatever value an earlier
	 * instance in the same process gave it.
	 */
	private static String APP_PASSWORD = "";

	private CustomDigitalClock digitalClock;
	private boolean isFormat24 = false;
	private TextView clockSuffix;

	// Polls the foreground task while the emergency dialer is open
	public static Timer timeCheckCurrentTask;

	private long mTimeFirstFingerDown;

	/**
	 * Root of the overlay: filled in and added in onCreate, then removed in unlock and onDestroy.
	 * It is static so the static showLockView can toggle it, and it stays null until onCreate
	 * runs.
	 */
	static RelativeLayout wrapperView;

	WindowManager winMan;

	View view;

	private HomeWatcher mHomeWatcher;
	private StateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same params serve both this activity's window and the overlay added below: a
		// system-alert layer that shows over the lock, dismisses the keyguard, covers the full
		// screen and allows translucency.
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		String clockTimeFormat = PrefsUtils.getPrefStringData(this,
				"pref_time_format");
		// isFormat24 is true only for the exact value "format_24"; the clock's text watcher reads
		// it.
		isFormat24 = clockTimeFormat.equals("format_24") ? true : false;
		Log.d("isFormat24", isFormat24 + "");

		winMan = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		wrapperView = new RelativeLayout(this.getBaseContext());

		getWindow().setAttributes(p);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
		// Turns the system keyguard off through a keyguard lock object, so the overlay added below
		// acts as the lock screen.
		keyguardLock.disableKeyguard();
		winMan = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		view = View.inflate(this, R.layout.activity_fill_number_lock,
				wrapperView);
		// From here the overlay covers the screen; it stays until unlock() or onDestroy removes
		// it.
		winMan.addView(wrapperView, p);

		mHomeWatcher = new HomeWatcher(this);
		// A home press or long press stops the emergency polling and shows the overlay again, so
		// leaving the dialer with Home does not leave the screen unlocked.
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				Log.d("onHomePressed", "onClick");
				try {
					// The empty catch handles timeCheckCurrentTask still being null when the
					// emergency button has never been pressed.
					timeCheckCurrentTask.cancel();

				} catch (Exception e) {
				}

				showLockView(true);
			}

			@Override
			public void onHomeLongPressed() {
				Log.d("onHomeLongPressed", "onClick");
				try {
					timeCheckCurrentTask.cancel();

				} catch (Exception e) {
				}

				showLockView(true);

			}
		});

		try {
			mHomeWatcher.startWatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

		fillNumberView = (LinearLayout) view
				.findViewById(R.id.fill_number_view);
		passDisplay = (TextView) view.findViewById(R.id.pass_display);
		tvClearPass = (TextView) view.findViewById(R.id.clear_pass);
		tvEmergency = (TextView) view.findViewById(R.id.tv_emergency);
		openLockView = (LinearLayout) view
				.findViewById(R.id.fill_number_unlock_layout);

		// Setup UI
		digitalClock = (CustomDigitalClock) view
				.findViewById(R.id.digital_clock);
		clockSuffix = (TextView) view.findViewById(R.id.clock_suffix);
		tvDate = (TextView) view.findViewById(R.id.tv_time_date);
		// Edit Time Format

		digitalClock.addTextChangedListener(new TextWatcher() {

			// In 12-hour mode the last three characters move into clockSuffix. For example "10:45
			// pm" becomes "10:45" plus " PM". The setText call re-enters this watcher with
			// "10:45", and the length check of six stops it there.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				digitalClock.setVisibility(View.VISIBLE);
				Log.d("digitalClock", "" + digitalClock.getText());
				if (!isFormat24) {// if clock in 12 format hour
					if (s.length() >= 6) {
						digitalClock.setText(s.toString()
								.subSequence(0, s.length() - 3).toString()
								.toUpperCase());
						clockSuffix.setText(s.toString()
								.subSequence(s.length() - 3, s.length())
								.toString().toUpperCase());
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		setDate();

		String clockTextColor = PrefsUtils.getPrefStringData(this,
				"pref_time_text_color");
		// "null_value" counts as no colour chosen and gives white. Any other value is parsed as a
		// decimal int colour, so non-numeric text throws NumberFormatException out of onCreate.
		if (clockTextColor.equals("null_value")) {
			digitalClock.setTextColor(Color.WHITE);
			clockSuffix.setTextColor(Color.WHITE);
		} else {
			digitalClock.setTextColor(Integer.parseInt(PrefsUtils
					.getPrefStringData(this, "pref_time_text_color")));
			clockSuffix.setTextColor(Integer.parseInt(PrefsUtils
					.getPrefStringData(this, "pref_time_text_color")));
		}
		// Locked pass pref
		String lockedPass = PrefsUtils.getPrefStringData(this,
				"pref_pin_code_fill_number");
		if (!lockedPass.equals("null_value")) {
			APP_PASSWORD = PrefsUtils.getPrefStringData(this,
					"pref_pin_code_fill_number");
		}

		// set background unlock layout
		Utils.setViewBackgroundFromGallery(this, openLockView);
		mFillNumberView = (FillNumberView) LayoutInflater.from(this).inflate(
				R.layout.fill_number_lock, null);
		fillNumberView.setGravity(Gravity.CENTER);
		layoutIndicatorGroup = (LinearLayout) view
				.findViewById(R.id.layout_indicator_group);
		dot_1 = (ImageView) view.findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) view.findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) view.findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) view.findViewById(R.id.pass_display_indicator_4);
		// The four dots in display order; setDotPassDisplay fills them by index up to the entry
		// length.
		dotArr = new ImageView[4];
		dotArr[0] = dot_1;
		dotArr[1] = dot_2;
		dotArr[2] = dot_3;
		dotArr[3] = dot_4;

		fillNumberView.addView(mFillNumberView);
		mFillNumberListener = new MyOnFillNumberListener();
		mFillNumberView.setListener(mFillNumberListener);
		tvClearPass.setOnClickListener(tvClearPassOnClick);
		tvEmergency.setOnClickListener(tvEmergencyOnClick);

		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// On API 11 and up the decor view gets system UI flags. On ICS and up the second call
		// replaces the whole flag set, so the low-profile flag from the first call does not
		// remain.
		if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB
				&& currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(8);
		}
		// A failure while setting up ads is only logged, so the lock screen still appears.
		try {
			checkShowAds(view);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			// The call-state listener registered here is unregistered with LISTEN_NONE in
			// onDestroy.
			phoneStateListener = new StateListener(this);
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener tvClearPassOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mFillNumberView.clearPassword();
			clearDotPassDisplay();
		}
	};

	private View.OnClickListener tvEmergencyOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The overlay is hidden first so the dialer can be seen. The dialer's return reaches
			// onActivityResult, which shows the overlay again.
			showLockView(false);
			Intent i = new Intent("com.android.phone.EmergencyDialer.DIAL");
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_TYPE_EMERGENCY);

			// After a 100 ms delay, polls every 100 ms. checkActivity is posted to the UI thread
			// because it changes view visibility.
			timeCheckCurrentTask = new Timer();
			timeCheckCurrentTask.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							checkActivity();
						}
					});
				}
			}, 100, 100);

		}
	};

	private class MyOnFillNumberListener implements
			FillNumberView.OnFillNumberListener {

		@Override
		public void onStart() {
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onBackButton() {
			mFillNumberView.clearPassword();
			clearDotPassDisplay();

		}

		@Override
		public void onBackButtonLong() {
		}

		@Override
		public void onOkButton() {
		}

		@Override
		public void onOkButtonLong() {
		}

		/**
		 * Each key vibrates for 50 ms. At exactly four characters the entry is compared: with a
		 * saved PIN of "1234", typing "1234" unlocks, while "1235" shakes the dots, vibrates for
		 * 150 ms and clears the entry.
		 */
		@Override
		public void onNumberButton(String currentPass) {
			Utils.vibration(FillNumberUnlockActivity.this, 50L);
			if (currentPass.length() > MAX_PASSWORD_LENGTH) {
				currentPass = currentPass.substring(0, MAX_PASSWORD_LENGTH);
				mFillNumberView.setPassword(currentPass);
			}
			updatePasswordTextView(currentPass);
			if (currentPass.length() == 4) {// Four digits entered: check against the saved PIN
				comparePassword(currentPass);
			}
			passDisplay.setText(currentPass);
		}
	}

	private void updatePasswordTextView(String currentPass) {
		Log.d("Current Pass", "length: " + currentPass.length());
		setDotPassDisplay(currentPass.length());
		passDisplay.setText(currentPass);

	}

	/**
	 * The match must be exact: a match unlocks, and a mismatch resets both the view's entry and
	 * the dots so typing starts again from zero.
	 */
	private boolean comparePassword(String currentPass) {
		boolean result;
		if (currentPass.equals(APP_PASSWORD)) {
			unlock();
			result = true;
		} else {
			Utils.shakeAnimtion(this, layoutIndicatorGroup);
			Utils.vibration(this, 150L);
			mFillNumberView.clearPassword();
			clearDotPassDisplay();
			result = false;
		}
		return result;
	}

	/**
	 * Removes the overlay before finish(). onDestroy later tries the removal again inside a try
	 * block, so the exception from removing an already-removed view is caught there.
	 */
	private void unlock() {
		Log.d("Unlocked", "OK");
		Utils.playSound(this);
		if (wrapperView != null)
			winMan.removeView(wrapperView);
		try {
			timeCheckCurrentTask.cancel();
		} catch (Exception e) {
		}

		finish();
	}

	@Override
	public void finish() {
		try {
			timeCheckCurrentTask.cancel();
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * Fills only the first n dots and leaves the rest unchanged, so a reset needs
	 * clearDotPassDisplay to empty them all.
	 */
	private void setDotPassDisplay(int currentPassLenght) {
		for (int j = 0; j < currentPassLenght; j++)
			dotArr[j].setBackgroundResource(R.drawable.feelpass);
	}

	private void clearDotPassDisplay() {
		for (int i = 0; i < 4; i++)
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
	}

	private void setDate() {
		this.tvDate.setText(Utils.getDate());
	}

	/**
	 * GONE hides the overlay without removing it from the WindowManager, so it can be shown again.
	 * wrapperView must already be set by onCreate.
	 */
	public static void showLockView(boolean isShowView) {
		if (isShowView) {
			wrapperView.setVisibility(View.VISIBLE);
		} else {
			wrapperView.setVisibility(View.GONE);
		}
	}

	/**
	 * Whatever the request and result codes, returning from an activity started here stops the
	 * polling and restores the overlay.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("FillNumberUnlock onActivityResult", "requestCode: " + requestCode
				+ "resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		try {
			timeCheckCurrentTask.cancel();
		} catch (Exception e) {
		}
		showLockView(true);

	}

	/**
	 * Reads the top activity of the most recent task. If its class name contains "emergency"
	 * (ignoring case), the overlay is hidden and this timer and the two adapters' timers are
	 * cancelled. The cancels share one try block, so a null timer skips the ones after it. A name
	 * containing "launcher" shows the overlay; any other activity leaves things as they are. The
	 * closing loop only logs up to two tasks.
	 */
	private void checkActivity() {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int sizeStack = am.getRunningTasks(2).size();

		if (am.getRunningTasks(2).get(0).topActivity
				.getClassName()
				.toLowerCase()
				.contains("Emergency".toLowerCase())) {
			try {
				showLockView(false);
				timeCheckCurrentTask.cancel();
				CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
				CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (am.getRunningTasks(2).get(0).topActivity
				.getClassName()
				.toLowerCase()
				.contains("launcher")) {

			try {
				showLockView(true);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		for (int i = 0; i < sizeStack; i++) {
			ComponentName cn = am.getRunningTasks(2).get(i).topActivity;
			Log.d(i + "", cn.getClassName());
		}
	}

	@Override
	protected void onStop() {

		Log.d("FillNumUnlock", "onStop");

		super.onStop();
	}

	@Override
	protected void onResume() {

		Log.d("FillNumUnlock", "onResume");

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Removal is wrapped in try because unlock() may already have removed the overlay.
		try {
			if ((wrapperView != null) && (winMan != null))
				winMan.removeView(wrapperView);
		} catch (Exception e) {
			try {
				e.printStackTrace();

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			if (wrapperView != null)
				wrapperView.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops call-state callbacks to this destroyed activity.
		if (phoneStateListener != null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
	}

	private void checkShowAds(View view) {
		// getting configuration of screen
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// check that screen size and show AD
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			break;

		default:
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PASCODE_APPEAR";
			String dtStart = "2015-10-03T09:27:37Z";
			int showAfterCount = 0;
			boolean isEnableBanner = AppSelfLib.isEnableBannerAds(
					FillNumberUnlockActivity.this, KEY_NUMBER_UNLOCK_APPEAR,
					dtStart, showAfterCount);

			if (isEnableBanner) {
				callAds(view);

			}
			break;
		}
	}

	/**
	 * The second setAdListener replaces the first, so the onAdLoaded handler no longer applies.
	 * The listener that stays destroys and hides the banner when an ad click takes the user out of
	 * the app.
	 */
	private void callAds(View view) {
		adView = (AdView) view.findViewById(R.id.adView);

		adView.setVisibility(View.VISIBLE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
				if (adView != null) {
					adView.destroy();
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
				}
			}

		});

	}

}
