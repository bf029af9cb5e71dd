/*
 * Robolectric tests of the lock screens as a user meets them: the overlay window KMainActivity
 * adds and its pages, the passcode keypad, clock, slide text and weather, the fill-number and
 * pattern locks, and the blurred test screen. Each test stores preferences with pref and then
 * opens an activity with start, which also drains the main looper. The helpers type, dotRes,
 * overlays, overlay and dialerOnTop press keys, read the first indicator dot, list the windows
 * added through the shadow window manager, and fake the emergency dialer as the top task. Static
 * state that tests would otherwise share, namely the notification list and the polling timers, is
 * reset in setUp and stopTimers.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gartevia.screenlock.activity.FillNumberUnlockActivity;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.activity.PatternUnlockActivity;
import com.gartevia.screenlock.adapter.CustomPagerAdapter;
import com.gartevia.screenlock.adapter.CustomPagerAdapterNoPass;
import com.gartevia.screenlock.adapter.CustomPagerAdapterWidget;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.fragment.LockFragment;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.PasswordViewIos;
import com.gartevia.screenlock.view.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * The Robolectric application context, used for preferences, resources and the system-service
	 * shadows.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The list is static, so entries left by one test would otherwise appear in the next.
		CustomPagerAdapterWidget.notificationInfoList.clear();
	}

	@After
	public void stopTimers() {
		// These polling timers live in static fields, so a timer started by one test keeps running
		// into the next unless it is cancelled here. A null field means that screen never started
		// polling.
		for (Timer t : new Timer[] { CustomPagerAdapter.timeCheckCurrentTask, CustomPagerAdapterNoPass.timeCheckCurrentTask,
				CustomPagerAdapterWidget.timeCheckCurrentTask, FillNumberUnlockActivity.timeCheckCurrentTask })
			if (t != null) t.cancel();
	}

	// The no-passcode lock is an overlay window; swiping to page 0 unlocks and opens the chosen app.
	@Test
	public void noPasscodeSwipeUnlocksAndOpensChosenApp() throws Exception {
		// A fake mail app with a MAIN/LAUNCHER filter, so the launch intent for its package
		// resolves to the Inbox component checked at the end.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(mail);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(mail, launcher);
		// Setup adds wrapperView to the window manager and opens the pager on page 1.
		KMainActivity a = start(KMainActivity.class).get();
		assertTrue(overlays().contains(KMainActivity.wrapperView));
		assertEquals(1, KMainActivity.kPager.getCurrentItem());
		// The package given here is the one that is launched once the pager reaches page 0.
		a.showPageLock("com.example.mail");
		KMainActivity.kPager.setCurrentItem(0);
		// The page change is acted on through posted work, so the looper is drained before the
		// checks.
		idle();
		assertTrue(a.isFinishing());
		assertFalse(overlays().contains(KMainActivity.wrapperView));
		assertEquals(mail, shadowOf(a).getNextStartedActivity().getComponent());
	}

	// Passcode keypad: back key empties the dots, delete/cancel, wrong code shakes, vibrates and clears, emergency, right code unlocks with sound.
	@Test
	public void passcodeKeypad() {
		// With a passcode stored under the iOS key, the keypad page is used. The sound and
		// vibration flags are checked further down.
		pref("pref_pin_code_ios", "1234");
		pref("pref_lock_sound", true);
		pref("pref_lock_vibration", true);
		ArrayList<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Gives the unlock sound resource a 300 ms duration so the shadow player can play it to
		// the end. The create listener collects every player the app makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound_2),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		KMainActivity a = start(KMainActivity.class).get();
		View lock = KMainActivity.wrapperView;
		TextView cancel = lock.findViewById(R.id.tv_cancel_unlock);
		// Each key shows its digit, then a newline, then its letters.
		assertEquals("2\nABC", text(lock, R.id.numlock_b2));
		assertEquals("9\nWXYZ", text(lock, R.id.numlock_b9));
		// Two digits followed by the back key should leave the first dot open, which means the
		// entry was emptied.
		type(lock, "12");
		lock.findViewById(R.id.numlock_bLeft).performClick();
		assertEquals(R.drawable.open_dot, dotRes(lock));
		// With one digit entered the label reads delete. Clicking it removes the digit and the
		// label goes back to cancel, and a second click on cancel moves the pager to page 2.
		type(lock, "1");
		assertEquals(app.getString(R.string.btn_delete), cancel.getText().toString());
		cancel.performClick();
		assertEquals(app.getString(R.string.btn_cancel), cancel.getText().toString());
		cancel.performClick();
		assertEquals(2, KMainActivity.kPager.getCurrentItem());
		// "234" fills three dots and "1" completes 2341, which does not match 1234. That gives a
		// shake animation on the indicator group, 150 ms of vibration and open dots again.
		type(lock, "234");
		assertFalse(a.isFinishing());
		type(lock, "1");
		assertNotNull(lock.findViewById(R.id.layout_indicator_group).getAnimation());
		assertEquals(150, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(R.drawable.open_dot, dotRes(lock));
		// Here the lock hides only after polling notices the faked dialer, so the loop waits up to
		// about 2 s (200 × 10 ms). The canceled dialer result then shows the lock again.
		dialerOnTop();
		lock.findViewById(R.id.tv_emergency).performClick();
		ShadowActivity.IntentForResult dial = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.intent.getAction());
		assertEquals(203, dial.requestCode);
		for (int i = 0; i < 200 && lock.getVisibility() == View.VISIBLE; i++) pause();
		assertEquals(View.GONE, lock.getVisibility());
		shadowOf(a).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, lock.getVisibility());
		// Wrong codes played no sound. The right code finishes the activity and starts one player,
		// which reaches END after the looper advances by the registered 300 ms.
		assertTrue(sounds.isEmpty());
		type(lock, "1234");
		assertTrue(a.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
	}

	// The keypad built in code works before a listener is set and measures its keys.
	@Test
	public void keypadBuiltInCode() {
		// Built from a context alone, with no listener attached. The click and the long-click on
		// the right key must both go through, and "1" must remain as the password.
		PasswordViewIos keypad = new PasswordViewIos(app);
		keypad.findViewById(R.id.numlock_b1).performClick();
		keypad.findViewById(R.id.numlock_bRight).performLongClick();
		assertEquals("1", keypad.getPassword());
		// An exact 480×640 measure and layout give the keys a size, so the finger distance comes
		// out positive.
		keypad.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		keypad.layout(0, 0, 480, 640);
		assertTrue(keypad.getFingerDistance() > 0);
	}

	// On the PIN page fragment the back key empties the dots it had filled.
	@Test
	public void lockFragmentBackKeyEmptiesDots() {
		pref("pref_pin_code_ios", "1234");
		// A plain FragmentActivity hosts the PIN page (LockFragment page 1) without
		// KMainActivity's overlay. commitNow attaches it synchronously, so its keys can be found
		// straight away.
		FragmentActivity a = start(FragmentActivity.class).get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LockFragment.newInstance(1)).commitNow();
		View lock = a.findViewById(android.R.id.content);
		// Three of the four digits, then the back key.
		type(lock, "123");
		lock.findViewById(R.id.numlock_bLeft).performClick();
		assertEquals(R.drawable.open_dot, dotRes(lock));
	}

	// 12 h splits AM/PM into clock_suffix (no-passcode page), 24 h has none (passcode page); defaults.
	@Test
	public void clockFormatsAndPageDefaults() {
		// In 12 h format the hour is 1–12 with no leading zero, and the suffix is a space followed
		// by AM or PM. The rest are defaults: the built-in slide text, a white clock, black slide
		// text and a visible camera widget.
		pref("pref_time_format", "format_12");
		ActivityController<KMainActivity> c = start(KMainActivity.class);
		View page = KMainActivity.wrapperView;
		assertTrue(text(page, R.id.digital_clock).matches("(1[0-2]|[1-9]):[0-5]\\d"));
		assertTrue(text(page, R.id.clock_suffix).matches(" (AM|PM)"));
		assertEquals(app.getString(R.string.slide_to_unlock), text(page, R.id.m_shimmer_tv));
		assertEquals(Color.WHITE, ((TextView) page.findViewById(R.id.digital_clock)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.m_shimmer_tv)).getCurrentTextColor());
		assertEquals(View.VISIBLE, page.findViewById(R.id.out_widget_camera).getVisibility());
		// With the dialer faked on top, a camera click starts a polling timer. A second click
		// replaces it and cancels the first one, and java.util.Timer throws IllegalStateException
		// when asked to schedule after it has been cancelled.
		dialerOnTop();
		page.findViewById(R.id.out_widget_camera).performClick();
		Timer firstPoll = CustomPagerAdapterNoPass.timeCheckCurrentTask;
		page.findViewById(R.id.out_widget_camera).performClick();
		assertThrows(IllegalStateException.class, () -> firstPoll.schedule(new TimerTask() {
			public void run() {}
		}, 0));
		// The first activity is destroyed before the passcode page is opened in 24 h format. There
		// the hour is 00–23 and the suffix is empty.
		c.destroy();
		pref("pref_time_format", "format_24");
		pref("pref_pin_code_ios", "1234");
		start(KMainActivity.class);
		page = KMainActivity.wrapperView;
		assertTrue(text(page, R.id.digital_clock).matches("([01]\\d|2[0-3]):[0-5]\\d"));
		assertEquals("", text(page, R.id.clock_suffix));
	}

	// Stored slide text, colours and camera setting; date; cached weather kept when there is no location.
	@Test
	public void mainPageFollowsSettingsAndKeepsCachedWeather() {
		// Colours are stored as the decimal string of the int colour. The time colour is checked
		// on clock_suffix. With the camera preference set to true, the camera widget is GONE.
		pref("pref_text_slide", "Hello");
		pref("pref_time_text_color", String.valueOf(Color.RED));
		pref("pref_slide_text_color", String.valueOf(Color.BLUE));
		pref("pref_lock_camera", true);
		pref("pref_enable_weather", true);
		// No device location is set, so the cached location and weather must appear exactly as
		// stored.
		pref("pref_last_weather_location", "Paris, Ile-de-France, France");
		pref("pref_last_weather_state", "9℃:Rain");
		start(KMainActivity.class);
		View page = KMainActivity.wrapperView;
		assertEquals("Hello", text(page, R.id.m_shimmer_tv));
		assertEquals(Color.RED, ((TextView) page.findViewById(R.id.clock_suffix)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) page.findViewById(R.id.m_shimmer_tv)).getCurrentTextColor());
		assertEquals(View.GONE, page.findViewById(R.id.out_widget_camera).getVisibility());
		assertEquals(Utils.getDate(), text(page, R.id.tv_time_date));
		assertEquals("Paris, Ile-de-France, France", text(page, R.id.tv_weather_info_location));
		assertEquals("9℃:Rain", text(page, R.id.tv_weather_info));
	}

	// Fresh weather for the device location, in Celsius (no-passcode page), then Fahrenheit (passcode page).
	@Test
	public void freshWeatherInChosenScale() {
		pref("pref_enable_weather", true);
		// Mountain View coordinates. awaitWeather polls until the text contains "Cloudy".
		locateDevice(37.39, -122.08);
		ActivityController<KMainActivity> c = start(KMainActivity.class);
		assertEquals("21℃:Cloudy", awaitWeather());
		assertEquals("Mountain View, California, United States", text(KMainActivity.wrapperView, R.id.tv_weather_info_location));
		// The fetched text is also stored as the cache that the previous test reads back.
		assertEquals("21℃:Cloudy", PrefsUtils.getPrefStringData(app, "pref_last_weather_state"));
		c.destroy();
		// Fahrenheit is shown rounded: 21 × 9 / 5 + 32 = 69.8, which is shown as 70℉.
		pref("pref_temperature_scale", "temp_fah");
		pref("pref_pin_code_ios", "1234");
		start(KMainActivity.class);
		assertEquals("70℉:Cloudy", awaitWeather());
	}

	// Fill-number lock: emergency hides the lock until back, wrong code shakes and clears, clear button, right code unlocks.
	@Test
	public void fillNumberLock() {
		pref("pref_pin_code_fill_number", "1234");
		FillNumberUnlockActivity a = start(FillNumberUnlockActivity.class).get();
		// The fill-number lock is found as the overlay window that contains clear_pass.
		View lock = overlay(R.id.clear_pass);
		dialerOnTop();
		lock.findViewById(R.id.tv_emergency).performClick();
		ShadowActivity.IntentForResult dial = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.intent.getAction());
		assertEquals(203, dial.requestCode);
		// Unlike the keypad page, this lock is GONE as soon as the emergency button is clicked,
		// with no polling wait.
		assertEquals(View.GONE, lock.getVisibility());
		shadowOf(a).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, lock.getVisibility());
		// 9999 is wrong, so the indicator shakes and the dots clear. After "12", clear_pass
		// empties them too, and only 1234 finishes the activity and removes the overlay.
		type(lock, "9999");
		assertNotNull(lock.findViewById(R.id.layout_indicator_group).getAnimation());
		assertEquals(R.drawable.open_dot, dotRes(lock));
		type(lock, "12");
		lock.findViewById(R.id.clear_pass).performClick();
		assertEquals(R.drawable.open_dot, dotRes(lock));
		assertFalse(a.isFinishing());
		type(lock, "1234");
		assertTrue(a.isFinishing());
		assertFalse(overlays().contains(lock));
	}

	// Pattern lock: a wrong pattern shows the hint and clears, the saved one unlocks.
	@Test
	public void patternLock() {
		// A pattern is stored as node indices joined by dashes.
		pref("pref_pin_code_pattern", "0-1-2-5-8");
		PatternUnlockActivity a = start(PatternUnlockActivity.class).get();
		View lock = overlay(R.id.patternView);
		PatternView pattern = lock.findViewById(R.id.patternView);
		// The view must be laid out so that the drawn gesture lands on its nodes.
		assertTrue(pattern.getWidth() > 0);
		// A wrong pattern shows the mismatch hint and empties the pattern string.
		PasscodeSetupTest.draw(pattern, "0-3-6");
		assertEquals(app.getString(R.string.unlock_pattern_hint_not_match), text(lock, R.id.tv_pattern_state));
		assertEquals("", pattern.getPatternString());
		assertFalse(a.isFinishing());
		PasscodeSetupTest.draw(pattern, "0-1-2-5-8");
		assertTrue(a.isFinishing());
	}

	// TestMainActivity's BlurringView gets a blurred bitmap background once laid out.
	@Test
	public void testScreenBlurringView() {
		TestMainActivity a = start(TestMainActivity.class).get();
		View blur = a.findViewById(R.id.blur_view);
		// Once laid out, the background must be a bitmap with a real width.
		assertTrue(blur.getBackground() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) blur.getBackground()).getBitmap().getWidth() > 0);
	}

	private <T extends Activity> ActivityController<T> start(Class<T> cls) {
		// setup moves the activity through create, start, resume and visible. idle then runs the
		// work it posted, such as adding the overlay.
		ActivityController<T> c = Robolectric.buildActivity(cls).setup();
		idle();
		return c;
	}

	private void pref(String key, Object value) {
		// Booleans use the boolean setter. Any other value is cast to String, so any other type
		// throws ClassCastException.
		if (value instanceof Boolean) PrefsUtils.setPrefBooleanData(app, key, (Boolean) value);
		else PrefsUtils.setPrefStringData(app, key, (String) value);
	}

	private static void idle() {
		// Runs all main-looper work that is due now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause() {
		// Real time passes so that background threads such as the timers can post work, which idle
		// then runs.
		try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		idle();
	}

	private String awaitWeather() {
		// Waits for at most 200 rounds (about 2 s). The text is returned even when the wait times
		// out, so a failed assertion shows what was actually displayed.
		for (int i = 0; i < 200 && !text(KMainActivity.wrapperView, R.id.tv_weather_info).contains("Cloudy"); i++) pause();
		return text(KMainActivity.wrapperView, R.id.tv_weather_info);
	}

	/** Makes (latitude, longitude) the device's last known GPS location. */
	static void locateDevice(double latitude, double longitude) {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Enabling the provider and setting a fix stamped with the current time is all the setup.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View lock, String digits) {
		// Indexed by digit: '7' - '0' = 7 selects numlock_b7. Only characters 0–9 are valid.
		int[] ids = { R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3, R.id.numlock_b4,
				R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9 };
		// Runs earlier posted work first, so the keys are handled in a settled state.
		idle();
		for (char d : digits.toCharArray()) lock.findViewById(ids[d - '0']).performClick();
		// Just the posted key callbacks, no frames yet: a shake animation is still on its view.
		for (int i = 0; i < digits.length(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private static int dotRes(View lock) {
		// The resource of the first dot's background. open_dot means the entry is empty.
		return shadowOf(lock.findViewById(R.id.pass_display_indicator_1).getBackground()).getCreatedFromResId();
	}

	private static java.util.List<View> overlays() {
		// Every view added through the window manager during the test.
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static View overlay(int id) {
		// The first overlay whose tree contains id, or null if there is none.
		for (View v : overlays()) if (v.findViewById(id) != null) return v;
		return null;
	}

	// The lock screens poll the top task while the emergency dialer is open.
	private void dialerOnTop() {
		// Makes the emergency dialer the only running task, with it as the top activity.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
	}
}
