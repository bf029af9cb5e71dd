/*
 * Tests what starts and hides the locks: screen-off broadcasts heard by KService, the boot
 * broadcast, call-state changes seen by KReceiver's listener and by the lock screens, and the
 * overlay KLockService adds. Reactions run on the main looper, so each step drains it. The
 * application shadow queues started and stopped intents in order. forgetStarts empties those
 * queues so that later checks see only new starts.
 */
package com.gartevia.screenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.gartevia.screenlock.activity.FillNumberUnlockActivity;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.activity.PatternUnlockActivity;
import com.gartevia.screenlock.listener.KReceiver;
import com.gartevia.screenlock.service.KLockService;
import com.gartevia.screenlock.service.KService;
import com.gartevia.screenlock.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the queues of started activities, started services and stopped services.
	 */
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void forgetCallListener() throws Exception {
		// KReceiver registers its call listener once per process; a fresh test needs a fresh one.
		Field f = KReceiver.class.getDeclaredField("phoneStateListener");
		// Clearing the static field to null lets KReceiver register a new listener in this test.
		f.setAccessible(true);
		f.set(null, null);
	}

	// Screen off, heard by KService's receiver, starts the lock of the stored type (nothing while locking is off).
	@Test
	public void screenOffStartsLockOfStoredType() {
		// Creating KService is enough for it to hear screen-off. The shadow keyguard lock shows
		// the keyguard disabled while the service lives and enabled again after destroy.
		ServiceController<KService> service = Robolectric.buildService(KService.class).create();
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(app.getSystemService(KeyguardManager.class).newKeyguardLock("test"));
		assertFalse(keyguard.isEnabled());
		// pref_enable_lock is unset, so nothing starts.
		screenOff();
		assertNull(shadowApp.getNextStartedActivity());
		PrefsUtils.setPrefBooleanData(app, "pref_enable_lock", true);
		// Each stored type is mapped to the lock activity it must start.
		String[][] types = { { "lock_type_os_9", KMainActivity.class.getName() },
				{ "lock_type_fill_number", FillNumberUnlockActivity.class.getName() },
				{ "lock_type_pattern", PatternUnlockActivity.class.getName() } };
		for (String[] type : types) {
			PrefsUtils.setPrefStringData(app, "pref_lock_type", type[0]);
			screenOff();
			Intent lock = shadowApp.getNextStartedActivity();
			assertEquals(type[1], lock.getComponent().getClassName());
			// The start comes from outside an activity, which Android allows only with
			// FLAG_ACTIVITY_NEW_TASK.
			assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		service.destroy();
		assertTrue(keyguard.isEnabled());
		// After destroy, screen-off starts nothing.
		screenOff();
		assertNull(shadowApp.getNextStartedActivity());
	}

	// BOOT_COMPLETED reaches the manifest receiver; 10 s later KService and the lock start.
	@Test
	public void bootStartsServiceAndLockTenSecondsLater() {
		PrefsUtils.setPrefBooleanData(app, "pref_enable_lock", true);
		PrefsUtils.setPrefStringData(app, "pref_lock_type", "lock_type_pattern");
		// The broadcast reaches the manifest receiver. Anything started at once is dropped so the
		// 10 s delay can be measured: nothing at 9 s, then the service and the lock at 10 s.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		forgetStarts();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(shadowApp.getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(KService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertEquals(PatternUnlockActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	// A call hides the lock screen while ringing or off hook and shows it again when idle.
	@Test
	public void callHidesLockView() {
		Robolectric.buildActivity(KMainActivity.class).setup();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// Each state is paired with the visibility expected after it.
		int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK };
		int[] shown = { View.GONE, View.VISIBLE, View.GONE };
		for (int i = 0; i < states.length; i++) {
			phone.setCallState(states[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown[i], KMainActivity.wrapperView.getVisibility());
		}
	}

	// A destroyed lock screen stops hearing calls.
	@Test
	public void destroyedLockStopsHearingCalls() throws Exception {
		// Secrets are stored for the fill-number and pattern screens opened below.
		PrefsUtils.setPrefStringData(app, "pref_pin_code_fill_number", "2580");
		PrefsUtils.setPrefStringData(app, "pref_pin_code_pattern", "0-4-8");
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		for (Class<? extends Activity> c : Arrays.asList(KMainActivity.class, FillNumberUnlockActivity.class, PatternUnlockActivity.class)) {
			Robolectric.buildActivity(c).setup().destroy();
			// wrapperView is static and outlives the destroyed activity. It is made visible so
			// that a hide caused by ringing would show.
			Field f = c.getDeclaredField("wrapperView");
			f.setAccessible(true);
			View lock = (View) f.get(null);
			lock.setVisibility(View.VISIBLE);
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c.getSimpleName(), View.VISIBLE, lock.getVisibility());
			// Idle again so that the next activity starts from a quiet phone.
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		}
	}

	// KReceiver stops KService during a call and relocks afterwards only if the screen was off when it began.
	@Test
	public void relockAfterCallThatBeganWithScreenOff() {
		PrefsUtils.setPrefBooleanData(app, "pref_enable_lock", true);
		PrefsUtils.setPrefStringData(app, "pref_lock_type", "lock_type_fill_number");
		Robolectric.buildService(KService.class).create();
		screenOff();
		// Drops the lock that the first screen-off started.
		forgetStarts();
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		call(phone);
		// With the display on by default, a call stops KService and starts it again, but starts no
		// lock.
		assertEquals(KService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertNull(shadowApp.getNextStartedActivity());
		assertEquals(KService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		// Once the default display is off, the same call starts the fill-number lock.
		shadowOf(app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
		call(phone);
		assertEquals(FillNumberUnlockActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
	}

	// KLockService, when started, adds k_activity_main as an overlay window.
	@Test
	public void klockServiceAddsLockOverlay() {
		// A second start command adds no second overlay, and destroy removes the one there is.
		assertEquals(0, lockOverlays());
		ServiceController<KLockService> service = Robolectric.buildService(KLockService.class).create().startCommand(0, 0);
		assertEquals(1, lockOverlays());
		service.startCommand(0, 1);
		assertEquals(1, lockOverlays());
		service.destroy();
		assertEquals(0, lockOverlays());
	}

	private void screenOff() {
		// The broadcast goes out, then the looper is drained so receivers act on it.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// KReceiver's call listener hears the idle phone as soon as it registers and relocks as after a call.
	private void forgetStarts() {
		while (shadowApp.getNextStartedActivity() != null || shadowApp.getNextStartedService() != null) ;
	}

	private static void call(ShadowTelephonyManager phone) {
		// Ringing and then idle make a whole call. The looper is drained after both states are
		// set.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int lockOverlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		int n = 0;
		// Counts the windows whose tree contains the main pager.
		for (View v : wm.getViews()) if (v.findViewById(R.id.pager_k_main) != null) n++;
		return n;
	}
}
