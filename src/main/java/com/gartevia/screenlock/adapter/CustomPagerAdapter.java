/*
 * Builds the pages of the lock screen's horizontal pager. Position 1 inflates a PIN pad, position
 * 2 the main page with clock, date, weather, a vertical widget pager and a camera shortcut, and
 * positions 0 and 3 a fragment_fake layout. The PIN pad reports key presses to an inner listener
 * that caps input at four digits, fills indicator dots and compares the entry with the PIN loaded
 * from preferences; a match finishes the activity and launches the package given to setNextIntent.
 * The camera and emergency shortcuts start an external activity, then poll the running tasks every
 * 100 ms on the UI thread to toggle the lock view. Weather is queried by GPS, shown, and cached in
 * preferences that the main page reads the next time it is built, and several public static fields
 * expose the widget pager, widget adapter, overlay layout and timer to other classes.
 */
package com.gartevia.screenlock.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.CustomDigitalClock;
import com.gartevia.screenlock.view.PasswordViewIos;
import com.gartevia.screenlock.view.Shimmer;
import com.gartevia.screenlock.view.ShimmerTextView;
import com.gartevia.screenlock.viewpager.VerticalViewPager;

import java.util.Timer;
import java.util.TimerTask;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

/**
 * Pager adapter for the lock screen that also receives the weather client's result and failure
 * callbacks, since it passes itself as the listener for each query.
 */
