/*
 * Exercises the settings screen under Robolectric: the defaults it writes on first run, how its
 * rows and toggles mirror and change stored preferences, which rows show for each lock type, its
 * dialogs, and the intents its rows start. Each test builds SettingActivity, clicks a view,
 * flushes the main looper and then reads back the preferences file, a view's state, the latest
 * dialog or the next started activity. Where a test changes preferences or secure settings behind
 * the screen's back, it pauses and resumes the activity so the rows reload from storage before
 * they are checked.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevia.screenlock.activity.FillNumberUnlockActivity;
import com.gartevia.screenlock.activity.IOsSetPINActivity;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.activity.PatternUnlockActivity;
import com.gartevia.screenlock.activity.SettingActivity;
import com.gartevia.screenlock.service.KService;
import com.gartevia.screenlock.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the screen writes, opened privately, so tests can preset values and
	 * read back what a click stored.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("tohPref", Context.MODE_PRIVATE);
	/**
	 * Every settings toggle; all are unchecked on first run and all become checked once the stored
	 * state enables each one.
	 */
	private static final int[] TOGGLES = {R.id.toggle_enable_lock, R.id.toggle_set_pin, R.id.toggle_show_notification,
			R.id.toggle_lock_camera, R.id.toggle_lock_sound, R.id.toggle_lock_vibration};
	/**
	 * Rows the screen shows only for the iOS lock type and hides for fill-number and pattern.
	 */
	private static final int[] IOS_ROWS = {R.id.setting_set_pin, R.id.setting_weather_setting, R.id.setting_text_slide,
			R.id.setting_show_notification, R.id.setting_lock_camera};

	/**
	 * Clicks, flushes posted work, then polls the application's next started activity: null when
	 * the click started nothing, and each intent is returned once, so a later call sees only later
	 * starts.
	 */
	private Intent click(SettingActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean checked(SettingActivity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	// First run defaults, KService, location hint, rows show (and refresh to) stored state, privacy, rate, no ads.
	@Test
	public void firstRunShowsDefaultsAndStoredState() {
		// Location off on first run makes the screen show its enable-location hint dialog.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = c.get();
		// A fresh run stores the defaults: weather on, 12-hour format and the iOS lock type.
		assertTrue(prefs.getBoolean("pref_enable_weather", false));
		assertEquals("format_12", prefs.getString("pref_time_format", null));
		assertEquals("lock_type_os_9", prefs.getString("pref_lock_type", null));
		// Creating the screen also starts KService.
		assertEquals(new ComponentName(app, KService.class), shadowOf(app).getNextStartedService().getComponent());
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals(app.getString(R.string.enable_location_hint), shadowOf(hint).getMessage().toString());
		assertEquals(app.getString(R.string.type_ios), text(a.getWindow().getDecorView(), R.id.curent_lock_type));
		assertEquals(app.getString(R.string.format_12h), text(a.getWindow().getDecorView(), R.id.current_time_format));
		for (int id : TOGGLES) assertFalse(checked(a, id));
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

		// Stored state for every toggle: a stored iOS passcode is expected to check the
		// set-passcode toggle, and the listener entry below checks the notification toggle.
		prefs.edit().putBoolean("pref_enable_lock", true).putString("pref_pin_code_ios", "1234")
				.putBoolean("pref_lock_camera", true).putBoolean("pref_lock_sound", true)
				.putBoolean("pref_lock_vibration", true).putString("pref_time_format", "format_24").commit();
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationService.class).flattenToString());
		// Pause and resume reload the rows from the changed storage without recreating the
		// activity.
		c.pause().resume();
		for (int id : TOGGLES) assertTrue(checked(a, id));
		assertEquals(app.getString(R.string.format_24h), text(a.getWindow().getDecorView(), R.id.current_time_format));

		assertNull(click(a, R.id.setting_privacy)); // nothing resolves the link yet
		// Once a browser activity with an http/https VIEW filter is registered, the same privacy
		// click resolves and its intent is recorded.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		Intent link = click(a, R.id.setting_privacy);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getData().getScheme().startsWith("http"));
		Intent rate = click(a, R.id.setting_rate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.gartevia.screenlock"), rate.getData());
		// Ads stay hidden after the clicks as well.
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
	}

	// Enable lock row and toggle store pref_enable_lock; iOS without passcode opens passcode setup.
	@Test
	public void enableLockOpensPasscodeSetupWhenNoPasscode() {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		// With no iOS passcode stored, enabling the lock also opens passcode setup with the
		// new_pin action; disabling it opens nothing.
		Intent setup = click(a, R.id.setting_enable_lock);
		assertTrue(prefs.getBoolean("pref_enable_lock", false));
		assertTrue(checked(a, R.id.toggle_enable_lock));
		assertEquals(new ComponentName(app, IOsSetPINActivity.class), setup.getComponent());
		assertEquals("new_pin", setup.getStringExtra("action"));
		assertNull(click(a, R.id.setting_enable_lock));
		assertFalse(prefs.getBoolean("pref_enable_lock", true));
		assertFalse(checked(a, R.id.toggle_enable_lock));
		prefs.edit().putString("pref_pin_code_ios", "1234").commit();
		assertNull(click(a, R.id.toggle_enable_lock)); // a passcode exists: stored, nothing opened
		assertTrue(prefs.getBoolean("pref_enable_lock", false));
	}

	// The preview row opens the lock screen of the stored type.
	@Test
	public void previewOpensLockScreenOfStoredType() {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		// types[i] is expected to open screens[i]; the preference changes between clicks without a
		// resume.
		String[] types = {"lock_type_os_9", "lock_type_fill_number", "lock_type_pattern"};
		Class<?>[] screens = {KMainActivity.class, FillNumberUnlockActivity.class, PatternUnlockActivity.class};
		for (int i = 0; i < types.length; i++) {
			prefs.edit().putString("pref_lock_type", types[i]).commit();
			assertEquals(screens[i].getName(), click(a, R.id.setting_preview).getComponent().getClassName());
		}
	}

	// Rule (loadViewState): rows shown per lock type, and the type label.
	@Test
	public void rowsFollowLockType() {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity a = c.get();
		for (int id : IOS_ROWS) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		String[] types = {"lock_type_fill_number", "lock_type_pattern"};
		int[] labels = {R.string.type_fill_number, R.string.type_pattern};
		for (int i = 0; i < types.length; i++) {
			prefs.edit().putString("pref_lock_type", types[i]).commit();
			// Each type change is picked up on resume; both non-iOS types hide all the iOS rows
			// and relabel the type row.
			c.pause().resume();
			for (int id : IOS_ROWS) assertEquals(View.GONE, a.findViewById(id).getVisibility());
			assertEquals(app.getString(labels[i]), text(a.getWindow().getDecorView(), R.id.curent_lock_type));
		}
	}

	// Time format, text colours (touch picks, OK stores, Default resets) and slide text dialogs.
	@Test
	public void settingDialogsStoreChoices() {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		// Picking the 24-hour radio stores format_24, updates the row label and closes the dialog
		// in one click.
		click(a, R.id.setting_date_format);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.radio_24).performClick();
		assertEquals("format_24", prefs.getString("pref_time_format", null));
		assertEquals(app.getString(R.string.format_24h), text(a.getWindow().getDecorView(), R.id.current_time_format));
		assertFalse(d.isShowing());

		click(a, R.id.setting_text_color);
		d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		// The dialog's decor view is measured at exactly 900 pixels wide and at most 1600 high and
		// then laid out, giving the pickers the non-zero width touchCell asserts.
		root.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// Cell 2 of the time picker and cell 4 of the slide picker; OK stores each colour as the
		// decimal string of its int value.
		touchCell(d.findViewById(R.id.picker_time_text), 2);
		touchCell(d.findViewById(R.id.picker_slide_text), 4);
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(String.valueOf(Color.parseColor("#56dc28")), prefs.getString("pref_time_text_color", null));
		assertEquals(String.valueOf(Color.parseColor("#ff3d7f")), prefs.getString("pref_slide_text_color", null));
		click(a, R.id.setting_text_color);
		// Default resets both colours to the null_value marker.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_default).performClick();
		assertEquals("null_value", prefs.getString("pref_time_text_color", null));
		assertEquals("null_value", prefs.getString("pref_slide_text_color", null));

		click(a, R.id.setting_text_slide);
		d = ShadowDialog.getLatestDialog();
		EditText slide = d.findViewById(R.id.edt_slide_text);
		// The slide-text field starts with the default slide-to-unlock text, and OK stores
		// whatever it holds.
		assertEquals(app.getString(R.string.slide_to_unlock), slide.getText().toString());
		slide.setText("Swipe me");
		d.findViewById(R.id.btn_ok_dialog).performClick();
		assertEquals("Swipe me", prefs.getString("pref_text_slide", null));
	}

	/**
	 * Taps a picker treated as nine equal cells across its width: cell 2 of a 900-pixel picker is
	 * at x = 900·2.5/9 = 250, vertically centred. Down and up go to the same point at the same
	 * time, so it is a tap, not a drag.
	 */
	private void touchCell(View picker, int cell) {
		assertTrue(picker.getWidth() > 0);
		float x = picker.getWidth() * (cell + 0.5f) / 9;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, picker.getHeight() / 2f, 0));
	}

	// Notification access row (state from the secure setting), camera/sound/vibration rows, share.
	@Test
	public void togglesStoreAndOpenSettings() {
		// A colon-separated listener list with another component first, so the toggle must find
		// the app's entry anywhere in the list.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				"org.other/.L:" + new ComponentName(app, NotificationService.class).flattenToString());
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(checked(a, R.id.toggle_show_notification));
		// The row opens the system notification-listener settings rather than toggling a
		// preference.
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				click(a, R.id.setting_show_notification).getAction());
		String[] keys = {"pref_lock_camera", "pref_lock_sound", "pref_lock_vibration"};
		int[] rows = {R.id.setting_lock_camera, R.id.setting_lock_sound, R.id.setting_lock_vibration};
		int[] toggles = {R.id.toggle_lock_camera, R.id.toggle_lock_sound, R.id.toggle_lock_vibration};
		// keys[i], rows[i] and toggles[i] belong together: the row click stores true and checks
		// the toggle, then a click on the toggle itself stores false.
		for (int i = 0; i < keys.length; i++) {
			click(a, rows[i]);
			assertTrue(keys[i], prefs.getBoolean(keys[i], false));
			assertTrue(checked(a, toggles[i]));
			click(a, toggles[i]);
			assertFalse(keys[i], prefs.getBoolean(keys[i], true));
		}
		Intent chooser = click(a, R.id.setting_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT; its text is the package
		// name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
