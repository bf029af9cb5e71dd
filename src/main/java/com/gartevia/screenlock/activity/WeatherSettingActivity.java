/*
 * Settings screen for two weather preferences kept through PrefsUtils: the temperature scale under
 * "pref_temperature_scale" and the on/off flag under "pref_enable_weather". onCreate finds the
 * views, attaches the two row click listeners, copies the stored values into the label and toggle
 * with loadViewState, then may show a banner ad. The scale row opens a dialog whose radio choice
 * writes the preference, updates the label and closes the dialog. The enable row and the toggle
 * itself both write the flag. The ad view is only assigned when callAds runs, so the lifecycle
 * methods check it for null before forwarding pause, resume and destroy.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.utils.PrefsUtils;

public class WeatherSettingActivity extends Activity {
	LinearLayout enableWeather;
	LinearLayout weatherScale;
	TextView currentWeatherScale;
	ToggleButton toggleEnableWeather;
	AdView adView;

	/**
	 * Change weather scale
	 */
	private View.OnClickListener weatherScaleOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(WeatherSettingActivity.this);
			dialog.setContentView(R.layout.dialog_weather_scale_choose);
			dialog.setTitle(R.string.dialog_weather_temperature_scale);
			final Button dialogButton = (Button) dialog
					.findViewById(R.id.btn_cancel_dialog);
			final RadioGroup radioGroup = (RadioGroup) dialog
					.findViewById(R.id.radio_group_weather_scale);
			RadioButton radioC = (RadioButton) dialog
					.findViewById(R.id.radio_cel);
			RadioButton radioF = (RadioButton) dialog
					.findViewById(R.id.radio_fah);
			// The stored value "null_value" is treated the same as "temp_cel", so any other value,
			// such as "temp_fah", preselects Fahrenheit.
			if (PrefsUtils
					.getPrefStringData(WeatherSettingActivity.this,
							"pref_temperature_scale")
					.equals("null_value")
					|| PrefsUtils
							.getPrefStringData(WeatherSettingActivity.this,
									"pref_temperature_scale")
							.equals("temp_cel")) {
				radioGroup.check(R.id.radio_cel);
			} else {
				radioGroup.check(R.id.radio_fah);
			}
			// The listener is attached only after the initial check() call, so preselecting the
			// stored scale neither writes the preference nor dismisses the dialog.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Any checked id other than radio_cel is handled as Fahrenheit.
							if (checkedId == R.id.radio_cel) {
								currentWeatherScale
										.setText(R.string.degrees_celcius);
								PrefsUtils
										.setPrefStringData(
												WeatherSettingActivity.this,
												"pref_temperature_scale",
												"temp_cel");
								dialog.dismiss();
							} else {
								currentWeatherScale
										.setText(R.string.degrees_fahrenheit);
								PrefsUtils
										.setPrefStringData(
												WeatherSettingActivity.this,
												"pref_temperature_scale",
												"temp_fah");
								dialog.dismiss();
							}
						}
					});

			// Cancel only closes the dialog; the preference is written only when the radio
			// selection changes.
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	};

	/**
	 * Flips the stored flag and the toggle to match. setChecked also fires
	 * toggleEnableWeatherOnCheckedChange once loadViewState has attached it, and that listener
	 * writes the same value again.
	 */
	private View.OnClickListener enableWeatherOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("check 2",
					new StringBuilder().append(
							PrefsUtils	.getPrefBooleanData(WeatherSettingActivity.this, "pref_enable_weather")).toString());
			if (PrefsUtils.getPrefBooleanData(WeatherSettingActivity.this,
					"pref_enable_weather")) {
				toggleEnableWeather.setChecked(false);
                PrefsUtils.setPrefBooleanData(WeatherSettingActivity.this, "pref_enable_weather", false);
			} else {
				toggleEnableWeather.setChecked(true);
                PrefsUtils.setPrefBooleanData(WeatherSettingActivity.this, "pref_enable_weather", true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_DISMISS_KEYGUARD lets this screen be shown over the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_setting);
		// get UI elements
		enableWeather = (LinearLayout) findViewById(R.id.enable_weather);
		weatherScale = (LinearLayout) findViewById(R.id.weather_scale);
		currentWeatherScale = (TextView) findViewById(R.id.weather_current_scale);
		toggleEnableWeather = (ToggleButton) findViewById(R.id.toggle_enable_weather);
		// add Event
		weatherScale.setOnClickListener(weatherScaleOnClick);
		enableWeather.setOnClickListener(enableWeatherOnClick);
		// initial view state
		loadViewState();

		// An exception from the ad check is caught and printed, so the settings screen still opens
		// without an ad.
		try {
			checkShowAds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	// Called before the activity is destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();
		// adView stays null unless callAds ran.
		if (adView != null)
			adView.destroy();
	}

	/**
	 * initial view state
	 */
	private void loadViewState() {
		// set current temperature scale
		if (PrefsUtils.getPrefStringData(this,
				"pref_temperature_scale").equals(
				"null_value")
				|| PrefsUtils
						.getPrefStringData(this,
								"pref_temperature_scale")
						.equals("temp_cel")) {
			currentWeatherScale.setText(R.string.degrees_celcius);

		} else {
			currentWeatherScale.setText(R.string.degrees_fahrenheit);
		}
		// set enable weather toggle button
		if (PrefsUtils.getPrefBooleanData(this,
				"pref_enable_weather")) {
			// The listener is removed while the stored state is applied, so restoring the toggle
			// does not trigger a preference write, and it is reattached afterwards for user
			// changes.
			toggleEnableWeather
					.setOnCheckedChangeListener(null);
			toggleEnableWeather.setChecked(true);
			toggleEnableWeather
					.setOnCheckedChangeListener(toggleEnableWeatherOnCheckedChange);

		} else {
			toggleEnableWeather
					.setOnCheckedChangeListener(null);
			toggleEnableWeather.setChecked(false);
			toggleEnableWeather
					.setOnCheckedChangeListener(toggleEnableWeatherOnCheckedChange);
		}
	}

	private CompoundButton.OnCheckedChangeListener toggleEnableWeatherOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
                PrefsUtils.setPrefBooleanData(WeatherSettingActivity.this, "pref_enable_weather", true);
			} else {
                PrefsUtils.setPrefBooleanData(WeatherSettingActivity.this, "pref_enable_weather", false);
			}
		}
	};

	/**
	 * Small screen layouts never get an ad. For every other size, AppSelfLib.isEnableBannerAds
	 * decides from the given key, start string and count whether callAds runs.
	 */
	private void checkShowAds() {
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			break;
		default:
			String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PASCODE_APPEAR";
			String dtStart = "2015-10-03T09:27:37Z";
			int showAfterCount = 0;

			if (AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR,
					dtStart, showAfterCount)) {
				callAds();
			}
			break;
		}
	}

	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// When the user leaves the app through the ad, the view is destroyed and hidden.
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
}
