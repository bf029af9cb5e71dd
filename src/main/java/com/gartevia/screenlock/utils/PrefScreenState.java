/*
 * Keeps one boolean, whether the screen is marked unlocked, in its own private preferences file,
 * separate from the file PrefsUtils uses.
 */
package com.gartevia.screenlock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefScreenState {

	public static final String KEY_PREF_SAVE_STATE_SCREEN = "KEY_PREF_SAVE_STATE_SCREEN";
	public static final String SAVE_STATE_SCREEN = "PREF_SAVE_STATE_SCREEN";
	SharedPreferences.Editor editor;
	Context context;
	SharedPreferences sharedpreferences;

	public PrefScreenState(Context context) {
		this.context = context;
		sharedpreferences = context.getSharedPreferences(SAVE_STATE_SCREEN,
				Context.MODE_PRIVATE);
		// One editor is made per instance and reused by every call to the setter.
		editor = sharedpreferences.edit();
	}

	public void setScreenStateUnlocked(boolean state) {
		editor.putBoolean(KEY_PREF_SAVE_STATE_SCREEN, state);
		editor.commit();
	}

	public boolean getScreenStateUnlocked() {
		// Reads false until the flag has been written at least once.
		return sharedpreferences.getBoolean(KEY_PREF_SAVE_STATE_SCREEN, false);
	}
}
