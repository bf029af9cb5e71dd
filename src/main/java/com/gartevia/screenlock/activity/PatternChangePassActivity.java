/*
 * Lets the user set, confirm, verify, remove or replace a drawn unlock pattern kept in
 * preferences. The "action" intent extra picks the starting step, and each tap on Next reads the
 * PatternView's pattern string and advances a small state machine held in the action field:
 * change_pin verifies the old pattern and becomes new_pin, new_pin keeps a first drawing and
 * becomes confirm_pin, and confirm_pin saves the pattern. destroy_pin and change_lock_type also
 * begin by checking the stored pattern; change_lock_type hands off to another lock's setup screen
 * and completes in onActivityResult.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.PatternView;

public class PatternChangePassActivity extends Activity{
    private LinearLayout lockViewContain;
    private TextView tvPatternHint,tvCancel,tvNext;

    private PatternView.OnPatternListener mPatternListener;
    private LinearLayout openLockView;
    /**
     * Current step of the Next-button state machine; it starts from the "action" extra and is
     * rewritten as steps succeed, so an unrecognised value makes Next only log.
     */
    private String action = "";
    /**
     * Target lock type from the "lock_type_name" extra; read only in the change_lock_type step.
     */
    private String lock_type_to_change = "";
    /**
     * First drawing from the new_pin step; it is kept across failed confirmations, so every retry
     * is compared against the same pattern.
     */
    private String FIRST_PIN = "";
    private String SECOND_PIN = "";
    private String OLD_PIN = "";
    /**
     * Stored pattern; stays "" when the preference holds "null_value", the value destroyPIN writes
     * to mark that no pattern is saved.
     */
    private String OLD_PASS = "";
    private PatternView mLockPatternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView adds content, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_change_pass);

        if (!PrefsUtils.getPrefStringData(this,"pref_pin_code_pattern").equals("null_value"))
        {
            OLD_PASS = PrefsUtils.getPrefStringData(this, "pref_pin_code_pattern");
        }

        // Callers must pass extras carrying "action"; the click handler later calls equals on this
        // value.
        action = getIntent().getExtras().getString("action");
        Log.d("onCreate action", action);
        lock_type_to_change = getIntent().getExtras().getString("lock_type_name");

        lockViewContain = (LinearLayout)findViewById(R.id.lock_view_contain);

        tvPatternHint = (TextView)findViewById(R.id.tv_pattern_state);
        tvCancel = (TextView)findViewById(R.id.pattern_tv_cancel);
        tvNext = (TextView)findViewById(R.id.pattern_tv_next);
        openLockView = (LinearLayout)findViewById(R.id.pattern_change_pass_layout);

        Utils.setViewBackgroundFromGallery(PatternChangePassActivity.this, openLockView);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNext.setOnClickListener(tvNextOnClick);

        // The pattern widget is inflated at runtime, so the container is emptied first and ends up
        // holding only the fresh PatternView.
        lockViewContain.removeAllViews();
        LayoutInflater li = LayoutInflater.from(this);
        li.inflate(R.layout.view_lock_pattern, lockViewContain, true);

        mPatternListener = new MyOnPatternListener();
        mLockPatternView = (PatternView) lockViewContain
                .findViewById(R.id.patternView);
        mLockPatternView
                .setOnPatternListener(mPatternListener);

        mLockPatternView
                .setSelectedBitmap(R.drawable.pattern_circle_green);

        Drawable gd;
        // If the one-argument getDrawable throws, ResourcesCompat loads the same drawable with a
        // null theme instead.
        try
        {
            gd = getResources().getDrawable(R.drawable.passwordview_transparent_background);
        }
        catch(Exception e) {
            gd = ResourcesCompat.getDrawable(getResources(), R.drawable.passwordview_transparent_background, null);
        }
        Utils.setBackgroundDrawable(mLockPatternView, gd);

        mLockPatternView.setSize(3);
        mLockPatternView.setTactileFeedbackEnabled(PrefsUtils.getPrefBooleanData(this,"pref_lock_vibration"));

        mLockPatternView.setInStealthMode(false);
        mLockPatternView.setInErrorStealthMode(false);

        mLockPatternView.onShow();

        mLockPatternView.setVisibility(View.VISIBLE);

    }

    private View.OnClickListener tvNextOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("checkaction", action);
            // new_pin step: keep the drawing as the first entry, clear the grid, show the confirm
            // hint with an OK label and move on to confirm_pin.
            if (action.equals("new_pin")){
                // Next does nothing until a pattern is drawn.
                if (mLockPatternView.getPatternString().isEmpty())
                    return;
                FIRST_PIN = mLockPatternView.getPatternString();
                tvNext.setText(android.R.string.ok);
                tvPatternHint.setText(R.string.hint_confirm_pattern);

                mLockPatternView.clearPattern();

                action = "confirm_pin";

            }else if (action.equals("confirm_pin")){
                tvNext.setText(android.R.string.ok);
                // The second drawing must equal FIRST_PIN. On a match it becomes
                // pref_pin_code_pattern, the lock type becomes lock_type_pattern and RESULT_OK is
                // returned; on a mismatch the action stays confirm_pin, so only the confirmation
                // is redrawn.
                SECOND_PIN = mLockPatternView.getPatternString();

                if (validateNewPIN(FIRST_PIN, SECOND_PIN) == true){
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    PrefsUtils.setPrefStringData(PatternChangePassActivity.this, "pref_pin_code_pattern", SECOND_PIN);
                    PrefsUtils.setPrefStringData(PatternChangePassActivity.this,"pref_lock_type","lock_type_pattern");
                    finish();
                }
                else
                {
                    Log.d("validatePIN","false");
                }
                mLockPatternView.clearPattern();
            }else if (action.equals("change_pin")){
                /* when change PIN.
                 * Validate your current PIN code
                 * Then to set new PIN
                 */
                OLD_PIN = mLockPatternView.getPatternString();
                // On a match the flow restarts at new_pin, so a changed pattern still goes through
                // the draw-and-confirm pair; on a mismatch only the grid is cleared and the step
                // stays change_pin.
                if (validateOldPIN(OLD_PIN, OLD_PASS) == true){
                    action = "new_pin";
                    mLockPatternView.clearPattern();
                    tvNext.setText(R.string.set_pin_btn_next);
                    tvPatternHint.setText(R.string.set_pin_enterpassword);
                }else{
                    mLockPatternView.clearPattern();
                }
            }else if (action.equals("destroy_pin")){
                /* when destroy PIN.
                 * Validate your current PIN code
                 * Then to kill this keyguard
                 */
                OLD_PIN = mLockPatternView.getPatternString();
                // Removal only resets the stored pattern to "null_value"; pref_lock_type is left
                // unchanged here.
                if (validateOldPIN(OLD_PIN, OLD_PASS) == true){
                    destroyPIN();
                    finish();
                }else{
                    mLockPatternView.clearPattern();
                }
            }else if (action.equals("change_lock_type")) {
                /*
                 * when action = Change lock type
                 * Validate your current PIN first
                 * then to select new lock type
                 */
                OLD_PIN = mLockPatternView.getPatternString();
                // The new lock's setup screen starts only after the old pattern matches, with
                // action new_pin, and its result returns to onActivityResult under
                // REQUEST_CODE_CHANGE_TYPE_CONFIRM. For lock_type_slide or any other value nothing
                // starts and this screen stays open.
                if (validateOldPIN(OLD_PIN, OLD_PASS) == true) {

                    // validate successful = true
                    // then detect type to call new activity
                    if (lock_type_to_change.equals("lock_type_fill_number")) {
                        Intent i = new Intent(PatternChangePassActivity.this, FillNumberChangePassActivity.class);
                        i.putExtra("action", "new_pin");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);
                    } else if (lock_type_to_change.equals("lock_type_os_9")) {
                        Intent i = new Intent(PatternChangePassActivity.this, IOsSetPINActivity.class);
                        i.putExtra("action", "new_pin");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);
                    } else if (lock_type_to_change.equals("lock_type_slide")) {
                        // slide lock type is not handled
                    }

                } else {
                    mLockPatternView.clearPattern();
                }
            }
            else
            {
                Log.d("SetPINActivity","unknown action");
            }

        }

    };

    /**
     * All four callbacks are empty: this screen acts only on Next taps, not on drawing events.
     */
    private class MyOnPatternListener implements PatternView.OnPatternListener {

        @Override
        public void onPatternCellAdded() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternDetected() {
        }

        @Override
        public void onPatternStart() {
        }

    }

    /**
     * Compare the first and the confirmed new pattern
     *
     * @param firstPattern
     * @param secondPattern
     */
    private boolean validateNewPIN(String firstPattern, String secondPattern) {
        // Exact string equality of the two drawings; on a mismatch it calls Utils.vibration with
        // 150 and shows the not-match hint, leaving the grid for the caller to clear.
        if (firstPattern.equals(secondPattern)) {
            return true;
        } else {
            Utils.vibration(this, 150);
            tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
        }
        return false;
    }

    private boolean validateOldPIN(String enteredPattern, String storedPattern) {
        // Same check as validateNewPIN, but against the stored pattern, and with the same mismatch
        // hint.
        if (enteredPattern.equals(storedPattern)) {
            return true;
        } else {
            Utils.vibration(this, 150);
            tvPatternHint.setText(R.string.unlock_pattern_hint_not_match);
        }
        return false;
    }
    private void destroyPIN(){
        // Writes "null_value", the value that onCreate here and in PatternUnlockActivity test for
        // to mean no pattern is saved.
        PrefsUtils.setPrefStringData(this,"pref_pin_code_pattern","null_value");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if the request code is same as what is passed here it is 4
        if(requestCode == ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM && resultCode == Activity.RESULT_OK){
            destroyPIN();

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);

            finish();
        }
        else{
            finish();
        }
    }

}
