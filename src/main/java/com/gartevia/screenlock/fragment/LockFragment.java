/*
 * Shows a four-digit PIN pad with four indicator dots and unlocks by finishing the hosting
 * activity when the typed digits equal the stored PIN. onCreate loads the PIN from preferences
 * into a static field, and onCreateView builds the layout and adds the pad view into the lock
 * view. Keypad events arrive through MyOnNumberListener, which trims the pad's buffer to four
 * characters, redraws the dots and text, and compares once four digits are in. The cancel label
 * doubles as a delete key: it clears a non-empty entry, or moves the main pager when the entry is
 * empty.
 */
package com.gartevia.screenlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevia.screenlock.R;
import com.gartevia.screenlock.activity.KMainActivity;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.PasswordViewIos;

public class LockFragment extends Fragment {

	private static final String ARG_POSITION = "position";
	private int position;

	private static final int MAX_PASSWORD_LENGTH = 4;

	private PasswordViewIos mLockPasswordView;
	private LinearLayout lockView;
	private TextView passDisplay, tvEmergency, tvCancelUnlock;
	/**
	 * Static, so every instance of this fragment shares it, and each onCreate overwrites it with
	 * the current preference value.
	 */
	private static String APP_PASSWORD;
	private PasswordViewIos.OnNumberListener mPasswordListener;
	private long mTimeFirstFingerDown;

	private ImageView dot_1, dot_2, dot_3, dot_4;
	private ImageView[] dotArr;

	private LinearLayout layoutIndicatorGroup;

	/**
	 * The position is stored in the arguments bundle, which the framework keeps when it recreates
	 * the fragment; onCreate reads it back.
	 */
	public static LockFragment newInstance(int position) {
		LockFragment f = new LockFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the fragment was built through newInstance; without arguments, getArguments() is
		// null and this call throws.
		position = getArguments().getInt(ARG_POSITION);
		mPasswordListener = new MyOnNumberListener();

		APP_PASSWORD = PrefsUtils.getPrefStringData(getActivity(),
				"pref_pin_code_ios");
		Log.d("APP_PASSWORD", "loaded");
		// The "null_value" marker leaves nothing to compare against, so the hosting activity is
		// closed instead of showing the pad.
		if (APP_PASSWORD.equals("null_value")) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.fragment_lock, container, false);

		// Inflated without a parent so it can be added to lockView below; the listener is attached
		// before any key can be pressed.
		mLockPasswordView = (PasswordViewIos) inflater.inflate(
				R.layout.view_lock_ios9, null);
		mLockPasswordView.setListener(mPasswordListener);
		// Must run before the next two lines, because init is what assigns lockView.
		init(view);

		lockView.setGravity(Gravity.CENTER);
		lockView.addView(mLockPasswordView);

