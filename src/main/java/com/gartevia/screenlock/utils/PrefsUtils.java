/*
 * Static helpers that read and write string and boolean values in one private preferences file
 * named by PREF_NAME, together with the key names stored in it. Each call fetches the preferences
 * again from the given context, and both setters commit before returning. Readers never return
 * null: a missing string comes back as NULL_VALUE and a missing boolean as false, so callers
 * compare against those defaults, and isContainPreference is the way to tell an unset key from a
 * stored default.
 */
package com.gartevia.screenlock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefsUtils {
	public static final String PREF_NAME = "tohPref";

	/** lock screen's features **/
	public static final String PREF_ENABLE_LOCK = "pref_enable_lock";
	public static final String PREF_LOCK_SOUND = "pref_lock_sound";
	public static final String PREF_LOCK_VIBRATION = "pref_lock_vibration";
	public static final String PREF_LOCK_CAMERA = "pref_lock_camera";
	public static final String PREF_LOCK_TYPE = "pref_lock_type";
	public static final String PREF_PIN_CODE_FILL_NUMBER = "pref_pin_code_fill_number";
	public static final String PREF_PIN_CODE_PATTERN = "pref_pin_code_pattern";
	public static final String PREF_PIN_CODE_IOS = "pref_pin_code_ios";
	/** notification **/
	public static final String PREF_NOTIFICATION_ALREADY_ASKED = "pref_notification_already_asked";
	/** weather **/
	public static final String PREF_ENABLE_WEATHER = "pref_enable_weather";
	public static final String PREF_LAST_WEATHER_STATE = "pref_last_weather_state";
	public static final String PREF_LAST_WEATHER_LOCATION = "pref_last_weather_location";
	public static final String PREF_USE_CUSTOM_LOCATE = "pref_auto_locate";
	public static final String PREF_CUSTOM_LOCATION = "pref_custom_location";
	public static final String PREF_TEMPERATURE_SCALE = "pref_temperature_scale";
	public static final String PREF_TIME_FORMAT = "pref_time_format";
	/**Background**/
	public static final String PREF_IS_GALLERY_BACKGROUND = "pref_is_gallery_bg";
	public static final String PREF_GALLERY_IMAGE_URL =	 "pref_gallery_image_uri";
	public static final String PREF_TIME_TEXT_COLOR = "pref_time_text_color";
	/**
	 * Returned by getPrefStringData for an unset key in place of null, so callers can call equals
	 * on the result directly; a stored string equal to this value reads the same as no value.
	 */
	public static final String NULL_VALUE = "null_value";
	public static final String PREF_SLIDE_TEXT_COLOR = "pref_slide_text_color";
	public static final String PREF_TEXT_SLIDE = "pref_text_slide";
	public static final String PREF_WALLPAPER = "pref_wallpaper";
	/** Save Bitmap **/
	public static final String PREF_SAVED_BITMAP = "pref_saved_bitmap";

	public static void setPrefStringData(Context mContext, String key,
			String value) {
		// values may hold PIN codes, so only the key is logged
		Log.d("setPrefStringData", key);
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// method returns.
		editor.commit();
	}

	public static void setPrefBooleanData(Context mContext, String key,
			boolean value) {
		// Unlike the string setter, this logs the value together with the key.
		Log.d("setPrefBooleanData " + key, value + "");
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getPrefStringData(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String retValue = pref.getString(key, null);
		// Only the key is logged here, so stored values such as PIN codes stay out of the log.
		Log.d("retValue", key);
		if (retValue == null) {
			retValue = NULL_VALUE;
		}
		return retValue;
	}

	public static boolean getPrefBooleanData(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// An unset key reads false, the same as a stored false.
		return pref.getBoolean(key, false);
	}

	public static boolean isContainPreference(Context mContext, String key) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// True when the key holds any stored value, of any type.
		return pref.contains(key);
	}
}
