/*
 * Four-digit PIN screen that creates, confirms, checks, removes or replaces the stored PIN,
 * depending on the "action" extra it is started with. Digits come from an inflated FillNumberView
 * through MyOnFillNumberListener, and the filled dots follow the entered length. The Next button
 * runs a small state machine on action. change_pin moves to new_pin, then to confirm_pin, which
 * saves the PIN and sets the lock type. destroy_pin removes the PIN. change_lock_type starts
 * another setup screen and clears the PIN once that screen returns RESULT_OK. The PIN is stored
 * under "pref_pin_code_fill_number", and "null_value" marks that no PIN is set.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.gartevia.screenlock.view.FillNumberView;

public class FillNumberChangePassActivity extends Activity {
	/**
	 * Sets the number of indicator dots and the length a PIN must have; longer input is cut to
	 * this length.
	 */
	private static final int MAX_PASSWORD_LENGTH = 4;

	/**
	 * Target lock type read from the "lock_type_name" extra; it is used only by the
	 * change_lock_type action.
	 */
	private String lock_type_to_change = "";

	private FillNumberView.OnFillNumberListener mFillNumberListener;
	private LinearLayout layoutIndicatorGroup;
	private TextView tvNext;
	private TextView passDisplay;
	private LinearLayout fillNumberView;
	private TextView tvEmergency;
	private FillNumberView mFillNumberView;
	LinearLayout openLockView;
	private long mTimeFirstFingerDown;
	private ImageView dot_1;
	private ImageView dot_2;
	private ImageView dot_3;
	private ImageView dot_4;
	private ImageView[] dotArr;
	private TextView setPassHint;
	String action = "";

	/**
	 * PIN typed on the first pass; confirm_pin compares the second entry against it.
	 */
	private String FIRST_PIN = "";
	private String SECOND_PIN = "";
	private String OLD_PIN = "";
	private static String TEST_PASSWORD = "1234";

	/**
	 * Stored PIN loaded in onCreate; it stays empty when the preference holds "null_value".
	 */
	private String OLD_PASS = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no title bar, dismiss keyguard
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window calls come before super.onCreate and setContentView, because a window
		// feature must be requested before content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_number_change_pass);
		// The launching intent must carry extras with an "action" string, because action is
		// compared with equals throughout.
		action = getIntent().getExtras().getString("action");
		lock_type_to_change = getIntent().getExtras().getString("lock_type_name");
		Log.d("onCreate action", action);

		openLockView = (LinearLayout) findViewById(R.id.fill_number_change_pass_layout);

		if (!PrefsUtils.getPrefStringData(this, "pref_pin_code_fill_number").equals("null_value")) {
			OLD_PASS = PrefsUtils.getPrefStringData(this, "pref_pin_code_fill_number");
		}

		Utils.setViewBackgroundFromGallery(this, openLockView);

		fillNumberView = (LinearLayout) findViewById(R.id.fill_number_view);

		passDisplay = (TextView) findViewById(R.id.pass_display);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvEmergency = (TextView) findViewById(R.id.tv_emergency);
		setPassHint = (TextView) findViewById(R.id.set_pin_hint);

		// Actions that must first verify the current PIN start with an OK button and a "current
		// password" hint.
		if (action.equals("change_pin") || action.equals("destroy_pin")
				|| action.equals("change_lock_type")) {
			tvNext.setText(android.R.string.ok);
			setPassHint.setText(R.string.set_pin_currentpassword);
		}

		mFillNumberView = (FillNumberView) LayoutInflater.from(this).inflate(R.layout.fill_number_lock, null);
		fillNumberView.setGravity(Gravity.CENTER);

		// INDICATOR
		layoutIndicatorGroup = (LinearLayout) findViewById(R.id.layout_indicator_group);
		dot_1 = (ImageView) findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) findViewById(R.id.pass_display_indicator_4);

		// Dot order matches digit order: dotArr[k] is filled once k + 1 digits are entered.
		dotArr = new ImageView[MAX_PASSWORD_LENGTH];
		dotArr[0] = dot_1;
		dotArr[1] = dot_2;
		dotArr[2] = dot_3;
		dotArr[3] = dot_4;

		// END INDICATOR

		fillNumberView.addView(mFillNumberView);
		mFillNumberListener = new MyOnFillNumberListener();
		mFillNumberView.setListener(mFillNumberListener);

		tvNext.setOnClickListener(tvNextOnClick);
		tvEmergency.setOnClickListener(tvEmergencyOnClick);

	}

	/**
	 * Each press acts on the current action and may move to another one. For example, change_pin
	 * with a correct PIN moves to new_pin, then to confirm_pin; a match there saves the PIN and
	 * finishes.
	 */
	private View.OnClickListener tvNextOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("checkaction", action);

			if (action.equals("new_pin")) {
				// Only an entry of exactly four digits is accepted as the first new PIN; anything
				// shorter stays on this step with a toast.
				if (mFillNumberView.getPassword().length() == MAX_PASSWORD_LENGTH) {
					FIRST_PIN = mFillNumberView.getPassword();
					tvNext.setText(android.R.string.ok);
					setPassHint.setText(R.string.hint_confirm_password);
					mFillNumberView.clearPassword();
					updatePassword();
					// Switches state so the next press compares a second entry with FIRST_PIN.
					action = "confirm_pin";
					clearDotPassDisplay();
				} else {
					Toast.makeText(FillNumberChangePassActivity.this, R.string.too_long_pass, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (action.equals("confirm_pin")) {
				tvNext.setText(android.R.string.ok);
				SECOND_PIN = mFillNumberView.getPassword();
				// On a mismatch, the state stays confirm_pin, so the user re-enters the
				// confirmation against the same FIRST_PIN.
				if (validateNewPIN(FIRST_PIN, SECOND_PIN)) {
					Log.d("validatePIN", "OK");
					// save new password

					PrefsUtils.setPrefStringData(FillNumberChangePassActivity.this,
							"pref_pin_code_fill_number", SECOND_PIN);

					Intent returnIntent = new Intent();
					// RESULT_OK lets a caller that started this screen for a result know the new
					// PIN and the fill-number lock type were saved.
					setResult(RESULT_OK, returnIntent);

					PrefsUtils.setPrefStringData(FillNumberChangePassActivity.this, "pref_lock_type",
							"lock_type_fill_number");
					finish();
				} else {
					Log.d("validatePIN", "false");
				}

				// Entry and dots are cleared after either outcome, ready for the next attempt.
				mFillNumberView.clearPassword();
				updatePassword();
				clearDotPassDisplay();
			} else if (action.equals("change_pin")) {
				OLD_PIN = mFillNumberView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					action = "new_pin";
					mFillNumberView.clearPassword();
					updatePassword();
					clearDotPassDisplay();

					tvNext.setText(R.string.set_pin_btn_next);
					setPassHint.setText(R.string.hint_enter_new_password);
				} else {
					mFillNumberView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else if (action.equals("destroy_pin")) {
				OLD_PIN = mFillNumberView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					destroyPIN();
					finish();
				} else {
					mFillNumberView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else if (action.equals("change_lock_type")) {
				OLD_PIN = mFillNumberView.getPassword();
				if (validateOldPIN(OLD_PIN, OLD_PASS)) {
					// Each supported target type is started for a result; onActivityResult removes
					// the PIN only if that screen reports RESULT_OK.
					if (lock_type_to_change.equals("lock_type_os_9")) {
						Intent i = new Intent(FillNumberChangePassActivity.this, IOsSetPINActivity.class);
						i.putExtra("action", "new_pin");
						startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);
					} else if (lock_type_to_change.equals("lock_type_pattern")) {
						Intent i = new Intent(FillNumberChangePassActivity.this, PatternChangePassActivity.class);
						i.putExtra("action", "new_pin");
						startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM);
					} else if (lock_type_to_change.equals("lock_type_slide")) {
						// For the slide type, nothing happens and the screen stays open.
						Log.d("locktype slide", "ignore");
					} else
						Log.d("next lock type", "unknow");
				} else {
					mFillNumberView.clearPassword();
					updatePassword();
					clearDotPassDisplay();
				}
			} else
				Log.d("SetPINActivity", "unknown action");
		}
	};

	private View.OnClickListener tvEmergencyOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private class MyOnFillNumberListener implements FillNumberView.OnFillNumberListener {

		@Override
		public void onStart() {
			// Records the start time of the first touch in nanoseconds.
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onOkButton() {

		}

		@Override
		public void onOkButtonLong() {

		}

		@Override
		public void onBackButton() {
			// Back clears the whole entry, not just the last digit.
			mFillNumberView.clearPassword();
			clearDotPassDisplay();
		}

		@Override
		public void onBackButtonLong() {

		}

		@Override
		public void onNumberButton(String currentPassword) {
			Utils.vibration(FillNumberChangePassActivity.this, 50);
			String newPass = currentPassword;
			// Input beyond four digits is cut back and written into the view, for example "12345"
			// becomes "1234".
			if (newPass.length() > MAX_PASSWORD_LENGTH) {
				newPass = newPass.substring(0, MAX_PASSWORD_LENGTH);
				mFillNumberView.setPassword(newPass);
			}
			updatePasswordTextView(newPass);
			passDisplay.setText(newPass);
		}
	}

	/**
	 * Fills one dot for each entered digit; dots beyond the length are left as they are, so a
	 * shorter entry relies on clearDotPassDisplay first.
	 */
	private void updatePasswordTextView(String newText) {
		setDotPassDisplay(newText.length());
		passDisplay.setText(newText);
	}

	/**
	 * Checks the entry against the fixed TEST_PASSWORD: a match plays the unlock sound and closes;
	 * a miss shakes the dots, vibrates for 150 ms and resets the entry.
	 */
	private boolean comparePassword(String currentPass) {
		boolean res = false;
		if (currentPass.equals(TEST_PASSWORD)) {
			res = true;
			unlock();
		} else {
			Utils.shakeAnimtion(FillNumberChangePassActivity.this, layoutIndicatorGroup);
			Utils.vibration(FillNumberChangePassActivity.this, 150);

			mFillNumberView.clearPassword();
			clearDotPassDisplay();
		}
		return res;
	}

	private void unlock() {
		Utils.playSound(FillNumberChangePassActivity.this);
		finish();
	}

	private void setDotPassDisplay(int currentPassLenght) {
		for (int j = 0; j < currentPassLenght; j++) {
			dotArr[j].setBackgroundResource(R.drawable.feelpass);
		}
	}

	/**
	 * Resets all four dots to the empty drawable, whatever the current entry length.
	 */
	private void clearDotPassDisplay() {
		for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
		}
	}

	/**
	 * Keeps the view's password to at most four characters, then redraws the dots and the text to
	 * match.
	 */
	private void updatePassword() {
		final String pwd = mFillNumberView.getPassword();
		if (pwd.length() >= MAX_PASSWORD_LENGTH) {
			mFillNumberView.setPassword(pwd.substring(0, MAX_PASSWORD_LENGTH));
		}
		updatePasswordTextView(mFillNumberView.getPassword());
	}

	/**
	 * Compares the two new-PIN entries with exact string equality; on a mismatch it gives shake
	 * and vibration feedback.
	 */
	private boolean validateNewPIN(String firstPIN, String secondPIN) {
		boolean res = false;
		if (firstPIN.equals(secondPIN)) {
			res = true;
		} else {
			Utils.shakeAnimtion(getApplicationContext(), layoutIndicatorGroup);
			Utils.vibration(this, 150);
		}
		return res;
	}

	/**
	 * Compares the entry with the stored PIN; if none is stored, OLD_PASS is empty, so only an
	 * empty entry matches.
	 */
	private boolean validateOldPIN(String enteredPin, String storedPin) {
		boolean res = false;
		if (enteredPin.equals(storedPin)) {
			res = true;
		} else {
			Utils.shakeAnimtion(getApplicationContext(), layoutIndicatorGroup);
			Utils.vibration(this, 150);
		}
		return res;
	}

	/**
	 * Writes the "null_value" marker rather than removing the key, because onCreate tests for that
	 * exact marker.
	 */
	private void destroyPIN() {
		Log.d("destroyPIN", "destroyPIN");
		PrefsUtils.setPrefStringData(this, "pref_pin_code_fill_number", "null_value");
	}

	/**
	 * Any return to this screen closes it. Only REQUEST_CODE_CHANGE_TYPE_CONFIRM with RESULT_OK
	 * also removes the PIN and reports RESULT_OK to this screen's caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The logging sits in a try block because data or its extras may be null, for example when
		// the child screen was cancelled.
		try {
			Log.d("IOs..requestCode", requestCode + "");
			Log.d("IOs..resultCode", resultCode + "");
			Log.d("IOs..data", data.getExtras().getString("change_lock_type_ok") + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (requestCode == ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_CONFIRM && resultCode == Activity.RESULT_OK) {
			destroyPIN();
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			finish();
		}

	}
}
