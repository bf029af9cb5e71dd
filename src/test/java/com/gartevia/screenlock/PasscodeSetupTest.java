/*
 * Drives the passcode setup screens of the three lock types the way a user would, then checks the
 * stored preferences and whether the screen finished. Static helpers build activities under
 * Robolectric, press keypad buttons or dispatch touch gestures on the pattern view, and flush the
 * main looper after each click so posted work runs before the next assertion. The first three
 * tests reach each setup screen through SettingActivity and follow the intent it starts.
 * stateMachine opens a screen directly with an action extra and walks new, change and destroy in
 * that order, because the later steps need the code the first one stored.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartevia.screenlock.activity.FillNumberChangePassActivity;
import com.gartevia.screenlock.activity.IOsSetPINActivity;
import com.gartevia.screenlock.activity.PatternChangePassActivity;
import com.gartevia.screenlock.activity.SettingActivity;
import com.gartevia.screenlock.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeSetupTest {
	/**
	 * Button ids indexed by digit, so KEYS[7] is the id of the 7 key; submit relies on this order.
	 */
	private static final int[] KEYS = {R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3,
			R.id.numlock_b4, R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9};

	static Context app() { return RuntimeEnvironment.getApplication(); }
	static String pref(String key) { return PrefsUtils.getPrefStringData(app(), key); }
	/**
	 * Runs every task queued on the main looper, so work that a click posts is done before the
	 * caller checks state.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static void click(View v) { v.performClick(); idle(); }

	/** Starts the intent the given activity started last (as the system would). */
	static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity consumes the recorded intent and returns null when nothing was
		// started, in which case i.getComponent() throws NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name and the same intent is passed in, so
		// extras such as the action reach the new screen's getIntent().
		return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
	}

	static Activity settingsThenRow(String lockType, int row) throws Exception {
		// A null type leaves whatever type is already stored, which on a fresh run is the default
		// the settings screen writes.
		if (lockType != null) PrefsUtils.setPrefStringData(app(), "pref_lock_type", lockType);
		Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s.findViewById(row));
		return follow(s);
	}

	/** Starts a setup screen with the intent SettingActivity sends it. */
	static Activity open(Class<? extends Activity> c, String action) {
		Intent i = new Intent(app(), c).putExtra("action", action);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Draws the "-"-joined pattern cells on a 3x3 PatternView with touch events. */
	static void draw(View v, String code) {
		// The grid is a square of side min(width, height), centred in the view; for a 300×450 view
		// each cell is 100 wide, ox is 0 and oy is 75.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float ox = (v.getWidth() - cell * 3) / 2, oy = (v.getHeight() - cell * 3) / 2;
		String[] cells = code.split("-");
		long t = SystemClock.uptimeMillis();
		// Runs one step more than there are cells: step 0 is ACTION_DOWN on the first cell, middle
		// steps are ACTION_MOVE, and the extra step clamps to the last cell and sends ACTION_UP
		// there, so "0-1-2" gives DOWN 0, MOVE 1, MOVE 2, UP 2.
		for (int k = 0; k <= cells.length; k++) {
			int c = Integer.parseInt(cells[Math.min(k, cells.length - 1)]);
			int act = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cell c lies in column c % 3 and row c / 3 and is touched at its centre, so cell 5 is
			// at (ox + 2.5·cell, oy + 1.5·cell); event times rise by one millisecond per step from
			// the same down time.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, act, ox + (c % 3 + .5f) * cell, oy + (c / 3 + .5f) * cell, 0));
		}
		idle();
	}

	/** Types the digits (or draws the "-"-joined pattern cells) and taps the screen's next button. */
	static void submit(Activity a, String code) {
		if (a instanceof PatternChangePassActivity) {
			draw(a.findViewById(R.id.patternView), code);
			click(a.findViewById(R.id.pattern_tv_next));
		} else {
			// d - '0' turns a digit character into its KEYS index; any non-digit character falls
			// outside 0–9 and throws ArrayIndexOutOfBoundsException.
			for (char d : code.toCharArray()) click(a.findViewById(KEYS[d - '0']));
			// The iOS screen has its own next button id; the fill-number screen uses tv_next.
			click(a.findViewById(a instanceof IOsSetPINActivity ? R.id.set_pin_next : R.id.tv_next));
		}
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	// The set-passcode row opens iOS passcode setup; a code entered twice is saved.
	@Test
	public void iosPasscodeIsSetFromSettings() throws Exception {
		Activity a = settingsThenRow(null, R.id.setting_set_pin);
		submit(a, "1234");
		submit(a, "1234");
		assertTrue(a.isFinishing());
		assertEquals("1234", pref("pref_pin_code_ios"));
		assertEquals("lock_type_os_9", pref("pref_lock_type"));
	}

	// For the fill-number type the change-passcode row opens its setup; the code is saved.
	@Test
	public void fillNumberCodeIsSetFromSettings() throws Exception {
		Activity a = settingsThenRow("lock_type_fill_number", R.id.setting_change_pin);
		submit(a, "2580");
		submit(a, "2580");
		assertTrue(a.isFinishing());
		assertEquals("2580", pref("pref_pin_code_fill_number"));
		assertEquals("lock_type_fill_number", pref("pref_lock_type"));
	}

	// For the pattern type the change-passcode row opens pattern setup; Next without a pattern does nothing; a pattern drawn twice is saved.
	@Test
	public void patternIsSetFromSettings() throws Exception {
		Activity a = settingsThenRow("lock_type_pattern", R.id.setting_change_pin);
		// Two taps on Next with nothing drawn must neither advance nor finish the screen.
		click(a.findViewById(R.id.pattern_tv_next));
		click(a.findViewById(R.id.pattern_tv_next));
		assertFalse(a.isFinishing());
		submit(a, "0-1-2-5-8");
		submit(a, "0-1-2-5-8");
		assertTrue(a.isFinishing());
		assertEquals("0-1-2-5-8", pref("pref_pin_code_pattern"));
		assertEquals("lock_type_pattern", pref("pref_lock_type"));
	}

	// Too short code, mismatch on confirm, change and destroy with the wrong and right old code.
	private void stateMachine(Class<? extends Activity> c, String key, String code, String other,
			int hintId, int enterNewHint) {
		Activity a = open(c, "new_pin");
		if (c != PatternChangePassActivity.class) {
			// Only the first two characters are entered, which the screen is expected to reject
			// with the too_long_pass toast text.
			submit(a, code.substring(0, 2));
			assertEquals(app().getString(R.string.too_long_pass), ShadowToast.getTextOfLatestToast());
			click(a.findViewById(R.id.numlock_bLeft));
		}
		submit(a, code);
		// A different code on the confirm step is a mismatch: nothing is stored, so the key still
		// reads as the null_value marker.
		submit(a, other);
		assertFalse(a.isFinishing());
		assertEquals("null_value", pref(key));
		if (c == PatternChangePassActivity.class)
			assertEquals(app().getString(R.string.unlock_pattern_hint_not_match), text(a, hintId));
		// After the mismatch the first code is submitted once more and is expected to be accepted
		// and stored, so the screen finishes.
		submit(a, code);
		assertTrue(a.isFinishing());
		assertEquals(code, pref(key));

		// With a code stored, change_pin first checks the old code: a wrong one keeps the screen
		// open and the stored code unchanged, the right one moves on to the enter-new-code hint.
		a = open(c, "change_pin");
		submit(a, other);
		assertFalse(a.isFinishing());
		assertEquals(code, pref(key));
		submit(a, code);
		assertEquals(app().getString(enterNewHint), text(a, hintId));

		// destroy_pin also checks the old code; only the right one clears the key back to
		// null_value and finishes.
		a = open(c, "destroy_pin");
		submit(a, other);
		assertFalse(a.isFinishing());
		assertEquals(code, pref(key));
		submit(a, code);
		assertTrue(a.isFinishing());
		assertEquals("null_value", pref(key));
	}

	@Test
	public void iosPasscodeRules() {
		stateMachine(IOsSetPINActivity.class, "pref_pin_code_ios", "1234", "9999",
				R.id.set_pin_hint, R.string.set_pin_enterpassword);
	}

	@Test
	public void fillNumberCodeRules() {
		stateMachine(FillNumberChangePassActivity.class, "pref_pin_code_fill_number", "2580", "1111",
				R.id.set_pin_hint, R.string.hint_enter_new_password);
	}

	@Test
	public void patternRules() {
		// Pattern codes are cell lists for draw, and stateMachine skips the too-short check for
		// them.
		stateMachine(PatternChangePassActivity.class, "pref_pin_code_pattern", "0-4-8", "2-4-6",
				R.id.tv_pattern_state, R.string.set_pin_enterpassword);
	}
}
