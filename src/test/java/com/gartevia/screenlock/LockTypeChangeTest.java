/*
 * Tests the chain that changes the lock type from SettingActivity. choose opens the change-type
 * dialog and taps an option. expect checks the next started-for-result intent and builds the
 * screen it names. Results are passed back up the chain by hand with receiveResult. In these
 * tests, request 2 opens a new setup directly, request 3 confirms the old secret, and request 4
 * sets the new one after that confirmation. The action extra is "change_lock_type" for confirming
 * and "new_pin" for setting. The helpers come from PasscodeSetupTest.
 */
package com.gartevia.screenlock;

import static com.gartevia.screenlock.PasscodeSetupTest.app;
import static com.gartevia.screenlock.PasscodeSetupTest.click;
import static com.gartevia.screenlock.PasscodeSetupTest.follow;
import static com.gartevia.screenlock.PasscodeSetupTest.pref;
import static com.gartevia.screenlock.PasscodeSetupTest.submit;
import static com.gartevia.screenlock.PasscodeSetupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gartevia.screenlock.activity.FillNumberChangePassActivity;
import com.gartevia.screenlock.activity.IOsSetPINActivity;
import com.gartevia.screenlock.activity.PatternChangePassActivity;
import com.gartevia.screenlock.activity.SettingActivity;
import com.gartevia.screenlock.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LockTypeChangeTest {

	private static Activity settings() {
		// Each call builds a fresh SettingActivity that has gone through setup.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void choose(Activity settings, int choice) {
		click(settings.findViewById(R.id.setting_change_type));
		// The latest dialog is the one the change-type row has just opened.
		click(ShadowDialog.getLatestDialog().findViewById(choice));
	}

	/** Takes the next started-for-result intent, checks its target, action and request code, and starts it. */
	private static Activity expect(Activity from, Class<? extends Activity> c, String action, int request) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(action, r.intent.getStringExtra("action"));
		assertEquals(request, r.requestCode);
		// Building the screen from the captured intent lets it read the same extras through
		// getIntent.
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	// iOS passcode -> fill number: confirm the old code (3), set the new one (4), old secret cleared, label updated.
	@Test
	public void iosToFillNumberChain() {
		PrefsUtils.setPrefStringData(app(), "pref_pin_code_ios", "1234");
		Activity s = settings();
		choose(s, R.id.choose_type_fill_number);
		Activity ios = expect(s, IOsSetPINActivity.class, "change_lock_type", 3);
		// The chosen target type travels with the confirm screen.
		assertEquals("lock_type_fill_number", ios.getIntent().getStringExtra("lock_type_name"));
		submit(ios, "1234");
		Activity fill = expect(ios, FillNumberChangePassActivity.class, "new_pin", 4);
		// The new code is entered twice, once to set it and once to confirm it.
		submit(fill, "4321");
		submit(fill, "4321");
		assertTrue(fill.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
		// Each result is handed back one level at a time: the fill screen to the iOS screen, then
		// the iOS screen to settings.
		shadowOf(ios).receiveResult(fill.getIntent(), Activity.RESULT_OK, shadowOf(fill).getResultIntent());
		assertTrue(ios.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ios).getResultCode());
		shadowOf(s).receiveResult(ios.getIntent(), Activity.RESULT_OK, shadowOf(ios).getResultIntent());
		// Once the switch is done, the old secret holds "null_value" and the type and its label
		// show fill number.
		assertEquals("null_value", pref("pref_pin_code_ios"));
		assertEquals("4321", pref("pref_pin_code_fill_number"));
		assertEquals("lock_type_fill_number", pref("pref_lock_type"));
		assertEquals(app().getString(R.string.type_fill_number), text(s, R.id.curent_lock_type));
	}

	// iOS type without passcode: pattern opens its setup directly (request 2); slide switches at once.
	@Test
	public void iosWithoutPasscodeSwitchesDirectly() {
		// With no iOS passcode stored, the type starts as iOS. Pattern opens its setup directly,
		// and the stored type stays iOS until that setup returns.
		Activity s = settings();
		choose(s, R.id.choose_type_pattern);
		expect(s, PatternChangePassActivity.class, "new_pin", 2);
		assertEquals("lock_type_os_9", pref("pref_lock_type"));
		choose(s, R.id.choose_type_slide);
		// Slide starts no screen and is stored immediately.
		assertNull(shadowOf(s).getNextStartedActivityForResult());
		assertEquals("lock_type_slide", pref("pref_lock_type"));
		assertEquals(app().getString(R.string.type_slide), text(s, R.id.curent_lock_type));
	}

	// Slide counts as iOS without passcode: fill number opens its setup directly (request 2); iOS is stored at once.
	@Test
	public void slideSwitchesLikeIosWithoutPasscode() {
		PrefsUtils.setPrefStringData(app(), "pref_lock_type", "lock_type_slide");
		Activity s = settings();
		choose(s, R.id.choose_type_fill_number);
		expect(s, FillNumberChangePassActivity.class, "new_pin", 2);
		choose(s, R.id.choose_type_ios);
		assertEquals("lock_type_os_9", pref("pref_lock_type"));
		assertEquals(app().getString(R.string.type_ios), text(s, R.id.curent_lock_type));
	}

	// iOS with passcode -> slide: the current passcode is asked for, then the switch completes.
	@Test
	public void iosWithPasscodeToSlide() throws Exception {
		PrefsUtils.setPrefStringData(app(), "pref_pin_code_ios", "1234");
		// A controller is kept so settings can later be paused and resumed.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		choose(c.get(), R.id.choose_type_slide);
		Activity ios = follow(c.get());
		// This confirm screen asks for the current password, and its next button reads OK.
		assertEquals(app().getString(R.string.set_pin_currentpassword), text(ios, R.id.set_pin_hint));
		assertEquals(app().getString(android.R.string.ok), text(ios, R.id.set_pin_next));
		// The right code finishes the screen, clears the secret and stores slide without passing a
		// result back. The settings label updates only after pause and resume.
		submit(ios, "1234");
		assertTrue(ios.isFinishing());
		assertEquals("null_value", pref("pref_pin_code_ios"));
		assertEquals("lock_type_slide", pref("pref_lock_type"));
		c.pause().resume();
		assertEquals(app().getString(R.string.type_slide), text(c.get(), R.id.curent_lock_type));
	}

	// Each type's screen confirms its secret first (3): a wrong one starts nothing; a right one opens
	// the new setup (4), whose non-OK result closes the screen and keeps the old secret and type.
	@Test
	public void confirmationKeepsOldSecretUnlessNewOneIsSet() {
		// Columns: current type, its secret key, the right secret, a wrong secret, the option
		// chosen, the confirm screen and the setup screen.
		Object[][] cases = {
				{"lock_type_os_9", "pref_pin_code_ios", "1234", "9999", R.id.choose_type_pattern,
						IOsSetPINActivity.class, PatternChangePassActivity.class},
				{"lock_type_fill_number", "pref_pin_code_fill_number", "7777", "1111", R.id.choose_type_ios,
						FillNumberChangePassActivity.class, IOsSetPINActivity.class},
				{"lock_type_pattern", "pref_pin_code_pattern", "0-3-6", "2-5-8", R.id.choose_type_fill_number,
						PatternChangePassActivity.class, FillNumberChangePassActivity.class}};
		for (Object[] k : cases) {
			PrefsUtils.setPrefStringData(app(), "pref_lock_type", (String) k[0]);
			PrefsUtils.setPrefStringData(app(), (String) k[1], (String) k[2]);
			Activity s = settings();
			choose(s, (Integer) k[4]);
			Activity confirm = expect(s, (Class<? extends Activity>) k[5], "change_lock_type", 3);
			submit(confirm, (String) k[3]);
			// A wrong secret starts nothing. The right one starts the setup with request 4.
			assertNull(shadowOf(confirm).getNextStartedActivityForResult());
			submit(confirm, (String) k[2]);
			Activity next = expect(confirm, (Class<? extends Activity>) k[6], "new_pin", 4);
			// A canceled setup finishes the confirm screen and leaves both the secret and the type
			// as they were.
			shadowOf(confirm).receiveResult(next.getIntent(), Activity.RESULT_CANCELED, null);
			assertTrue(confirm.isFinishing());
			assertEquals(k[2], pref((String) k[1]));
			assertEquals(k[0], pref("pref_lock_type"));
		}
	}
}
