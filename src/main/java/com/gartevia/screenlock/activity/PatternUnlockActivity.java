/*
 * Shows the pattern lock screen as a system-alert overlay above the keyguard and removes it when
 * the drawn pattern matches the saved one. onCreate builds the window parameters, disables the
 * keyguard, inflates the layout into a static RelativeLayout added through the WindowManager, then
 * sets up the clock, date, colours, PatternView and optional banner. A completed drawing goes to
 * comparePassword, which either unlocks (sound, overlay removal, finish) or vibrates and clears
 * the grid. A StateListener registered for call-state changes hides and reshows the overlay
 * through the static showLockView, and onDestroy tears down the ad, the overlay and that
 * registration.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.CustomDigitalClock;
import com.gartevia.screenlock.view.PatternView;

public class PatternUnlockActivity extends Activity {

    private LinearLayout lockViewContain;
    private TextView tvDate,clockSuffix;
    private CustomDigitalClock digitalClock;
    private TextView tvPatternHint;
    /**
     * Saved pattern string; stays "" when the preference holds "null_value".
     */
    private String APP_PASSWORD = "";
    private PatternView.OnPatternListener mPatternListener;
    private LinearLayout openLockView;
    /**
     * Read once in onCreate; when false, the clock text is split into time and suffix.
     */
    private boolean isFormat24;
    private PatternView mLockPatternView;
    /**
     * Window manager of the application context; the overlay is added and removed through it,
     * outside the activity's own window.
     */
    WindowManager winMan;

    /**
     * Static so StateListener can reach it through showLockView without an instance; each onCreate
     * replaces it, so it refers to the overlay of the most recently created instance.
     */
    static RelativeLayout wrapperView;

    View view;

    /**
     * Assigned only in callAds, so it stays null when no banner is shown; the lifecycle methods
     * check for null before using it.
     */
    AdView adView;
    private StateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same params are used for the activity window and for the overlay; TYPE_SYSTEM_ALERT
        // with SHOW_WHEN_LOCKED and DISMISS_KEYGUARD places the full-screen overlay above the lock
        // screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);

        winMan = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());

        getWindow().setAttributes(params);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // Disables the system keyguard through the KeyguardLock API, so the overlay is the lock
        // the user sees.
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();

        isFormat24 = PrefsUtils.getPrefStringData(this,"pref_time_format").equals("format_24");

        // Inflating with wrapperView as the root attaches the layout to it, so every lookup below
        // goes through view rather than the activity's content view.
        view = View.inflate(this, R.layout.activity_pattern_unlock, wrapperView);
        winMan.addView(wrapperView, params);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB && currentApiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (currentApiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().getDecorView().setSystemUiVisibility(8);
        }

        if (!PrefsUtils.getPrefStringData(this,"pref_pin_code_pattern").equals("null_value"))
        {
            APP_PASSWORD = PrefsUtils.getPrefStringData(this, "pref_pin_code_pattern");
        }

        lockViewContain = (LinearLayout)view.findViewById(R.id.lock_view_contain);

        tvPatternHint = (TextView)view.findViewById(R.id.tv_pattern_state);

        openLockView = (LinearLayout)view.findViewById(R.id.pattern_unlock_layout);
        digitalClock = (CustomDigitalClock)view.findViewById(R.id.digital_clock);
        clockSuffix = (TextView)view.findViewById(R.id.clock_suffix);

        tvDate = (TextView)view.findViewById(R.id.tv_time_date);

        digitalClock.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                digitalClock.setVisibility(View.VISIBLE);

                // In 12-hour mode, a text of at least 6 characters is split: its last 3 characters
                // go to clockSuffix in upper case and the rest stays in the clock. For "10:45 pm"
                // the clock gets "10:45" and the suffix gets " PM". Because setText fires this
                // watcher again, the length check also ends the recursion: "10:45" has 5
                // characters and is left as it is.
                if (isFormat24 == false){
                    if (s.length() >= 6)
                    {
                        digitalClock.setText(s.toString().subSequence(0, s.length() - 3).toString().toUpperCase());
                        clockSuffix.setText(s.toString().subSequence(s.length()-3, s.length()).toString().toUpperCase());
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setDate();

        // A stored colour must be a decimal int string, because Integer.parseInt throws otherwise;
        // negative values are normal for ARGB ints, e.g. "-1" is opaque white.
        if (PrefsUtils.getPrefStringData(this, "pref_time_text_color").equals("null_value")) {
            digitalClock.setTextColor(Color.WHITE);
            clockSuffix.setTextColor(Color.WHITE);
        }
        else
        {
            digitalClock.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(this, "pref_time_text_color")));
            clockSuffix.setTextColor(Integer.parseInt(PrefsUtils.getPrefStringData(this, "pref_time_text_color")));
        }

        Utils.setViewBackgroundFromGallery(PatternUnlockActivity.this, openLockView);

        lockViewContain.removeAllViews();
        LayoutInflater li = LayoutInflater.from(this);
        li.inflate(R.layout.view_lock_pattern, lockViewContain, true);

        mPatternListener = new MyOnPatternListener();
        mLockPatternView = (PatternView) lockViewContain
                .findViewById(R.id.patternView);
        mLockPatternView.setOnPatternListener(mPatternListener);

        mLockPatternView
                .setSelectedBitmap(R.drawable.pattern_circle_green);

        Drawable gd = getResources().getDrawable(R.drawable.passwordview_transparent_background);
        Utils.setBackgroundDrawable(mLockPatternView, gd);

        mLockPatternView.setSize(3);
        mLockPatternView.setTactileFeedbackEnabled(PrefsUtils.getPrefBooleanData(this, "pref_lock_vibration"));

        mLockPatternView.setInStealthMode(false);
        mLockPatternView.setInErrorStealthMode(false);

        mLockPatternView.onShow();

        mLockPatternView.setVisibility(View.VISIBLE);

        // Banner setup failures are logged and skipped, so the lock screen still appears without
        // an ad.
        try
        {
            checkShowAds(view);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Call-state changes go to StateListener, which toggles this overlay; onDestroy undoes the
        // registration.
        try {
            phoneStateListener = new StateListener(this);
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // unlock() may already have removed the overlay, and WindowManager.removeView then throws
        // IllegalArgumentException; the catch lets onDestroy go on to unregister the phone
        // listener.
        try
        {
            if (wrapperView != null && winMan != null) {
                winMan.removeView(wrapperView);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            if (wrapperView != null)
            {
                wrapperView.removeAllViews();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private class MyOnPatternListener implements PatternView.OnPatternListener {

        @Override
        public void onPatternCellAdded() {
            Log.d("onPatternCellAdded", "1");
        }

        @Override
        public void onPatternCleared() {
            Log.d("onPatternCleared", "2");
        }

        @Override
        public void onPatternDetected() {
            // Only a completed drawing is checked; the other callbacks only log.
            Log.d("onPatternDetected", "3");
            comparePassword(mLockPatternView.getPatternString());
        }

        @Override
        public void onPatternStart() {
            Log.d("onPatternStart", "4");
        }

    }

    /**
     * Compare the drawn pattern with the saved one
     */
    private boolean comparePassword(String currentPass) {
        // Exact comparison with the saved pattern. On a mismatch the grid is cleared at once, so
        // the next attempt starts blank while the hint keeps the not-match text.
        if (currentPass.equals(APP_PASSWORD)) {
            unlock();
            return true;
        } else {
            Utils.vibration(this, 150);
            tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
            mLockPatternView.clearPattern();
        }
        return false;
    }

    private void unlock()
    {
        Log.d("Unlocked","OK");
        /**
         * Play Sound after unlock.
         */
        Utils.playSound(this);

        // The overlay lives in the WindowManager, not in the activity window, and finishing the
        // activity does not remove views added that way, so it is removed here first.
        if (wrapperView != null)
        {
            winMan.removeView(wrapperView);
        }

        finish();
    }

    private void setDate() {
        tvDate.setText(Utils.getDate());
    }
    @Override
    public void finish() {
        super.finish();
    }

    private void checkShowAds(View view) {
        int screenLayout = getResources().getConfiguration().screenLayout;

        // Small screens never get a banner; every other size asks AppSelfLib.isEnableBannerAds,
        // passing a counter key, a start timestamp and a threshold of 0, whether to show one.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // small
                break;

            default:
                // normal, large, xlarge
                // check time to show ads
                String dtStart = "2015-10-03T09:27:37Z";
                int numberAppearBeforeShowAds = 0;
                String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PASCODE_APPEAR";

                if(AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, dtStart, numberAppearBeforeShowAds))
                {
                    callAds(view);
                }

                break;
        }
    }

    private void callAds(View view) {
        // The banner is made visible before loading, and set visible again once the load callback
        // fires.
        adView = (AdView) view.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // When the user leaves the app from the banner, the ad is destroyed and its view hidden.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                if(adView != null)
                {
                    adView.destroy();

                    if(adView != null)
                    {
                        adView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Show or hide the lock overlay
     */
    public static void showLockView(boolean isShow)
    {
        // Needs onCreate to have run at least once, because wrapperView is null until then; it
        // only changes visibility and never removes the overlay.
        if (isShow){

            wrapperView.setVisibility(View.VISIBLE);
        }
        else
        {
            wrapperView.setVisibility(View.GONE);
        }
    }

}
