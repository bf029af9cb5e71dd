/*
 * Builds the pages of a lock-screen pager: position 1 holds the clock, date, weather,
 * slide-to-unlock text and a nested vertical widget pager, while positions 0 and 2 get a blank
 * placeholder layout. Weather is requested from YahooWeather by GPS, arrives in gotWeatherInfo,
 * and is both shown and saved to preferences so the next build of page 1 can show the last values
 * at once. Scroll callbacks on the widget pager drive the activity's overlay alpha and several
 * views held in static fields of CustomPagerAdapterWidget. The camera shortcut starts a camera
 * activity and then polls the foreground task every 100 ms to hide or show the lock view. A PIN
 * pad path (showFragmentLock with MyOnNumberListener) caps input at four digits, compares it with
 * the stored PIN and finishes the activity on a match.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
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
 * Adapter for the top-level lock pager, and also the listener that receives YahooWeather results
 * and failures for its own queries.
 */
@SuppressLint("NewApi")
public class CustomPagerAdapterNoPass extends PagerAdapter implements
		YahooWeatherInfoListener, YahooWeatherExceptionListener {
	/**
	 * Caps PIN input and matches the four dot views in dotArr; clearDotPassDisplay indexes dotArr
	 * up to this value, so the two must stay equal.
	 */
	private static final int MAX_PASSWORD_LENGTH = 4;
	/**
	 * Static, loaded in showFragmentLock from "pref_pin_code_ios"; throughout this class the
	 * string "null_value" is treated as "nothing saved" and triggers a fallback.
	 */
	private static String APP_PASSWORD;
	/**
	 * Returned by getCount; instantiateItem inflates layouts only for positions 0 to 2, and for
	 * positions 3 and 4 it returns a bare View that is not added to the container.
	 */
	int numberOfPages = 5;
	Activity mContext;
	/**
	 * Static so other classes can reach the nested vertical pager; reassigned each time page 1 is
	 * built.
	 */
	public static VerticalViewPager widgetPager;
	/**
	 * Captured once when the adapter is created; its overlayView alpha is changed by the scroll
	 * listener and by onNotice.
	 */
	KMainActivity mMainActivity = KMainActivity.getInstance();
	/**
	 * Replaced with a new CustomPagerAdapterWidget every time this adapter is constructed.
	 */
	public static CustomPagerAdapterWidget mWidgetAdapter;
	private TextView tvDate;
	private TextView tvTime, tvNotiff1, tvNotiff2, tvWeatherInfo,
			tvWeatherInfoLocation;
	private LinearLayout layoutShowWidget;
	private ImageView mFakeIndicator, imageWeatherState;
	private ShimmerTextView shimmerTextView;
	private Shimmer shimmer;
	/**
	 * Static poll timer started by the camera shortcut; checkActivity cancels it once a camera
	 * activity is in front.
	 */
	public static Timer timeCheckCurrentTask;
	private ImageView outWidgetCam;
	private LinearLayout outsideView;
	// Fragment_Lock

	private LinearLayout lockView;
	private PasswordViewIos mLockPasswordView;
	private PasswordViewIos.OnNumberListener mPasswordListener;
	private ImageView dot_1;
	private ImageView dot_2;
	private ImageView dot_3;
	private ImageView dot_4;
	private TextView passDisplay;
	private TextView tvCancelUnlock;
	private TextView tvEmergency;
	private LinearLayout layoutIndicatorGroup;
	private ImageView[] dotArr;
	private CustomDigitalClock digitalClock;
	private TextView clockSuffix;

	/**
	 * Holds System.nanoTime() from the first touch on the PIN pad.
	 */
	private long mTimeFirstFingerDown;
	private YahooWeather mYahooWeather;
	/**
	 * Read once here, so a change to "pref_time_format" takes effect only with a new adapter.
	 */
	private boolean isFormat24;

	public CustomPagerAdapterNoPass(Activity context) {
		this.mContext = context;
		mWidgetAdapter = new CustomPagerAdapterWidget(mContext);
		isFormat24 = PrefsUtils.getPrefStringData(mContext, "pref_time_format").equals("format_24");
	}

	@Override
	public int getCount() {
		return numberOfPages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Stays a detached blank view for any position not handled below.
		View view = new View(mContext);
		if (position == 0) {
			view = inflater.inflate(R.layout.fragment_fake, null);
			container.addView(view, 0);
		}
		if (position == 1) {
			view = inflater.inflate(R.layout.fragment_main, null);
			container.addView(view, 0);
			// Called after the view is added so its child lookups and listeners apply to the
			// attached page.
			showMainFragment(view);
		}
		if (position == 2) {
			view = inflater.inflate(R.layout.fragment_fake, null);
			container.addView(view, 0);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
		// The main page registered onNotice when it was built.
		if (position == 1)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onNotice);
	}

	private void showMainFragment(View view) {
		// Widget Layout
		widgetPager = (VerticalViewPager) view
				.findViewById(R.id.pager_widget);

		widgetPager.setAdapter(mWidgetAdapter);

		// initialize widget view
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
		imageWeatherState = (ImageView) view.findViewById(R.id.image_weather_state);
		// Hidden until gotWeatherInfo supplies a condition icon.
		imageWeatherState.setVisibility(View.GONE);

		// Shows the last saved location and state immediately, before the new weather query
		// returns.
		if (PrefsUtils.getPrefBooleanData(mContext, "pref_enable_weather")) {
			if (PrefsUtils.getPrefStringData(mContext, "pref_last_weather_location").equals("null_value")) {
				tvWeatherInfoLocation.setText("");
			} else {
				tvWeatherInfoLocation.setVisibility(View.VISIBLE);
				tvWeatherInfoLocation.setText(PrefsUtils.getPrefStringData(mContext, "pref_last_weather_location"));
			}
			if (PrefsUtils.getPrefStringData(mContext, "pref_last_weather_state").equals("null_value")) {
				tvWeatherInfo.setText("");
			} else {
				tvWeatherInfo.setVisibility(View.VISIBLE);
				tvWeatherInfo.setText(PrefsUtils.getPrefStringData(mContext, "pref_last_weather_state"));
			}
		} else {
			tvWeatherInfoLocation.setVisibility(View.GONE);
			tvWeatherInfo.setVisibility(View.GONE);
		}

		// widget indicator
		layoutShowWidget = (LinearLayout) view
				.findViewById(R.id.layout_show_widget);
		layoutShowWidget.setVisibility(View.GONE);
		mFakeIndicator = (ImageView) view.findViewById(R.id.fake_indicator);
		shimmerTextView = (ShimmerTextView) view
				.findViewById(R.id.m_shimmer_tv);

		// widget camera shortcut
		outWidgetCam = (ImageView) view.findViewById(R.id.out_widget_camera);
		// Visible when "pref_lock_camera" is false, hidden when it is true; the scroll listener
		// applies the same rule again when page 0 settles.
		outWidgetCam.setVisibility((PrefsUtils.getPrefBooleanData(mContext,
				"pref_lock_camera")) ? ImageView.GONE
				: ImageView.VISIBLE);

		outsideView = (LinearLayout) view.findViewById(R.id.outside_view);

		// In 12-hour mode moves the last three characters into clockSuffix; for example "10:45 pm"
		// (length 8) becomes "10:45" and " PM". The setText call fires this watcher again, but
		// "10:45" has length 5, so the length >= 6 check stops a second split.
		digitalClock.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				digitalClock.setVisibility(View.VISIBLE);

				if (!isFormat24) {
					if (s.length() >= 6) {
						digitalClock.setText(s.toString().subSequence(0, s.length() - 3).toString().toUpperCase());
						clockSuffix.setText(s.toString().subSequence(s.length() - 3, s.length()).toString().toUpperCase());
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

		// Uses the saved slide text, or the slide_to_unlock string when none is saved.
		shimmerTextView.setText(
				PrefsUtils.getPrefStringData(mContext, "pref_text_slide").equals("null_value") ?
						mContext.getString(R.string.slide_to_unlock) : PrefsUtils.getPrefStringData(mContext, "pref_text_slide"));

		shimmer = new Shimmer();
		shimmer.setDuration(2000);
		shimmer.start(shimmerTextView);

		// Fetches weather when the option is on or has never been saved, so a fresh install
		// defaults to fetching.
		if (PrefsUtils.getPrefBooleanData(mContext, "pref_enable_weather") || !PrefsUtils.isContainPreference(mContext, "pref_enable_weather")) {
			getWeather();
		}

		setDate();

		widgetPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Page 0 is the clock page: the overlay darkens to 0.5 only when
						// notifications are listed, otherwise it is fully clear.
						if (position == 0) {
							shimmerTextView.setVisibility(View.VISIBLE);
							if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
								mMainActivity.overlayView.setAlpha(0.5f);
							} else {
								mMainActivity.overlayView.setAlpha(0.0f);
							}
							if (CustomPagerAdapterWidget.stateIndicator != null) {
								CustomPagerAdapterWidget.stateIndicator.setVisibility(View.GONE);
							}
						} else {
							mMainActivity.overlayView.setAlpha(0.5f);
							if (CustomPagerAdapterWidget.stateIndicator != null) {
								CustomPagerAdapterWidget.stateIndicator.setVisibility(View.VISIBLE);
								CustomPagerAdapterWidget.stateIndicator
										.setImageResource(R.drawable.ic_arrow);
							}
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset,
							int positionOffsetPixels) {
						// Ramps the overlay with the swipe when no notifications are listed: an
						// offset of 0.6 gives alpha 0.3, and from 0.8 onward it jumps to 0.5.
						float percent = positionOffset / 2;
						if (positionOffset >= 0.8) {
							mMainActivity.overlayView.setAlpha(0.5f);
						} else {
							if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
								mMainActivity.overlayView.setAlpha(0.5f);
							} else {
								mMainActivity.overlayView.setAlpha(percent);
							}
						}
						if (CustomPagerAdapterWidget.stateIndicator != null) {
							CustomPagerAdapterWidget.stateIndicator
									.setImageResource(R.drawable.ic_arrow_scroll);
							CustomPagerAdapterWidget.stateIndicator
									.setVisibility(View.VISIBLE);
						}
						// During the first half of a swipe away from page 0 the slide text stays;
						// only at offset exactly 0 (settled on page 0) are the indicator, widget
						// hint and camera shortcut restored.
						if (position == 0 && positionOffset <= 0.5) {
							shimmerTextView.setVisibility(View.VISIBLE);
							if (positionOffset == 0) {
								mFakeIndicator.setVisibility(View.VISIBLE);
								CustomPagerAdapterWidget.layoutShowWidget
										.setVisibility(View.VISIBLE);
								outWidgetCam
										.setVisibility((PrefsUtils
												.getPrefBooleanData(
														mContext,
														"pref_lock_camera")) ? ImageView.GONE
												: ImageView.VISIBLE);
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
							// Position 1 here means the widget page is showing or being scrolled
							// from, so the overlay stays dark with the arrow indicator.
							if (position == 1) {
								mMainActivity.overlayView.setAlpha(0.5f);
								if (CustomPagerAdapterWidget.stateIndicator != null) {
									CustomPagerAdapterWidget.stateIndicator.setVisibility(View.VISIBLE);
									CustomPagerAdapterWidget.stateIndicator.setImageResource(R.drawable.ic_arrow);
								}
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Listens for local "Msg" broadcasts; destroyItem unregisters this receiver when page 1 is
		// removed.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				onNotice,
				new IntentFilter("Msg"));

		layoutShowWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Test success", "OK");
				widgetPager.setCurrentItem(1);
			}
		});

		outWidgetCam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("CPAN outWidgetCam no pass", "onCLick");
				// Shows the lock view and frees the flash and camera held by the widget adapter;
				// any exception there is swallowed so the camera still launches.
				KMainActivity.showLockView(true);
				try {
					CustomPagerAdapterWidget.turnOffFlash();
					if (CustomPagerAdapterWidget.camera != null) {
						CustomPagerAdapterWidget.camera.release();
					}
				} catch (Exception ex) {
				}
				Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_TYPE_CAMERA);
				// Only one poll runs at a time across the lock screen's adapters.
				CustomPagerAdapterWidget.cancelTimers();
				timeCheckCurrentTask = new Timer();
				// Runs checkActivity on the UI thread every 100 ms, starting after 100 ms, until a
				// camera activity is detected in front.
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
				// Tapping outside the widget area returns the nested pager to the clock page.
				widgetPager.setCurrentItem(0);
			}
		});

		// Saved colors are stored as decimal integer strings; Integer.parseInt throws
		// NumberFormatException for any other text.
		if (PrefsUtils.getPrefStringData(mContext, "pref_time_text_color").equals("null_value")) {
			digitalClock.setTextColor(Color.WHITE);
			clockSuffix.setTextColor(Color.WHITE);
		} else {
			digitalClock.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_time_text_color")));
			clockSuffix.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_time_text_color")));
		}

		if (PrefsUtils.getPrefStringData(mContext, "pref_slide_text_color").equals("null_value")) {
			shimmerTextView.setTextColor(Color.BLACK);
		} else {
			shimmerTextView.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(mContext, "pref_slide_text_color")));
		}

	}

	/**
	 * Builds the PIN pad into the lock_view of the given page; when no PIN is saved it finishes
	 * the activity, though the wiring below still runs.
	 */
	private void showFragmentLock(View view, LayoutInflater inflater) {
		mLockPasswordView = (PasswordViewIos) inflater.inflate(R.layout.view_lock_ios9, null);
		mPasswordListener = new MyOnNumberListener();
		APP_PASSWORD = PrefsUtils.getPrefStringData(mContext,
				"pref_pin_code_ios");
		Log.d("APP_PASSWORD", "loaded");
		if (APP_PASSWORD.equals("null_value")) {
			mContext.finish();
		}
		mLockPasswordView.setListener(mPasswordListener);
		init(view);

		lockView.setGravity(Gravity.CENTER);
		lockView.addView(mLockPasswordView);
	}

	/**
	 * Routes PIN pad events: digits update the dots and trigger a comparison at four digits, back
	 * keys trim and refresh, and OK compares whatever has been entered.
	 */
	private class MyOnNumberListener implements
			PasswordViewIos.OnNumberListener {

		@Override
		public void onStart() {
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onBackButton() {
			updatePassword();
		}

		@Override
		public void onBackButtonLong() {
			updatePassword();
		}

		@Override
		public void onNumberButton(String newPassword) {
			// Each digit gives a 50 ms vibration and relabels the cancel button as delete, since
			// there is now input to remove.
			Utils.vibration(mContext, 50);
			tvCancelUnlock.setText(R.string.btn_delete);

			// For example "12345" is cut to "1234" and written back to the pad so it stays in
			// sync.
			if (newPassword.length() > MAX_PASSWORD_LENGTH) {
				// This prevent that user presses more than 4 digits password.
				newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(newPassword);
			}
			updatePasswordTextView(newPassword);

			// Compares automatically once exactly four digits are entered, without waiting for OK.
			if (newPassword.length() == MAX_PASSWORD_LENGTH) {
				comparePassword(newPassword);
			}
		}

		@Override
		public void onOkButton() {
			// Compares the current input at any length; a shorter input can only match a shorter
			// stored PIN.
			comparePassword(mLockPasswordView.getPassword());
		}

		@Override
		public void onOkButtonLong() {
		}

	}

	/**
	 * Re-reads the pad's current string after a back press, trims it to four digits if needed and
	 * refreshes the dots and text.
	 */
	private void updatePassword() {
		String pwd = mLockPasswordView.getPassword();
		if (pwd.length() >= MAX_PASSWORD_LENGTH) {
			mLockPasswordView.setPassword(pwd.substring(0, MAX_PASSWORD_LENGTH));
		}
		updatePasswordTextView(mLockPasswordView.getPassword());
	}

	private void updatePasswordTextView(String newText) {
		Log.d("Current Pass", "length " + newText.length());
		// Dots reflect the length only; passDisplay shows the digits themselves.
		setDotPassDisplay(newText.length());
		passDisplay.setText(newText);
	}

	/**
	 * On a match the activity finishes; on a mismatch the dot row shakes, the device vibrates for
	 * 150 ms, and the input and dots are cleared.
	 */
	private boolean comparePassword(String currentPass) {
		if (currentPass.equals(APP_PASSWORD)) {
			unlock();
			return true;
		} else {
			Utils.shakeAnimtion(mContext, layoutIndicatorGroup);
			Utils.vibration(mContext, 150);
			// Empty the current string.
			mLockPasswordView.clearPassword();
			clearDotPassDisplay();
			tvCancelUnlock.setText(R.string.btn_cancel);
			return false;
		}
	}

	private void unlock() {
		Log.d("Unlocked", "OK");
		Utils.playSound(mContext);
		// Finishing the activity dismisses the lock screen.
		mContext.finish();
	}

	/**
	 * Binds the PIN page views; must run before any pad callback, since those read dotArr,
	 * passDisplay and tvCancelUnlock.
	 */
	private void init(View view) {
		lockView = (LinearLayout) view.findViewById(R.id.lock_view);
		passDisplay = (TextView) view.findViewById(R.id.pass_display);
		tvEmergency = (TextView) view.findViewById(R.id.tv_emergency);
		tvCancelUnlock = (TextView) view.findViewById(R.id.tv_cancel_unlock);
		layoutIndicatorGroup = (LinearLayout) view
				.findViewById(R.id.layout_indicator_group);

		dot_1 = (ImageView) view.findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) view.findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) view.findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) view.findViewById(R.id.pass_display_indicator_4);

		dotArr = new ImageView[] { dot_1, dot_2, dot_3, dot_4 };

		tvEmergency.setOnClickListener(tvEmergencyOnClick);
		tvCancelUnlock.setOnClickListener(tvCancelUnlockOnClick);
	}

	private void setDotPassDisplay(int currentPassLenght) {
		// Fills the first currentPassLenght dots and empties the rest.
		for (int j = 0; j < dotArr.length; ++j) {
			// For a length of 2, dots 0 and 1 are filled and dots 2 and 3 show open.
			dotArr[j].setBackgroundResource(j < currentPassLenght ? R.drawable.feelpass : R.drawable.open_dot);
		}
	}

	private void clearDotPassDisplay() {
		for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
		}
	}

	private View.OnClickListener tvEmergencyOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the lock view before starting the emergency dialer by its action string so the
			// dialer is not covered.
			Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			KMainActivity.showLockView(false);
			mContext.startActivityForResult(intent, ActivityRequestCode.REQUEST_CODE_TYPE_EMERGENCY);
		}
	};

	private View.OnClickListener tvCancelUnlockOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.d("mLockPasswordView.getPassword()", "cancel pressed");
			// With no input, the button moves the main pager to position 2; with input, it clears
			// it with the same shake and vibration as a wrong PIN.
			if (mLockPasswordView.getPassword().equals("")
					|| mLockPasswordView.getPassword() == null) {
				KMainActivity.kPager.setCurrentItem(2);
			} else {
				mLockPasswordView.clearPassword();
				Utils.shakeAnimtion(mContext, layoutIndicatorGroup);
				Utils.vibration(mContext, 150);
				clearDotPassDisplay();
				updatePassword();
				tvCancelUnlock.setText(R.string.btn_cancel);
			}
		}
	};

	// SHOWNOTICE
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("CustomPagerAdapterNoPass", "onNotice");
			String pack = intent.getStringExtra("package");
			String title = intent.getStringExtra("title");
			String text = intent.getStringExtra("text");
			Bitmap bitmap = (Bitmap) intent.getParcelableExtra("icon");
			if (!CustomPagerAdapterWidget.notificationInfoList.isEmpty()) {
				mMainActivity.overlayView.setAlpha(0.5f);
				mMainActivity.showBlurView();
			}
		}
	};

	/**
	 * Queries by GPS in Celsius with icon download, reporting to this adapter; gotWeatherInfo
	 * converts to Fahrenheit if the preference asks for it.
	 */
	private void searchByGPS() {
		Log.d("searchByGPS", "searchByGPS");
		mYahooWeather.setNeedDownloadIcons(true);
		mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
		mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
		mYahooWeather.queryYahooWeatherByGPS(
				mContext.getApplicationContext(), this);
	}

	/**
	 * No UI change on failure, so the last saved weather stays on screen.
	 */
	@Override
	public void onFailConnection(Exception e) {
	}

	@Override
	public void onFailParsing(Exception e) {
	}

	@Override
	public void onFailFindLocation(Exception e) {
		Log.d("onFailFindLocation", "onFailFindLocation");
		e.printStackTrace();
	}

	@Override
	public void gotWeatherInfo(WeatherInfo weatherInfo) {
		int tempInCelcius = 0;
		int realTemp = 0;
		String degree = null;
		try {
			tempInCelcius = weatherInfo.getCurrentTemp();
		} catch (Exception e) {
		}
		try {
			// Celsius is the default when the scale is unset or "temp_cel"; any other value uses
			// turnCtoF, and an exception here also falls back to Celsius.
			if (PrefsUtils.getPrefStringData(mContext, "pref_temperature_scale").equals("null_value")
					|| PrefsUtils.getPrefStringData(mContext, "pref_temperature_scale").equals("temp_cel")) {
				degree = "\u2103";
				realTemp = tempInCelcius;
			} else {
				degree = "\u2109";
				realTemp = YahooWeather.turnCtoF(tempInCelcius);
			}
		} catch (Exception e) {
			degree = "\u2103";
			realTemp = tempInCelcius;
		}
		try {
			String location = weatherInfo.getAddress().getAddressLine(0) + ", "
					+ weatherInfo.getAddress().getAdminArea() + ", "
					+ weatherInfo.getAddress().getCountryName();
			String weatherState = realTemp + degree + ":" + weatherInfo.getCurrentText();
			tvWeatherInfoLocation.setVisibility(View.VISIBLE);
			tvWeatherInfo.setVisibility(View.VISIBLE);
			imageWeatherState.setVisibility(View.VISIBLE);
			imageWeatherState.setImageBitmap(weatherInfo.getCurrentConditionIcon());

			tvWeatherInfoLocation.setText(location);
			tvWeatherInfo.setText(weatherState);
			saveLastWeatherUpdate(location, weatherState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saved values are what showMainFragment shows the next time page 1 is built.
	 */
	private void saveLastWeatherUpdate(String location, String weatherState) {
		PrefsUtils.setPrefStringData(mContext, "pref_last_weather_location", location);
		PrefsUtils.setPrefStringData(mContext, "pref_last_weather_state", weatherState);
	}

	private void setDate() {
		tvDate.setText(Utils.getDate());
	}

	private void checkActivity() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.
		int sizeStack = am.getRunningTasks(2).size();
		// A foreground class name containing "camera" hides the lock view and cancels the poll
		// timers of all three adapters; one containing "launcher" shows the lock view again.
		if (am.getRunningTasks(2).get(0).topActivity.getClassName()
				.toLowerCase().contains("camera")) {
			KMainActivity.showLockView(false);
			try {
				timeCheckCurrentTask.cancel();
				CustomPagerAdapter.timeCheckCurrentTask.cancel();
				CustomPagerAdapterWidget.timeCheckCurrentTask.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (am.getRunningTasks(2).get(0).topActivity.getClassName()
				.toLowerCase().contains("launcher")) {
			KMainActivity.showLockView(true);
		}
		// Logs the top activity of up to two running tasks.
		for (int i = 0; i < sizeStack; i++) {
			ComponentName cn = am.getRunningTasks(2).get(i).topActivity;
			Log.d(i + "", cn.getClassName());
		}
	}

	/**
	 * Same setup as searchByGPS, but the query uses a place name instead of the device location.
	 */
	private void searchByPlaceName(String location) {
		mYahooWeather.setNeedDownloadIcons(true);
		mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
		mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.PLACE_NAME);
		mYahooWeather
				.queryYahooWeatherByPlaceName(mContext, location, this);
	}

	public void getWeather() {
		// Posting defers the query until after showMainFragment returns; the YahooWeather instance
		// is fetched inside the runnable, and errors from searchByGPS are only printed.
		new Handler().post(new Runnable() {
			@Override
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
}
