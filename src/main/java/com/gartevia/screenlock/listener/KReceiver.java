/*
 * Brings up the lock screen when the screen turns off, and ten seconds after boot, if the lock is
 * enabled, also starts KService and shows the lock. The lock-type preference chooses which of
 * three unlock activities to launch. On the first broadcast in a process it registers a static
 * call-state listener, which stops KService while a call rings or is active and restarts it when
 * the line goes idle. The listener is an inner class, so it reads the context and prefScreenState
 * of the receiver instance that created it. It relaunches the lock after the call if the screen
 * was off when the call began.
 */
package com.gartevia.screenlock.listener;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.gartevia.screenlock.activity.FillNumberUnlockActivity;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.activity.PatternUnlockActivity;
import com.gartevia.screenlock.service.KService;
import com.gartevia.screenlock.utils.PrefScreenState;
import com.gartevia.screenlock.utils.PrefsUtils;

public class KReceiver extends BroadcastReceiver {
	/**
	 * Static, so it is created and registered with TelephonyManager only once per process, not on
	 * every broadcast.
	 */
	private static StateListener phoneStateListener;
	public static String ACTION_CALL_END = "receiver.lockscreen.receiver.CUSTOM_INTENT";
	Context context;
	PrefScreenState prefScreenState;

	@Override
	public void onReceive(final Context context, Intent intent) {

		this.context = context;
		Log.d("KReceiv  onReceive", "OK");

		prefScreenState = new PrefScreenState(context);

		if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			startUnlockScreen(context);

		} else if ("android.intent.action.BOOT_COMPLETED".equals(intent
				.getAction())) {

			System.out.print("LockScreenReceiver: ACTION_BOOT_COMPLETED");
			// After boot, wait 10 seconds before starting the service and
			// lock screen.
			Handler handlerTimer = new Handler();
			// The Handler posts to the thread that runs onReceive, so the runnable fires there
			// 10000 ms later, after onReceive has returned.
			handlerTimer.postDelayed(new Runnable() {
				public void run() {
					// As a Start Up Boot process, we are checking lock screen
					// setting, if it is allowed to open with start up.

					try {
						System.out
								.print("LockScreenReceiver: service_enabled"
										+ PrefsUtils
												.getPrefBooleanData(context,
														"pref_enable_lock"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The preference is read again here, so KService and the lock start only when
					// the lock is enabled at the moment the delay ends.
					if (PrefsUtils.getPrefBooleanData(context,
							"pref_enable_lock")) {
						System.out
								.print("LockScreenReceiver: if (service_enabled)");

						context.startService(new Intent(context,
								KService.class));
						System.out
								.print("LockScreenReceiver: context.startService");
						startUnlockScreen(context);
						System.out
								.print("LockScreenReceiver: startUnlockScreen");

					}
				}
			}, 10000);
		}

		// This runs for every action received, not only for screen-off and boot.
		if (phoneStateListener == null) {
			phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Uses the context saved by onReceive, so onReceive must have run on this instance first, or
	 * context is still null.
	 */
	public void stopService() {
		Intent serviceIntent = new Intent(context, KService.class);
		context.stopService(serviceIntent);
	}

	public void startService() {
		Intent serviceIntent = new Intent(context, KService.class);
		context.startService(serviceIntent);
	}

	private void startUnlockScreen(Context context) {
		// Start the unlock activity matching the selected lock type.
		if (PrefsUtils.getPrefBooleanData(context, "pref_enable_lock")) {
			if (PrefsUtils.getPrefStringData(context,
					"pref_lock_type").equals(
					"lock_type_os_9")) {
				Intent i = new Intent(context, KMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if (PrefsUtils.getPrefStringData(context,
					"pref_lock_type").equals(
					"lock_type_pattern")) {
				Intent i = new Intent(context, PatternUnlockActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else if (PrefsUtils.getPrefStringData(context,
					"pref_lock_type").equals(
					"lock_type_fill_number")) {
				Intent i = new Intent(context, FillNumberUnlockActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		}
		System.out
				.print("LockScreenReceiver ->startUnlockScreen: if(service_enabled)");

	}

	/**
	 * Checks if the screen is on.
	 * 
	 * @param context
	 *            : Application context.
	 * @return true if the screen is on, false if it is off.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean isScreenOn(Context context) {
		boolean screenOn = false;
		// If device version is KitKat Watch or higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) context
					.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
				}
			}
		} else {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			screenOn = pm.isScreenOn();
		}
		return screenOn;
	}

	private String checkActivity(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// get the info from the currently running task
		int sizeStack = am.getRunningTasks(3).size();
		ComponentName cn;
		String activityRunning = "null_value";
		for (int i = 0; i < sizeStack; i++) {
			cn = am.getRunningTasks(3).get(i).topActivity;
			Log.d("" + i, cn.getClassName());
		}

		if (am.getRunningTasks(3).get(0).topActivity.getClassName().contains(
				"KMainActivity")) {
			activityRunning = "ios9_lock";
		} else if (am.getRunningTasks(3).get(0).topActivity.getClassName()
				.contains("FillNumberUnlockActivity")) {
			activityRunning = "fill_number_lock";
		} else if (am.getRunningTasks(3).get(0).topActivity.getClassName()
				.contains("PatternUnlockActivity")) {
			activityRunning = "pattern_lock";
		}
		return activityRunning;
	}

	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// The screen state at ring time is saved; a screen that was off saves false, which
				// makes the idle case relaunch the lock.
				prefScreenState.setScreenStateUnlocked(isScreenOn(context));
				stopService();
				Log.d("onCallStateChanged", "1");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				prefScreenState.setScreenStateUnlocked(isScreenOn(context));
				stopService();
				Log.d("onCallStateChanged", "2");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// For example, a call that arrived with the screen off saved false, so hanging up
				// reopens the lock before the service restarts.
				if (!prefScreenState.getScreenStateUnlocked()) {
					startUnlockScreen(context);
				}
				Log.d("onCallStateChanged", "3");
				startService();
				break;
			// Any other state value also restarts KService.
			default:
				startService();
				break;
			}

		}
	}
}
