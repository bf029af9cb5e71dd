/*
 * Builds the lock screen's main view: a clock with its AM/PM part split off, the date, cached and
 * then live weather, the slide-to-unlock text with a shimmer, a camera shortcut, and a ViewPager
 * of widget pages. Scrolling the pager switches controls here on and off, and also the static
 * views held by WidgetFragment and FakeFragment, so those fragments must have created their views
 * before paging starts. Settings come from PrefsUtils, where the string "null_value" is handled as
 * "nothing stored". A local "Msg" broadcast receiver is registered when the view is created and
 * unregistered when it is destroyed. While registered, it shows the title and text of
 * notifications from the default SMS app.
 */
package com.gartevia.screenlock.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.adapter.BottomPagerAdapter;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.CustomDigitalClock;
import com.gartevia.screenlock.view.Shimmer;
import com.gartevia.screenlock.view.ShimmerTextView;

import java.util.Date;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

public class BottomFragment extends DialogFragment implements
		YahooWeatherInfoListener, YahooWeatherExceptionListener {

	/**
	 * Static so that FakeFragment's click handler can change pages; it holds the pager from the
	 * most recently created view.
	 */
	public static ViewPager pager;

	private TextView tvTime;
	private TextView tvDate;
	private TextView tvWeatherInfo;
	private TextView tvWeatherInfoLocation;

	private TextView tvNotiff1;
	private TextView tvNotiff2;

	private CustomDigitalClock digitalClock;
	private TextView clockSuffix;

	private ImageView outWidgetCam;

	private BottomPagerAdapter kAdapter;

	private PagerSlidingTabStrip tabs;

	private ShimmerTextView shimmerTextView;
	private Shimmer shimmer;
	private ImageView mFakeIndicator;
	private LinearLayout layoutShowWidget;

	/**
	 * One weather client per fragment instance; searchByGPS sets its unit and search mode before
	 * each query.
	 */
	private YahooWeather mYahooWeather = YahooWeather.getInstance(5000, 5000,
			true);

	private LinearLayout transpaLayout;
	private LinearLayout outsideView;

	public static BottomFragment newInstance() {
		BottomFragment f = new BottomFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getDialog() is null when the fragment is embedded rather than shown as a dialog.
		// requestFeature must run before the window's content is set, which is why it happens
		// here, before the layout is returned.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}

		View root = inflater.inflate(R.layout.fragment_main, container, false);
		tvTime = (TextView) root.findViewById(R.id.tv_time);
		tvDate = (TextView) root.findViewById(R.id.tv_time_date);

		tvNotiff1 = (TextView) root.findViewById(R.id.tv_notification1);
		tvNotiff2 = (TextView) root.findViewById(R.id.tv_notification2);

		tvWeatherInfo = (TextView) root.findViewById(R.id.tv_weather_info);
		tvWeatherInfoLocation = (TextView) root
				.findViewById(R.id.tv_weather_info_location);

		digitalClock = (CustomDigitalClock) root
				.findViewById(R.id.digital_clock);
		clockSuffix = (TextView) root.findViewById(R.id.clock_suffix);

		Log.d("PREF_ENABLE_WEATHER 2",
				"" + PrefsUtils.getPrefBooleanData(getActivity(),
						"pref_enable_weather"));

		// The last cached location and state are shown at once, so the fields aren't empty while
		// the GPS weather query runs; gotWeatherInfo replaces them later.
		if (PrefsUtils.getPrefBooleanData(getActivity(),
				"pref_enable_weather")) {

			if (PrefsUtils.getPrefStringData(getActivity(),
					"pref_last_weather_location").equals("null_value")) {
				tvWeatherInfoLocation.setText("");

			} else {
				tvWeatherInfoLocation.setVisibility(View.VISIBLE);
				tvWeatherInfoLocation.setText(PrefsUtils.getPrefStringData(
						getActivity(), "pref_last_weather_location"));
			}

			if (PrefsUtils.getPrefStringData(getActivity(),
					"pref_last_weather_state").equals("null_value")) {
				tvWeatherInfo.setText("");

			} else {
				tvWeatherInfo.setVisibility(View.VISIBLE);
				tvWeatherInfo.setText(PrefsUtils.getPrefStringData(
						getActivity(), "pref_last_weather_state"));
			}
		} else {
			tvWeatherInfoLocation.setVisibility(View.GONE);
			tvWeatherInfo.setVisibility(View.GONE);
		}

		layoutShowWidget = (LinearLayout) root
				.findViewById(R.id.layout_show_widget);
		// This layout's own copy stays hidden; the pager's scroll handler toggles FakeFragment's
		// copy instead.
		layoutShowWidget.setVisibility(View.GONE);

		mFakeIndicator = (ImageView) root.findViewById(R.id.fake_indicator);

		shimmerTextView = ((ShimmerTextView) root.findViewById(R.id.m_shimmer_tv));
		outWidgetCam = (ImageView) root.findViewById(R.id.out_widget_camera);

		// The camera shortcut is hidden when pref_lock_camera is true and shown otherwise; the
		// scroll handler reapplies the same rule when the pager settles back on page 0.
		outWidgetCam
				.setVisibility(PrefsUtils.getPrefBooleanData(getActivity(),
						"pref_lock_camera") ? View.GONE
						: View.VISIBLE);
		outsideView = (LinearLayout) root.findViewById(R.id.outside_view);

		digitalClock.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Move the AM/PM part of the clock text into its own view
				if (s.toString().toLowerCase()
						.endsWith((" AM".toLowerCase()))
						|| s.toString().toLowerCase()
								.endsWith((" PM".toLowerCase()))) {
					// With "10:45 PM" the clock gets "10:45" and the suffix gets " PM", leading
					// space included. Calling setText here fires this watcher again, but the
					// shortened text no longer ends in AM or PM, so the split happens only once
					// per tick.
					digitalClock.setText(s
							.subSequence(0, s.length() - 3).toString()
							.toUpperCase());
					clockSuffix
							.setText(s
									.subSequence(s.length() - 3, s.length())
									.toString().toUpperCase());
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

		// Uses the stored slide text, or the slide_to_unlock string resource when none is stored.
		shimmerTextView.setText(PrefsUtils
				.getPrefStringData(getActivity(), "pref_text_slide")
				.equals("null_value") ? getActivity().getString(
				R.string.slide_to_unlock) : PrefsUtils.getPrefStringData(
				getActivity(), "pref_text_slide"));

		shimmer = new Shimmer();
		shimmer.setDuration(2000);
		shimmer.start(shimmerTextView);

		setDate();
		tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
		// The pager is stored in the static field before any listener is added, so FakeFragment
		// clicks and the click handlers below reach this pager.
		pager = (ViewPager) root.findViewById(R.id.pager_widget);

		kAdapter = new BottomPagerAdapter(getActivity(),
				getChildFragmentManager());
		pager.setAdapter(kAdapter);
		tabs.setViewPager(pager);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 hides WidgetFragment's static indicator; any other page shows the plain
				// arrow. WidgetFragment.stateIndicator must already be assigned when the first
				// page event arrives.
				shimmerTextView.setVisibility(View.VISIBLE);
				if (position == 0) {
					WidgetFragment.stateIndicator.setVisibility(View.GONE);
				} else {
					WidgetFragment.stateIndicator.setVisibility(View.VISIBLE);
					WidgetFragment.stateIndicator.setImageResource(R.drawable.ic_arrow);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Each scroll callback first shows the scroll arrow. At position 0 with offset
				// 0.3, the pager is less than halfway to page 1: the slide text stays and the
				// FakeFragment widget hides. At offset exactly 0 (settled on page 0), the fake
				// indicator, the widget and the camera (per pref) come back. At position 0 with
				// offset 0.7, or at any position of 1 or more, all of them hide; position 1 puts
				// back the plain arrow.
				WidgetFragment.stateIndicator.setImageResource(R.drawable.ic_arrow_scroll);
				WidgetFragment.stateIndicator.setVisibility(View.VISIBLE);

				if (position == 0 && positionOffset <= 0.5) {
					shimmerTextView.setVisibility(View.VISIBLE);
					if (positionOffset == 0) {
						mFakeIndicator.setVisibility(View.VISIBLE);
						FakeFragment.layoutShowWidget.setVisibility(View.VISIBLE);
						outWidgetCam
								.setVisibility(PrefsUtils.getPrefBooleanData(
										getActivity(), "pref_lock_camera") ? View.GONE
										: View.VISIBLE);
					} 
					else {
						FakeFragment.layoutShowWidget.setVisibility(View.GONE);
					}
				} else {
					shimmerTextView.setVisibility(View.GONE);
					mFakeIndicator.setVisibility(View.GONE);
					FakeFragment.layoutShowWidget.setVisibility(View.GONE);

					outWidgetCam.setVisibility(View.GONE);
					if (position == 1) {
						WidgetFragment.stateIndicator.setVisibility(View.VISIBLE);
						WidgetFragment.stateIndicator.setImageResource(R.drawable.ic_arrow);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		setTimeDisplay();
		mYahooWeather.setExceptionListener(this);
		searchByGPS();

		// Paired with the unregister in onDestroyView, so the receiver lives only as long as this
		// view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onNotice, new IntentFilter("Msg"));

		layoutShowWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Test success", "OK");
				pager.setCurrentItem(1);
			}
		});

		outWidgetCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds which activity handles image capture, then starts that activity by
				// component with MAIN/LAUNCHER instead of sending the capture intent. The camera
				// app therefore opens as if launched from the home screen. If nothing resolves,
				// the null ResolveInfo throws and the catch only logs it.
				Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

				try {
					ResolveInfo cameraInfo = getActivity().getPackageManager()
							.resolveActivity(i, 0);

					Intent intent = new Intent();
					intent.setComponent(new ComponentName(
							cameraInfo.activityInfo.packageName,
							cameraInfo.activityInfo.name));
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");

					startActivity(intent);
				} catch (Exception e) {
					Log.d("Camera launcher", "Unable to launch camera: " + e);
				}
			}
		});

		outsideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap outside the widgets returns the pager to its first page.
				pager.setCurrentItem(0);
			}
		});

		// The colors are stored as signed decimal ARGB ints for Integer.parseInt, e.g. "-1" is
		// 0xFFFFFFFF, white; a non-numeric value throws here. When nothing is stored, the clock
		// defaults to white and the slide text to black.
		if (PrefsUtils.getPrefStringData(getActivity(), "pref_time_text_color")
				.equals("null_value")) {
			digitalClock.setTextColor(Color.WHITE);
			clockSuffix.setTextColor(Color.WHITE);
		} else {
			digitalClock.setTextColor(Integer.parseInt(PrefsUtils
					.getPrefStringData(getActivity(), "pref_time_text_color")));
			clockSuffix.setTextColor(Integer.parseInt(PrefsUtils
					.getPrefStringData(getActivity(), "pref_time_text_color")));
		}
		if (PrefsUtils.getPrefStringData(getActivity(),
				"pref_slide_text_color").equals("null_value")) {
			shimmerTextView.setTextColor(Color.BLACK);
		} else {
			shimmerTextView.setTextColor(Integer.parseInt(PrefsUtils
					.getPrefStringData(getActivity(), "pref_slide_text_color")));
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
		super.onDestroyView();
	}

	/**
	 * Calls getTime about once a second until the thread is interrupted. An InterruptedException
	 * during sleep restores the interrupt flag, so the loop condition ends it; any other exception
	 * is swallowed and the loop continues.
	 */
	class CountDownRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					getTime();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Nothing to size when the fragment isn't shown as a dialog.
		if (getDialog() == null) {
			return;
		}

		int width = getDialog().getWindow().getAttributes().width;

		int w_width;
		// Display.getSize exists from HONEYCOMB_MR2 on; older versions use Display.getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			w_width = size.x;

		} else {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			w_width = display.getWidth();
		}

		int padding_in_dp = 24;
		// Converts 24dp to pixels for this screen. At density 3.0 that is 72px, so a 1080px-wide
		// screen gives a 1008px dialog; the window keeps its current height.
		int padding_in_px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding_in_dp,
				getResources().getDisplayMetrics());
		int finalWidth = w_width - padding_in_px;

		int height = getDialog().getWindow().getAttributes().height;
		getDialog().getWindow().setLayout(finalWidth, height);

	}

	public void getTime() {
		// The UI update is posted to the main thread because callers such as CountDownRunner run
		// on a worker thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					Date dt = new Date();
					// Date.getYear counts from 1900 and getMonth from 0, hence the offsets. Fields
					// are not zero-padded, so 9:05:03 shows as "9:5:3".
					int years = dt.getYear() + 1900;
					int months = dt.getMonth() + 1;
					int dayOfMonth = dt.getDate();
					int dayOfWeek = dt.getDay();
					int hours = dt.getHours();
					int minutes = dt.getMinutes();
					int seconds = dt.getSeconds();
					String curTime = hours + ":" + minutes + ":" + seconds;

					tvTime.setText(curTime);
					tvDate.setText(getDayOfWeek(dayOfWeek) + ":" + dayOfMonth
							+ ":" + months + ":" + years);
				} catch (Exception e) {
				}
			}
		});
	}

	private void setTimeDisplay() {

	}

	// day follows Date.getDay(): 0 is Sunday, 1 is Monday
	private String getDayOfWeek(int day) {
		String dayOfWeek = "";
		// Besides Date.getDay's range of 0 to 6, 7 also maps to Sunday; any other value yields the
		// literal "Unknown" rather than a resource string.
		switch (day) {
		case 1:
			dayOfWeek = getActivity().getResources().getString(R.string.monday);
			break;
		case 2:
			dayOfWeek = getActivity().getResources()
					.getString(R.string.tuesday);
			break;
		case 3:
			dayOfWeek = getActivity().getResources().getString(
					R.string.wednesday);
			break;
		case 4:
			dayOfWeek = getActivity().getResources().getString(
					R.string.thursday);
			break;
		case 5:
			dayOfWeek = getActivity().getResources().getString(R.string.friday);
			break;
		case 6:
			dayOfWeek = getActivity().getResources().getString(
					R.string.saturday);
			break;
		case 0:
		case 7:
			dayOfWeek = getActivity().getResources()
					.getString(R.string.sunday);
			break;
		default:
			dayOfWeek = "Unknown";
			break;
		}
		return dayOfWeek;
	}

	@Override
	public void onFailConnection(Exception e) {

	}

	@Override
	public void onFailParsing(Exception e) {

	}

	@Override
	public void onFailFindLocation(Exception e) {

	}

	@Override
	public void gotWeatherInfo(WeatherInfo weatherInfo) {
		String location;
		String weatherState;
		String degreeSymbol = "℃";

		// Reads the same temperature-scale pref that searchByGPS uses to pick the unit, so the
		// symbol matches the unit requested. A missing value or "temp_cel" means Celsius.
		try {
			if (PrefsUtils
					.getPrefStringData(getActivity(),
							"pref_temperature_scale").equals(
							"null_value")
					|| PrefsUtils.getPrefStringData(getActivity(),
							"pref_temperature_scale").equals(
							"temp_cel")) {
				degreeSymbol = "℃";
			} else {
				degreeSymbol = "℉";
			}
		} catch (Exception e) {

		}

		try {
			// Builds location as "address line, admin area, country" and state as temperature,
			// symbol, ":" and text, e.g. "21℃:Cloudy". Any exception, such as a missing address,
			// skips both the display update and the cache write.
			location = weatherInfo.getAddress().getAddressLine(0) + ", "
					+ weatherInfo.getAddress().getAdminArea() + ", "
					+ weatherInfo.getAddress().getCountryName();
			weatherState = weatherInfo.getCurrentTemp() + degreeSymbol + ":"
					+ weatherInfo.getCurrentText();

			tvWeatherInfoLocation.setVisibility(View.VISIBLE);
			tvWeatherInfo.setVisibility(View.VISIBLE);

			tvWeatherInfoLocation.setText(location);
			tvWeatherInfo.setText(weatherState);

			// The cached values are what onCreateView shows first next time.
			saveLastWeatherUpdate(location, weatherState);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void searchByGPS() {

		// Sets the unit from the scale pref before querying: unset or "temp_cel" gives Celsius,
		// any other value gives Fahrenheit, and a failure reading the pref also gives Celsius.
		mYahooWeather.setNeedDownloadIcons(true);

		try {
			if (PrefsUtils
					.getPrefStringData(getActivity(),
							"pref_temperature_scale").equals(
							"null_value")
					|| PrefsUtils.getPrefStringData(getActivity(),
							"pref_temperature_scale").equals(
							"temp_cel")) {
				mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
			} else {
				mYahooWeather.setUnit(YahooWeather.UNIT.FAHRENHEIT);
			}
		} catch (Exception e) {
			mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
		}

		mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
		// The application context is passed so the query isn't tied to the activity.
		mYahooWeather.queryYahooWeatherByGPS(getActivity()
				.getApplicationContext(), this);
	}

	private void setDate() {
		// The date field is filled once from Utils.getDate when the view is built.
		tvDate.setText(Utils.getDate());
	}

	private void saveLastWeatherUpdate(String location, String weatherState) {
		PrefsUtils.setPrefStringData(getActivity(), "pref_last_weather_location", location);
		PrefsUtils.setPrefStringData(getActivity(), "pref_last_weather_state", weatherState);
	}

	/**
	 * Expects "package", "title" and "text" extras. A missing "package" extra makes
	 * pack.equalsIgnoreCase throw. If there is no default SMS app, getDefaultSmsPackage returns
	 * null, the comparison is false, and nothing is shown.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String pack = intent.getStringExtra("package");
			String title = intent.getStringExtra("title");
			String text = intent.getStringExtra("text");

			// Telephony.Sms.getDefaultSmsPackage needs API 19, hence the NewApi suppression on
			// this method.
			String msgPackage = Telephony.Sms.getDefaultSmsPackage(context);

			// Only show notifications coming from the default SMS app
			if (pack.equalsIgnoreCase(msgPackage)) {
				tvNotiff1.setText(title);

				tvNotiff2.setText(text);
			}
		}
	};

	@SuppressLint("NewApi")
	public static void setAlpha(View v, float alpha) {
		// Views have no setAlpha before Honeycomb. A zero-length AlphaAnimation with fillAfter
		// keeps the view drawn at the given alpha instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			final AlphaAnimation animation = new AlphaAnimation(alpha, alpha); // Change
																				// alpha
																				// from
																				// fromAlpha
																				// to
																				// toAlpha

			animation.setDuration(0);

			animation.setFillAfter(true);

			v.startAnimation(animation);
		} else {
			v.setAlpha(alpha);
		}
	}

	private String convertToLowerCase(String time) {
		return time.toLowerCase();
	}

}