		return view;
	}

	/**
	 * Reads the pad's buffer, cuts it to four characters if longer, then redraws from the possibly
	 * trimmed value; for example "12345" becomes "1234" and all four dots fill.
	 */
	private void updatePassword() {
		String pwd = mLockPasswordView.getPassword();
		if (pwd.length() >= MAX_PASSWORD_LENGTH) {
			mLockPasswordView.setPassword(pwd.substring(0,
					MAX_PASSWORD_LENGTH));
		}
		updatePasswordTextView(mLockPasswordView.getPassword());
	}

	private void updatePasswordTextView(final String newText) {
		Log.d("Current Pass", newText.length() + "");
		setDotPassDisplay(newText.length());

		passDisplay.setText(newText);
	}

	/**
	 * On a match the activity finishes. Otherwise the entry is rejected with a shake and a
	 * vibration, and the buffer, the dots and the cancel label are reset. Returns true only on a
	 * match.
	 */
	private boolean comparePassword(final String currentPass) {
		boolean matched;
		if (currentPass.equals(APP_PASSWORD)) {
			unlock();
			matched = true;
		} else {
			Utils.shakeAnimtion(getActivity(), layoutIndicatorGroup);
			Utils.vibration(getActivity(), 150);
			mLockPasswordView.clearPassword();
			clearDotPassDisplay();
			// The buffer is empty again, so the label goes back to cancel and its next tap moves
			// the pager rather than clearing.
			tvCancelUnlock.setText(R.string.btn_cancel);
			matched = false;
		}
		return matched;
	}

	// unlock screen activity
	private void unlock() {
		Log.d("Unlocked", "OK");
		// The sound is started before finish() so the activity still exists when getActivity() is
		// called.
		Utils.playSound(getActivity());
		getActivity().finish();
	}

	private void init(View view) {

		lockView = (LinearLayout) view.findViewById(R.id.lock_view);

		passDisplay = (TextView) view.findViewById(R.id.pass_display);
		tvEmergency = (TextView) view.findViewById(R.id.tv_emergency);
		tvCancelUnlock = (TextView) view.findViewById(R.id.tv_cancel_unlock);

		layoutIndicatorGroup = (LinearLayout) view
				.findViewById(R.id.layout_indicator_group);
		dot_1 = (ImageView) view.findViewById(R.id.pass_display_indicator_1);
		dot_2 = (ImageView) view.findViewById(R.id.pass_display_indicator_2);
		dot_3 = (ImageView) view.findViewById(R.id.pass_display_indicator_3);
		dot_4 = (ImageView) view.findViewById(R.id.pass_display_indicator_4);

		// Sized by MAX_PASSWORD_LENGTH but filled with exactly four views, so changing the
		// constant also needs matching indicator views here.
		dotArr = new ImageView[MAX_PASSWORD_LENGTH];
		dotArr[0] = dot_1;
		dotArr[1] = dot_2;
		dotArr[2] = dot_3;
		dotArr[3] = dot_4;

		tvEmergency.setOnClickListener(tvEmergencyOnClick);
		tvCancelUnlock.setOnClickListener(tvCancelUnlockOnClick);
	}

	/**
	 * Fills the first currentPassLenght dots and empties the rest.
	 */
	private void setDotPassDisplay(int currentPassLenght) {
		// For a length of 2, dots 0 and 1 are filled and dots 2 and 3 are shown open.
		for (int j = 0; j < dotArr.length; j++) {
			dotArr[j].setBackgroundResource(j < currentPassLenght ? R.drawable.feelpass : R.drawable.open_dot);
		}
	}

	private void clearDotPassDisplay() {
		for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
			dotArr[i].setBackgroundResource(R.drawable.open_dot);
		}
	}

	private View.OnClickListener tvEmergencyOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// SINGLE_TOP reuses the emergency dialer if it is already at the top of its task
			// instead of stacking another copy.
			Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);
		}
	};

	private View.OnClickListener tvCancelUnlockOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("mLockPasswordView.getPassword()", String
					.valueOf(mLockPasswordView.getPassword() == null ? 0
							: mLockPasswordView.getPassword().length()));
			// An empty entry sends the pager to item 2; otherwise the entry is wiped with the same
			// shake and vibration as a rejected PIN, and updatePassword redraws from the now empty
			// buffer.
			if (mLockPasswordView.getPassword().equals("")
					|| mLockPasswordView.getPassword() == null) {
				KMainActivity.kPager.setCurrentItem(2);
			} else {
				mLockPasswordView.clearPassword();
				Utils.shakeAnimtion(getActivity(), layoutIndicatorGroup);
				Utils.vibration(getActivity(), 150);
				clearDotPassDisplay();
				updatePassword();
				tvCancelUnlock.setText(R.string.btn_cancel);
			}
		}
	};

	private class MyOnNumberListener implements PasswordViewIos.OnNumberListener {

		@Override
		public void onStart() {
			mTimeFirstFingerDown = System.nanoTime();
		}

		@Override
		public void onBackButton() {
			// Only redraws from whatever the pad now holds in its buffer.
			updatePassword();
		}

		@Override
		public void onBackButtonLong() {
			updatePassword();
		}

		@Override
		public void onNumberButton(String newPassword) {
			// A short 50 ms pulse per key, against the 150 ms pulse used for a rejected entry.
			Utils.vibration(getActivity(), 50);

			// After a digit the entry is non-empty, so the label switches to delete.
			tvCancelUnlock.setText(R.string.btn_delete);

			if (newPassword.length() > MAX_PASSWORD_LENGTH) {
				newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
				mLockPasswordView.setPassword(newPassword);
			}
			updatePasswordTextView(newPassword);
			// The fourth digit triggers the check without pressing OK; for example typing 1, 2, 3,
			// 4 compares "1234" at once.
			if (newPassword.length() == MAX_PASSWORD_LENGTH) {
				comparePassword(newPassword);
			}

		}

		@Override
		public void onOkButton() {
			// Compares whatever the buffer holds, so an entry shorter than four digits is checked
			// as well.
			comparePassword(mLockPasswordView.getPassword());
		}

		@Override
		public void onOkButtonLong() {
		}

	}
}
