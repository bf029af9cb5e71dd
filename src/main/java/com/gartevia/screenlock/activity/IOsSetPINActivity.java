/*
 * Runs a four-digit PIN flow whose current step is held in the string action: set a new PIN
 * (enter, then confirm), change it (verify the old one first), remove it, or switch to another
 * lock type after verifying. Digits come from an inflated PasswordViewIos, whose listener mirrors
 * each entry into a text view and four dot indicators, and the Next/OK button dispatches on
 * action. The stored PIN lives in the preference "pref_pin_code_ios", where "null_value" marks no
 * PIN; onCreate reads it once into OLD_PASS for the old-PIN checks. Successful steps write
 * preferences and finish, and switches to fill-number or pattern hand off to another activity and
 * finish when it returns.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.PasswordViewIos;

public class IOsSetPINActivity extends Activity {

	private ImageView dot_1;
	private ImageView dot_2;
	private ImageView dot_3;
	private ImageView dot_4;
	private TextView tvClear, tvNext, passDisplay, setPassHint;
	private LinearLayout layoutIndicatorGroup, openLockView;
	private LinearLayout lockView;
	private PasswordViewIos mLockPasswordView;
	private PasswordViewIos.OnNumberListener mPasswordListener;
	/**
	 * Caps entry length for typing truncation and the new-PIN check, and sizes dotArr, so changing
	 * it also needs matching indicator views.
	 */
	private static final int MAX_PASSWORD_LENGTH = 4;
	/**
	 * Starts as the intent extra and is rewritten as steps advance, e.g. change_pin, then new_pin,
	 * then confirm_pin.
	 */
	private String action = "";
	private String lock_type_to_change = "";

	/**
	 * Holds the first new-PIN entry until the confirmation step compares against it.
	 */
	private String FIRST_PIN = "";
	private String SECOND_PIN = "";
	private String OLD_PIN = "";
	/**
	 * Stays empty when no PIN is stored, so an old-PIN check then passes only for an empty entry.
	 */
	private String OLD_PASS = "";
	private ImageView[] dotArr;
	private long mTimeFirstFingerDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pin_ios);
		// Callers must supply an action extra; without one, action is null and the equals checks
		// in init throw.
		action = getIntent().getExtras().getString("action");
		lock_type_to_change = getIntent().getExtras().getString("lock_type_name");
		Log.d("onCreate action", action );
		// The "null_value" sentinel means no PIN is saved, so OLD_PASS is left empty.
		if (!PrefsUtils.getPrefStringData(IOsSetPINActivity.this,
				"pref_pin_code_ios").equals("null_value")) {
			OLD_PASS = PrefsUtils.getPrefStringData(IOsSetPINActivity.this,
					"pref_pin_code_ios");
		}
		init();
	}

	private void init() {
		lockView = (LinearLayout) findViewById(R.id.lock_view);
		tvClear = (TextView) findViewById(R.id.set_pin_clear);
		tvNext = (TextView) findViewById(R.id.set_pin_next);
		passDisplay = (TextView) findViewById(R.id.set_pin_pass_display);
		setPassHint = (TextView) findViewById(R.id.set_pin_hint);
		layoutIndicatorGroup = (LinearLayout) findViewById(R.id.layout_indicator_group);
		openLockView = (LinearLayout) findViewById(R.id.open_lock_view);
		Utils.setViewBackgroundFromGallery(IOsSetPINActivity.this,openLockView);
		// Modes that first verify the current PIN start with an OK label and the current-password
		// hint; new_pin keeps the layout defaults.
		if (action.equals("change_pin") || action.equals("destroy_pin")
				|| action.equals("change_lock_type")) {
			tvNext.setText(android.R.string.ok);
			setPassHint.setText(R.string.set_pin_currentpassword);
		}
		// Inflated without a parent, then attached to lockView below.
		mLockPasswordView = (PasswordViewIos) LayoutInflater.from(this).inflate(
				R.layout.view_lock_ios9, null);
		lockView.setGravity(Gravity.CENTER);
		lockView.addView(mLockPasswordView);
		dot_1 = (ImageView) findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) findViewById(R.id.pass_display_indicator_4);
		// Slot j is the dot for digit j, which setDotPassDisplay relies on.
		dotArr = new ImageView[MAX_PASSWORD_LENGTH];
		dotArr[0] = dot_1;
		dotArr[1] = dot_2;
		dotArr[2] = dot_3;
		dotArr[3] = dot_4;
		mPasswordListener = new MyOnNumberListener();
		mLockPasswordView.setListener(mPasswordListener);
		tvClear.setOnClickListener(tvClearOnClick);
		tvNext.setOnClickListener(tvNextOnClick);
	}

	private OnClickListener tvClearOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the view, then refreshes the text from the now-empty password and resets the
			// dots.
			mLockPasswordView.clearPassword();
			updatePassword();
			clearDotPassDisplay();
		}
	};
	private OnClickListener tvNextOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("checkaction", action);
			// Only exactly four digits advance; "123" shows a toast and stays in new_pin.
			if (action.equals("new_pin")) {
				if (mLockPasswordView.getPassword().length() == MAX_PASSWORD_LENGTH) {
					FIRST_PIN = mLockPasswordView.getPassword();
					tvNext.setText(android.R.string.ok);
					setPassHint.setText(R.string.set_Pin_confirmpassword);
					mLockPasswordView.clearPassword();
					updatePassword();
					action = "confirm_pin";
					clearDotPassDisplay();
				} else {
					Toast.makeText(IOsSetPINActivity.this,
							R.string.too_long_pass, Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("confirm_pin")) {
				tvNext.setText(android.R.string.ok);
				// On a match the PIN and lock type "lock_type_os_9" are saved and RESULT_OK is
				// returned; on a mismatch action stays confirm_pin, so the retry is compared
				// against the same FIRST_PIN.
				SECOND_PIN = mLockPasswordView.getPassword();
				if (validateNewPIN(FIRST_PIN, SECOND_PIN)) {
					Log.d("validatePIN", "OK");
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK, returnIntent);
					PrefsUtils.setPrefStringData(IOsSetPINActivity.this,
							"pref_pin_code_ios", SECOND_PIN);
					PrefsUtils.setPrefStringData(IOsSetPINActivity.this,
							"pref_lock_type", "lock_type_os_9");
					finish();
				} else {
					Log.d("validatePIN", "false");
				}
				// finish() does not return early, so these resets run in both branches.
				mLockPasswordView.clearPassword();
				updatePassword();
				clearDotPassDisplay();
			} else if (action.equals("change_pin")) {
				// A correct old PIN moves to new_pin, reusing the set-then-confirm path; a wrong
				// one only clears the entry.
				OLD_PIN = mLockPasswordView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					action = "new_pin";
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
					tvNext.setText(R.string.set_pin_btn_next);
					setPassHint.setText(R.string.set_pin_enterpassword);
				} else {
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else if (action.equals("destroy_pin")) {
				OLD_PIN = mLockPasswordView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					// Writes the sentinel and finishes without setResult, so the caller gets the
					// default RESULT_CANCELED.
					destroyPIN();
					finish();
				} else {
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else if (action.equals("change_lock_type")) {
				OLD_PIN = mLockPasswordView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					// After verification, routes by target type; fill-number and pattern open
					// their own setup in new_pin mode and the outcome arrives in onActivityResult,
					// while an unknown type only logs and stays open.
					if (lock_type_to_change.equals("lock_type_fill_number")) {
						Intent i = new Intent(IOsSetPINActivity.this, FillNumberChangePassActivity.class);
						i.putExtra("action", "new_pin");
						startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);		
					} else if (lock_type_to_change.equals("lock_type_pattern")) {
						Intent i = new Intent(IOsSetPINActivity.this, PatternChangePassActivity.class);
						i.putExtra("action", "new_pin");
						startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);
					} else if (lock_type_to_change.equals("lock_type_slide")) {
						// Slide needs no new secret: the switch completes here.
						destroyPIN();
						PrefsUtils.setPrefStringData(IOsSetPINActivity.this,
								"pref_lock_type", "lock_type_slide");
						finish();
					} else {
						Log.d("next lock type", "unknow");
					}
				} else {
					mLockPasswordView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else {
				Log.d("SetPINActivity", "unknown action");
			}
		}
	};


	/**
	 * Receives keypad events; onNumberButton gets the whole entry so far, not just the latest
	 * digit.
	 */
	private class MyOnNumberListener implements PasswordViewIos.OnNumberListener {

		@Override
		public void onStart() {
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onBackButton() {
			updatePassword();
		}

		@Override
		public void onBackButtonLong() {
			updatePassword();
		}

		@Override
		public void onOkButton() {

		}

		@Override
		public void onOkButtonLong() {

		}

		@Override
		public void onNumberButton(String newPassword) {
			// The view can hold more than four digits, so the text is cut and written back to keep
			// view and display in step, e.g. "12345" becomes "1234" with a toast.
			if (newPassword.length() > MAX_PASSWORD_LENGTH) {
				newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(newPassword);
				Toast.makeText(IOsSetPINActivity.this,
						R.string.too_long_pass, Toast.LENGTH_SHORT).show();
			}
			updatePasswordTextView(newPassword);
		}

	}

	private void updatePassword() {
		String pwd = mLockPasswordView.getPassword();
		// Also runs at exactly four, where substring leaves the value unchanged.
		if (pwd.length() >= MAX_PASSWORD_LENGTH)
			mLockPasswordView.setPassword(pwd.substring(0, MAX_PASSWORD_LENGTH));
		updatePasswordTextView(mLockPasswordView.getPassword());
	}

	private void updatePasswordTextView(String newText) {
		Log.d("Current Pass", String.valueOf(newText.length()));
		// The dots show only the length, while passDisplay gets the digits themselves.
		setDotPassDisplay(newText.length());
		passDisplay.setText(newText);
	}

	private void unlock() {
		Log.d("Unlocked", "OK");

	}

	/**
	 * Compares strings only, with no length check; a mismatch shakes the indicators and vibrates
	 * for 150 ms.
	 */
	private boolean validateNewPIN(String firstPIN, String secondPIN) {
		Log.d("firstPIN", String.valueOf(firstPIN.length()));
		Log.d("secondPIN", String.valueOf(secondPIN.length()));
		boolean result = true;
		if (firstPIN.equals(secondPIN)) {
			result = true;
		} else {
			Utils.shakeAnimtion(getApplicationContext(), layoutIndicatorGroup);
			Utils.vibration(IOsSetPINActivity.this, 150);
			result = false;
		}
		return result;
	}

	/**
	 * storedPin is OLD_PASS as read in onCreate; a mismatch gets the same shake and vibration.
	 */
	private boolean validateOldPIN(String enteredPin, String storedPin) {
		boolean result = true;
		if (enteredPin.equals(storedPin)) {
			result = true;
		} else {
			Utils.shakeAnimtion(getApplicationContext(), layoutIndicatorGroup);
			Utils.vibration(IOsSetPINActivity.this, 150);
			result = false;
		}
		return result;
	}

	private void destroyPIN() {
		Log.d("destroyPIN", "destroyPIN");
		PrefsUtils.setPrefStringData(IOsSetPINActivity.this,
				"pref_pin_code_ios", "null_value");

	}

	/**
	 * With length 2, dots 0 and 1 get feelpass and dots 2 and 3 get open_dot.
	 */
	private void setDotPassDisplay(int currentPassLenght) {
		// fill one dot per entered digit and empty the rest
		for (int j = 0; j < dotArr.length; j++) {
			dotArr[j].setBackgroundResource(j < currentPassLenght ? R.drawable.feelpass : R.drawable.open_dot);
		}
	}

	/**
	 * Same result as setDotPassDisplay(0).
	 */
	private void clearDotPassDisplay() {
		for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed lock-type switch clears the stored PIN and returns RESULT_OK, e.g. a
		// pattern set with RESULT_OK; any other outcome finishes with the PIN kept and no result
		// set.
		if (requestCode == ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM && resultCode == RESULT_OK) {
			destroyPIN();
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		} else {
			finish();
		}
	}
}