@SuppressLint("NewApi")
public class CustomPagerAdapter extends PagerAdapter implements
		YahooWeatherInfoListener, YahooWeatherExceptionListener {

	// Declare Variables
	Activity mContext;
	/**
	 * Page count reported by getCount.
	 */
	int numberOfPages = 5;
	/**
	 * Captured once when the adapter is constructed and not re-read; the page listeners and
	 * receiver use it for the activity's overlay and blur view.
	 */
	KMainActivity mMainActivity = KMainActivity.getInstance();
	private int position;
	private long mTimeFirstFingerDown;
	/**
	 * Input is trimmed to this length and compared automatically when it reaches it;
	 * updatePassword and clearDotPassDisplay use the literal 4 and the four dots, so they must
	 * change together.
	 */
	private static final int MAX_PASSWORD_LENGTH = 4;
	/**
	 * Static, so it holds the PIN from the most recent lock page built by any instance of this
	 * adapter.
	 */
	private static String APP_PASSWORD;
	private PasswordViewIos mLockPasswordView;

	private PasswordViewIos.OnNumberListener mPasswordListener;

	private Shimmer shimmer;
	private LinearLayout layoutShowWidget;
	public static CustomPagerAdapterWidget mWidgetAdapter;
	public static VerticalViewPager widgetPager;
	private TextView tvTime;
	private TextView tvNotiff1;
	private TextView clockSuffix;
	private TextView tvNotiff2;
	private TextView tvWeatherInfo;
	private TextView tvWeatherInfoLocation;
	private CustomDigitalClock digitalClock;
	private ImageView imageWeatherState;
	private ImageView mFakeIndicator;
	private ShimmerTextView shimmerTextView;
	private ImageView outWidgetCam;
	private TextView tvDate;
	private LinearLayout outsideView;
	// Declare for lock view

	private LinearLayout lockView;
	private TextView passDisplay;
	private TextView tvEmergency;
	private TextView tvCancelUnlock;
	private ImageView dot_1, dot_2, dot_3, dot_4;
	private LinearLayout layoutIndicatorGroup;
	/**
	 * Package to launch after a successful unlock; null or empty means nothing is launched.
	 */
	private String mPackage;
	private ImageView[] dotArr;
	public static LinearLayout lockTranspaLayout;
	/**
	 * Read once in the constructor; when false, the clock watcher splits off the last three
	 * characters as a suffix.
	 */
	private boolean isFormat24;
	/**
	 * Created in getWeather; searchByGPS and searchByPlaceName use it without a null check, so
	 * getWeather must run first.
	 */
	private static YahooWeather mYahooWeather;
	/**
	 * Registered in showMainFragment and unregistered in destroyItem for position 2.
	 */
	private BroadcastReceiver onNotice;
	/**
	 * Timer started by the camera and emergency shortcuts to poll checkActivity; checkActivity
	 * cancels it once a camera or emergency activity is on top.
	 */
	public static Timer timeCheckCurrentTask;
	AdView adView;

	/**
	 * mWidgetAdapter is static, so each new adapter replaces the shared widget adapter. The clock
	 * format is read only here, so a changed time-format preference takes effect only with a new
	 * adapter.
	 */
	public CustomPagerAdapter(Activity context) {
		super();
		this.mContext = context;
		this.mWidgetAdapter = new CustomPagerAdapterWidget(mContext);
		this.isFormat24 = PrefsUtils.getPrefStringData(mContext,
				"pref_time_format").equals("format_24");
	}

	@Override
	public int getCount() {
		// Show 5 total pages.
		return numberOfPages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, because instantiateItem returns the inflated view itself.
		return view == object;
	}

	/**
	 * Inflates the layout for the requested position, inserts it at index 0 of the container and
	 * returns it as the page key.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = new View(mContext);
		if (position == 0) {
			view = inflater.inflate(R.layout.fragment_fake, null);
			container.addView(view, 0);
		}
		if (position == 1) {
			view = inflater.inflate(R.layout.fragment_lock, null);
			container.addView(view, 0);
			// The lock page needs the inflater to build the PIN pad separately from the page
			// layout.
			showFragmentLock(view, inflater);
		}
		if (position == 2) {
			view = inflater.inflate(R.layout.fragment_main, null);
			container.addView(view, 0);
			// Wiring the main page also registers onNotice, which destroyItem removes for this
			// same position.
			showMainFragment(view);
		}
		if (position == 3) {
			view = inflater.inflate(R.layout.fragment_fake, null);
			container.addView(view, 0);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the page view from the ViewPager; the main page also drops its receiver.
		container.removeView((View) object);
		if (position == 2)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onNotice);

	}

	/**
	 * Binds the main page: hands the widget adapter to the vertical pager, restores cached weather
	 * text, sets up the clock suffix watcher and shimmer, a page listener that drives the
	 * activity's overlay, the notification receiver, click handlers and text colors from
	 * preferences.
	 */
	private void showMainFragment(View view) {
		/** ---------------ON VIEW PAGER MAIN FRAGMENT ACTION------------- **/
		widgetPager = (VerticalViewPager) view.findViewById(R.id.pager_widget);
		widgetPager.setAdapter(mWidgetAdapter);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvDate = (TextView) view.findViewById(R.id.tv_time_date);
		tvNotiff1 = (TextView) view.findViewById(R.id.tv_notification1);
		tvNotiff2 = (TextView) view.findViewById(R.id.tv_notification2);
		tvWeatherInfo = (TextView) view.findViewById(R.id.tv_weather_info);
		tvWeatherInfoLocation = (TextView) view
				.findViewById(R.id.tv_weather_info_location);
		digitalClock = (CustomDigitalClock) view
				.findViewById(R.id.digital_clock);
		clockSuffix = (TextView) view.findViewById(R.id.clock_suffix);
		imageWeatherState = (ImageView) view
				.findViewById(R.id.image_weather_state);
		imageWeatherState.setVisibility(View.GONE);
		// With weather enabled, the text saved by saveLastWeatherUpdate is shown until a new query
		// returns; the "null_value" sentinel means nothing was cached yet.
		if (PrefsUtils.getPrefBooleanData(mContext,
				"pref_enable_weather")) {
			if (PrefsUtils.getPrefStringData(mContext,
					"pref_last_weather_location").equals(
					"null_value"))
				tvWeatherInfoLocation.setText("");
			else {
				tvWeatherInfoLocation.setVisibility(View.VISIBLE);
				tvWeatherInfoLocation
						.setText(PrefsUtils.getPrefStringData(mContext,
								"pref_last_weather_location"));
			}
			if (PrefsUtils.getPrefStringData(mContext,
					"pref_last_weather_state").equals(
					"null_value"))
				tvWeatherInfo.setText("");
			else {
				tvWeatherInfo.setVisibility(View.VISIBLE);
				tvWeatherInfo.setText(PrefsUtils.getPrefStringData(mContext,
						"pref_last_weather_state"));
			}
		} else {
			// With weather disabled, both weather lines are hidden.
			tvWeatherInfoLocation.setVisibility(View.GONE);
			tvWeatherInfo.setVisibility(View.GONE);
		}

		layoutShowWidget = (LinearLayout) view
				.findViewById(R.id.layout_show_widget);
		layoutShowWidget.setVisibility(View.GONE);
		mFakeIndicator = (ImageView) view.findViewById(R.id.fake_indicator);
		shimmerTextView = (ShimmerTextView) view
				.findViewById(R.id.m_shimmer_tv);
		outWidgetCam = (ImageView) view.findViewById(R.id.out_widget_camera);
		// The camera shortcut is hidden when pref_lock_camera is true and shown otherwise.
		outWidgetCam
				.setVisibility(PrefsUtils.getPrefBooleanData(mContext,
						"pref_lock_camera") ? View.GONE
						: View.VISIBLE);
		outsideView = (LinearLayout) view.findViewById(R.id.outside_view);
		// Splits 12-hour clock text into time and suffix: "10:45 pm" (8 characters) becomes
		// "10:45" plus the suffix " PM". Setting the clock text from inside onTextChanged fires
		// this watcher again; in the example the second pass sees "10:45" (5 characters), which
		// fails the length check.
		digitalClock.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				digitalClock.setVisibility(View.VISIBLE);

				if (!isFormat24 && s.length() >= 6) {
					digitalClock.setText(s.toString().subSequence(0,
							s.length() - 3).toString().toUpperCase());
					clockSuffix.setText(s.toString()
							.subSequence(s.length() - 3, s.length()).toString()
							.toUpperCase());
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

		// Uses the custom slide text unless the preference holds the "null_value" sentinel.
		shimmerTextView
				.setText(PrefsUtils.getPrefStringData(mContext,
						"pref_text_slide").equals("null_value") ? mContext
						.getString(R.string.slide_to_unlock) : PrefsUtils
						.getPrefStringData(mContext, "pref_text_slide"));

		shimmer = new Shimmer();
		shimmer.setDuration(2000);
		shimmer.start(shimmerTextView);

		// Weather is fetched when it is enabled or when the preference has never been written, so
		// an unset preference counts as enabled.
		if (PrefsUtils
				.getPrefBooleanData(mContext, "pref_enable_weather")
				|| !PrefsUtils.isContainPreference(mContext,
						"pref_enable_weather"))
			getWeather();
		setDate();
		// Keeps the activity overlay and the widget adapter's state indicator in step with the
		// vertical pager: page 0 shows the slide text and hides the indicator, while any other
		// page dims the overlay to 0.5 and shows the arrow.
		widgetPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With notifications listed the overlay stays at 0.5; with none it is cleared and
				// the blur view hidden.
				if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
					mMainActivity.overlayView.setAlpha(0.5f);
				} else {
					mMainActivity.overlayView.setAlpha(0);
					mMainActivity.hideBlurView();
				}
				if (position == 0) {
					shimmerTextView.setVisibility(View.VISIBLE);
					if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
						mMainActivity.overlayView.setAlpha(0.5f);
					} else {
						mMainActivity.overlayView.setAlpha(0);
						mMainActivity.hideBlurView();
					}
					// stateIndicator belongs to the widget adapter and may not exist yet, hence
					// the null checks here and below.
					if (CustomPagerAdapterWidget.stateIndicator != null)
						CustomPagerAdapterWidget.stateIndicator
								.setVisibility(View.GONE);
				} else {
					mMainActivity.overlayView.setAlpha(0.5f);
					if (CustomPagerAdapterWidget.stateIndicator != null) {
						CustomPagerAdapterWidget.stateIndicator
								.setVisibility(View.VISIBLE);
						CustomPagerAdapterWidget.stateIndicator
								.setImageResource(R.drawable.ic_arrow);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// Overlay alpha tracks the swipe: at an offset of 0.8 or more, or while
				// notifications are listed, it is 0.5, otherwise offset/2, so an offset of 0.4
				// gives 0.2.
				if (positionOffset >= 0.8) {
					mMainActivity.overlayView
							.setAlpha(0.5f);
				} else if (!CustomPagerAdapterWidget.notificationInfoList
						.isEmpty()) {
					mMainActivity.overlayView.setAlpha(0.5f);
				} else
					mMainActivity.overlayView
							.setAlpha(positionOffset / 2);

				if (CustomPagerAdapterWidget.stateIndicator != null) {
					CustomPagerAdapterWidget.stateIndicator
							.setImageResource(R.drawable.ic_arrow_scroll);
					CustomPagerAdapterWidget.stateIndicator
							.setVisibility(View.VISIBLE);
				}
				// Within the first half of a swipe away from page 0 the slide text stays; past
				// that, or from page 1 onward, the lock-screen widgets, indicator and camera
				// shortcut are hidden.
				if (position == 0 && positionOffset <= 0.5) {
					shimmerTextView.setVisibility(View.VISIBLE);
					if (positionOffset == 0) { // back on the first page: show the lock screen widgets
						mFakeIndicator.setVisibility(View.VISIBLE);
						CustomPagerAdapterWidget.layoutShowWidget
								.setVisibility(View.VISIBLE);
						outWidgetCam
								.setVisibility(PrefsUtils
										.getPrefBooleanData(mContext,
												"pref_lock_camera") ? View.GONE
										: View.VISIBLE);
					} else {
						CustomPagerAdapterWidget.layoutShowWidget
								.setVisibility(View.GONE);
					}
				} else {
					shimmerTextView.setVisibility(View.GONE);
					mFakeIndicator.setVisibility(View.GONE);
					CustomPagerAdapterWidget.layoutShowWidget
							.setVisibility(View.GONE);
					outWidgetCam.setVisibility(View.GONE);
					// A scroll position of 1 means page 1 or a later page is at least partly
					// shown, so the overlay is held dimmed and the indicator shows the plain
					// arrow.
					if (position == 1) {
						mMainActivity.overlayView.setAlpha(0.5f);
						if (CustomPagerAdapterWidget.stateIndicator != null) {
							CustomPagerAdapterWidget.stateIndicator
									.setVisibility(View.VISIBLE);
							CustomPagerAdapterWidget.stateIndicator
									.setImageResource(R.drawable.ic_arrow);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// On each local "Msg" broadcast, dims the overlay and shows the blur view if the widget
		// adapter's notification list is non-empty at that moment.
		onNotice = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("CustomPagerAdapter", "onNotice");
				final String pack = intent.getStringExtra("package");
				final String title = intent.getStringExtra("title");
				final String text = intent.getStringExtra("text");
				final Bitmap icon = (Bitmap) intent
						.getParcelableExtra("icon");
				if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
					mMainActivity.overlayView.setAlpha(0.5f);
					mMainActivity.showBlurView();
				}
			}
		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(onNotice,
				new IntentFilter("Msg"));

		layoutShowWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the widget strip moves the vertical pager to its second page.
				widgetPager.setCurrentItem(1);

			}
		});
		outWidgetCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the lock view, turns off the flash and releases the widget adapter's
				// camera, starts the still-image camera for a result, then replaces any polling
				// timer with one that runs checkActivity every 100 ms after a 100 ms delay.
				KMainActivity.showLockView(true);
				// Failures while turning off the flash or releasing the camera are ignored, so the
				// camera app is still launched.
				try {
					CustomPagerAdapterWidget.turnOffFlash();
					if (CustomPagerAdapterWidget.camera != null)
						CustomPagerAdapterWidget.camera.release();
				} catch (Exception e) {

				}
				Intent intent = new Intent(
						MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_TYPE_CAMERA);
				try {
					// Stops any polling timer started from this adapter or the two sibling
					// adapters, so only one poll runs at a time.
					CustomPagerAdapterWidget.cancelTimers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The timer runs on its own thread, so each tick posts checkActivity to the UI
				// thread before it touches views.
				timeCheckCurrentTask = new Timer();
				timeCheckCurrentTask.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								checkActivity();
							}
						});
					}
				}, 100, 100);
			}
		});
		outsideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping outside the widgets returns the vertical pager to its first page.
				widgetPager.setCurrentItem(0);
			}
		});
		// Stored colors are decimal integer strings parsed with Integer.parseInt; the sentinel
		// falls back to white for the clock and black for the slide text.
		if (PrefsUtils.getPrefStringData(mContext, "pref_time_text_color").equals("null_value")){
			digitalClock.setTextColor(Color.WHITE);
			clockSuffix.setTextColor(Color.WHITE);
		}
		else{
			digitalClock.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_time_text_color")));
			clockSuffix.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_time_text_color")));
		}
		if (PrefsUtils.getPrefStringData(mContext, "pref_slide_text_color").equals("null_value"))
			shimmerTextView.setTextColor(Color.BLACK);
		else
			shimmerTextView.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_slide_text_color")));
	}

	/**
	 * Builds the PIN page: inflates the pad, loads the stored PIN, binds the page views through
	 * init, centres the pad in lockView and tries to show a banner.
	 */
	private void showFragmentLock(View view, LayoutInflater inflater) {
		/**
		 * --------------------------LOCK VIEW----------------------------------
		 * */
		mLockPasswordView = (PasswordViewIos) inflater.inflate(
				R.layout.view_lock_ios9, null);
		mPasswordListener = new MyOnNumberListener();
		APP_PASSWORD = PrefsUtils.getPrefStringData(mContext,
				"pref_pin_code_ios");
		Log.d("APP_PASSWORD", "loaded");
		// With no PIN stored the activity is finished, but the rest of this setup still runs in
		// this call.
		if (APP_PASSWORD.equals("null_value")) {
			mContext.finish();
		}
		mLockPasswordView.setListener(mPasswordListener);
		init(view);
		lockView.setGravity(Gravity.CENTER);
		lockView.addView(mLockPasswordView);

		// Ad setup failures are logged and do not stop the lock page from showing.
		try {
			checkShowAds(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * --------------------------LOCK VIEW----------------------------------
		 * */
	}

	/**
	 * OnNumberListener
	 */
	private class MyOnNumberListener implements
			PasswordViewIos.OnNumberListener {

		@Override
		public void onStart() {
			// Records when the first key goes down, in nanoseconds.
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onNumberButton(String newPassword) {
			// Trims entries longer than four characters and writes the trimmed value back into the
			// pad, so "12345" becomes "1234"; dots and text are refreshed and the entry is
			// compared as soon as it has four digits.
			Utils.vibration(mContext, 50);
			// Once a digit is entered, the cancel label becomes delete.
			tvCancelUnlock.setText(R.string.btn_delete);
			if (newPassword.length() > MAX_PASSWORD_LENGTH) {
				newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(newPassword);
			}
			updatePasswordTextView(newPassword);
			if (newPassword.length() == MAX_PASSWORD_LENGTH)
				comparePassword(newPassword);
		}

		@Override
		public void onBackButton() {
			// Re-reads the pad's current input, caps it at four characters and refreshes the dots
			// and text.
			updatePassword();
		}

		@Override
		public void onBackButtonLong() {
			updatePassword();
		}

		@Override
		public void onOkButton() {
			// OK compares whatever has been entered, so an entry shorter than the PIN fails the
			// comparison.
			comparePassword(mLockPasswordView.getPassword());
		}

		@Override
		public void onOkButtonLong() {

		}
	}

	// --------------------------------------------METHODS LOCK ----------------------------
	private void updatePassword() {
		// An entry of four characters or fewer is left as it is; longer input is cut to its first
		// four.
		String pwd = mLockPasswordView.getPassword();
		if (pwd.length() >= 4) {
			mLockPasswordView.setPassword(pwd.substring(0, 4));
		}
		updatePasswordTextView(mLockPasswordView.getPassword());
	}

	/**
	 * Shows the entered text and fills one dot per character.
	 */
	private void updatePasswordTextView(String newText) {
		Log.d("Current Pass length", newText.length() + "");
		setDotPassDisplay(newText.length());
		passDisplay.setText(newText);
	}

	/**
	 * Compare current input password with saved password Show view of correct
	 * or incorrect
	 */
	private boolean comparePassword(String currentPass) {
		// A match unlocks; a mismatch shakes the dot group, vibrates for 150, clears the pad and
		// dots and restores the cancel label.
		if (currentPass.equals(APP_PASSWORD)) {
			unlock();
			return true;
		} else {
			Utils.shakeAnimtion(mContext, layoutIndicatorGroup);
			Utils.vibration(mContext, 150);
			mLockPasswordView.clearPassword();
			clearDotPassDisplay();
			tvCancelUnlock.setText(R.string.btn_cancel);
			return false;
		}
	}

	/**
	 * Finishes the lock activity first, then launches the package given to setNextIntent, if there
	 * is one.
	 */
	private void unlock() {
		Log.d("Unlocked", "OK");
		Utils.playSound(mContext);
		mContext.finish();
		openIntentByPackage(mPackage);
	}

	/**
	 * Binds the PIN page views; the listener callbacks use passDisplay, tvCancelUnlock and dotArr,
	 * so this must run before any key press.
	 */
	private void init(View view) {
		lockView = (LinearLayout) view.findViewById(R.id.lock_view);
		passDisplay = (TextView) view.findViewById(R.id.pass_display);
		tvEmergency = (TextView) view.findViewById(R.id.tv_emergency);
		tvCancelUnlock = (TextView) view.findViewById(R.id.tv_cancel_unlock);
		layoutIndicatorGroup = (LinearLayout) view
				.findViewById(R.id.layout_indicator_group);
		// Static so other classes can reach the lock page overlay.
		lockTranspaLayout = (LinearLayout) view
				.findViewById(R.id.layout_overlay_lock);
		// init 4 View
		dot_1 = (ImageView) view.findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) view.findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) view.findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) view.findViewById(R.id.pass_display_indicator_4);
		dotArr = new ImageView[] { dot_1, dot_2, dot_3, dot_4 };
		tvEmergency.setOnClickListener(tvEmergencyOnClick);
		tvCancelUnlock.setOnClickListener(tvCancelUnlockOnClick);
	}

	// Set selected dot
	private void setDotPassDisplay(int currentPassLength) {
		// fill one dot per entered digit and empty the rest
		for (int j = 0; j < dotArr.length; j++) {
			// With 2 digits entered, dots 0 and 1 are filled and dots 2 and 3 stay open.
			dotArr[j].setBackgroundResource(j < currentPassLength ? R.drawable.feelpass : R.drawable.open_dot);
		}
	}

	// Set dot to default ( 4 dot)
	private void clearDotPassDisplay() {
		// Resets all four dots to open; assumes dotArr holds exactly four entries.
		for (int i = 0; i < 4; i++) {
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
		}
	}

	/**
	 * Opens the dialer through the intent action string for a result, then starts the same 100 ms
	 * checkActivity polling as the camera shortcut, after cancelling any earlier timers.
	 */
	private View.OnClickListener tvEmergencyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_TYPE_EMERGENCY);
			try {
				CustomPagerAdapterWidget.cancelTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			timeCheckCurrentTask = new Timer();
			timeCheckCurrentTask.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							checkActivity();
						}
					});
				}
			}, 100, 100);
		}
	};
	private View.OnClickListener tvCancelUnlockOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no input, KMainActivity.kPager moves to page 2; otherwise the input is cleared
			// with a shake and vibration, the dots are reset and the label goes back to cancel.
			Log.d("mLockPasswordView.getPassword()", mLockPasswordView.getPassword().length() + "");
			if (mLockPasswordView.getPassword().equals("")
					|| mLockPasswordView.getPassword() == null)
				KMainActivity.kPager.setCurrentItem(2);
			else {
				mLockPasswordView.clearPassword();
				Utils.shakeAnimtion(mContext, layoutIndicatorGroup);
				Utils.vibration(mContext, 150);
				clearDotPassDisplay();
				// Run after the clear, it redraws the now-empty entry.
				updatePassword();
				tvCancelUnlock.setText(R.string.btn_cancel);
			}

		}
	};

	// ------------------------------- LOCK VIEW METHOD ---------------------------------

	private void searchByGPS() {
		// Sets the shared weather client to Celsius with icon download and queries by GPS; the
		// result arrives in gotWeatherInfo or one of the onFail callbacks.
		Log.d("searchByGPS", "searchByGPS");
		mYahooWeather.setNeedDownloadIcons(true);
		mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
		mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
		mYahooWeather.queryYahooWeatherByGPS(mContext.getApplicationContext(),
				this);
	}

	/**
	 * Weather failures are ignored, so any cached text shown by showMainFragment stays on screen.
	 */
	@Override
	public void onFailConnection(Exception e) {
	}

	@Override
	public void onFailParsing(Exception e) {
	}

	@Override
	public void onFailFindLocation(Exception e) {
	}

	@SuppressLint("NewApi")
	@Override
	public void gotWeatherInfo(WeatherInfo weatherInfo) {

		// Converts the Celsius reading to the preferred scale, then shows and caches a location
		// line and a "temperature, symbol, colon, condition" line; a reading of 21 with the
		// Celsius setting gives "21℃:" followed by the condition text.
		int tempInCelcius = weatherInfo.getCurrentTemp();
		String degreeSymbol;
		int realTemp;
		try {
			if (PrefsUtils.getPrefStringData(mContext,
					"pref_temperature_scale").equals("null_value")
					|| PrefsUtils.getPrefStringData(mContext,
							"pref_temperature_scale").equals("temp_cel")) {
				degreeSymbol = "℃";
				realTemp = tempInCelcius;
			} else {
				degreeSymbol = "℉";
				realTemp = YahooWeather.turnCtoF(tempInCelcius);
			}
		} catch (Exception e) {
			degreeSymbol = "℃";
			realTemp = tempInCelcius;
		}
		try {
			final String location = weatherInfo.getAddress().getAddressLine(0)
					+ ", " + weatherInfo.getAddress().getAdminArea() + ", "
					+ weatherInfo.getAddress().getCountryName();
			final String weatherState = realTemp + degreeSymbol + ":"
					+ weatherInfo.getCurrentText();
			tvWeatherInfoLocation.setVisibility(View.VISIBLE);
			tvWeatherInfo.setVisibility(View.VISIBLE);
			imageWeatherState.setVisibility(View.VISIBLE);
			imageWeatherState.setImageBitmap(weatherInfo
					.getCurrentConditionIcon());
			tvWeatherInfoLocation.setText(location);
			tvWeatherInfo.setText(weatherState);
			saveLastWeatherUpdate(location, weatherState);
		} catch (Exception e) {
			tvWeatherInfoLocation.setVisibility(View.GONE);
			tvWeatherInfo.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * These are the keys showMainFragment reads to show weather before a new query completes.
	 */
	private void saveLastWeatherUpdate(String location, String weatherState) {
		PrefsUtils.setPrefStringData(mContext,
				"pref_last_weather_location", location);
		PrefsUtils.setPrefStringData(mContext,
				"pref_last_weather_state", weatherState);
	}

	private void setDate() {
		tvDate.setText(Utils.getDate());
	}

	/**
	 * Reads the top activity of the most recent task. A class name containing "camera" or
	 * "emergency" (case-insensitive) hides the lock view and cancels the polling timers of this
	 * adapter, CustomPagerAdapterWidget and CustomPagerAdapterNoPass; one containing "launcher"
	 * shows the lock view again. The loop then logs the top activity of each returned task, at
	 * most two.
	 */
	private void checkActivity() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		int sizeStack = am.getRunningTasks(2).size();
		if (am.getRunningTasks(2).get(0).topActivity.getClassName()
				.toLowerCase().contains("camera".toLowerCase())
				|| am.getRunningTasks(2).get(0).topActivity.getClassName()
						.toLowerCase().contains("Emergency".toLowerCase())) {
			KMainActivity.showLockView(false);
			try {
				timeCheckCurrentTask.cancel();
				CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
				CustomPagerAdapterNoPass.timeCheckCurrentTask.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (am.getRunningTasks(2).get(0).topActivity.getClassName()
					.toLowerCase().contains("launcher".toLowerCase())) {
				KMainActivity.showLockView(true);
			}
		}
		for (int i = 0; i < sizeStack; i++) {
			ComponentName cn = am.getRunningTasks(2).get(i).topActivity;
			Log.d("" + i, cn.getClassName());
		}
	}

	// No banner ads on small screens
	private void checkShowAds(final View view) {
		// Takes the screen size bucket from the configuration: only SMALL skips ads, and any other
		// size asks AppSelfLib whether a banner may show.
		int sw = mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (sw) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			break;
		default:
			final String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PASCODE_APPEAR";
			final String dtStart = "2015-10-03T09:27:37Z";
			final int showAfterCount = 0;
			if (AppSelfLib.isEnableBannerAds(mContext,
					KEY_NUMBER_UNLOCK_APPEAR, dtStart, showAfterCount)) {
				callAds(view);
			}
			break;
		}
	}

	/**
	 * Shows the banner view and loads an ad. setAdListener keeps one listener, so the one set
	 * after loadAd is in effect: it destroys and hides the banner when a tap leaves the app.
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

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
				if (adView != null) {
					adView.destroy();
					if (adView != null)
						adView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * The three ad lifecycle methods pass the host activity's resume, pause and destroy calls
	 * through to adView, and do nothing until callAds has created it.
	 */
	public void onResumeAdView() {
		if (null != adView)
			adView.resume();
	}

	public void onPauseAdView() {
		if (null != adView)
			adView.pause();
	}

	public void onDestroyAdView() {
		if (null != adView)
			adView.destroy();
	}

	/**
	 * Same client setup as searchByGPS, but queries by a place name and passes the activity rather
	 * than the application context.
	 */
	private void searchByPlaceName(String location) {
		mYahooWeather.setNeedDownloadIcons(true);
		mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
		mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.PLACE_NAME);
		mYahooWeather.queryYahooWeatherByPlaceName(mContext, location, this);
	}

	/**
	 * Posts to a Handler on the calling thread's looper, so the client is fetched and the GPS
	 * query starts after the current message; any exception from starting the query is logged.
	 */
	public void getWeather() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				mYahooWeather = YahooWeather.getInstance(5000, 5000, true);
				try {
					searchByGPS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Read only when unlock runs, so it must be set before a correct PIN is entered.
	 */
	public void setNextIntent(String pack) {
		mPackage = pack;
	}

	private void openIntentByPackage(String pack) {
		// A null or empty package skips the launch; any exception from looking up or starting the
		// launch intent is logged.
		if (pack != null && !pack.isEmpty()) {
			try {
				Intent launchIntent = mContext.getPackageManager()
						.getLaunchIntentForPackage(pack);
				mContext.startActivity(launchIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
