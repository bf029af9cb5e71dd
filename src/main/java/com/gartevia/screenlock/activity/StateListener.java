/*
 * Listens for telephony call-state changes and hides or shows the lock overlay of the lock
 * activity that created it. The activity is identified by searching its toString() for a fully
 * qualified class name, and that class's static showLockView is then called: false while ringing
 * or off-hook, true once the line is idle again.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class StateListener extends PhoneStateListener {

    Context context;
    Activity activity;

    /**
     * The context must be an Activity; the cast throws ClassCastException for any other Context.
     */
    public StateListener(Context c) {
        super();
        this.context = c;

        activity = (Activity) context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {

            // TelephonyManager.listen reports the current state right after registration, so this
            // idle branch also runs once at startup and shows the overlay.
            case TelephonyManager.CALL_STATE_IDLE:

                Log.d("StateListener CALL_STATE_IDLE", ""+activity);

                // Activity.toString() begins with the runtime class name, so an activity whose
                // name matches none of the three branches is ignored.
                if(activity.toString().contains("com.gartevia.screenlock.activity.KMainActivity"))
                {
                    KMainActivity.showLockView(true);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.FillNumberUnlockActivity"))
                {
                    FillNumberUnlockActivity.showLockView(true);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.PatternUnlockActivity"))
                {
                    PatternUnlockActivity.showLockView(true);
                }

                break;

            // Off-hook and ringing both hide the overlay, so it stays hidden for the whole call
            // until CALL_STATE_IDLE brings it back.
            case TelephonyManager.CALL_STATE_OFFHOOK:

                Log.d("StateListener CALL_STATE_OFFHOOK", ""+activity);

                if(activity.toString().contains("com.gartevia.screenlock.activity.KMainActivity"))
                {
                    KMainActivity.showLockView(false);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.FillNumberUnlockActivity"))
                {
                    FillNumberUnlockActivity.showLockView(false);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.PatternUnlockActivity"))
                {
                    PatternUnlockActivity.showLockView(false);
                }

                break;

            case TelephonyManager.CALL_STATE_RINGING:

                Log.d("StateListener CALL_STATE_RINGING", ""+activity);

                if(activity.toString().contains("com.gartevia.screenlock.activity.KMainActivity"))
                {
                    KMainActivity.showLockView(false);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.FillNumberUnlockActivity"))
                {
                    FillNumberUnlockActivity.showLockView(false);
                }
                else
                if(activity.toString().contains("com.gartevia.screenlock.activity.PatternUnlockActivity"))
                {
                    PatternUnlockActivity.showLockView(false);
                }

                break;

            default:
                break;
        }
    }
}
