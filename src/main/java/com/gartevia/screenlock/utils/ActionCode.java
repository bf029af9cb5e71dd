/*
 * String constants used as keys and values: ACTION_NAME names an action key and the ACTION_
 * constants are the values it can hold, LOCK_TYPE_NAME does the same for the LOCK_TYPE_ constants,
 * and the last four are values for temperature scale and time format.
 */
package com.gartevia.screenlock.utils;

public class ActionCode {

	public static final String ACTION_NAME = "action";
	/**
	 * Every value in the file is a distinct string, so a receiver can tell them apart with equals.
	 */
	public static final String ACTION_UNLOCK = "unlock_pin";
	public static final String ACTION_NEW_PIN = "new_pin";
	public static final String ACTION_CONFIRM_PIN = "confirm_pin";
	public static final String ACTION_ENTER_PIN = "enter_pin";
	public static final String ACTION_CHANGE_PIN = "change_pin";
	public static final String ACTION_DESTROY_PIN = "destroy_pin";
	public static final String ACTION_CHANGE_LOCK_TYPE = "change_lock_type";

	public static final String LOCK_TYPE_NAME = "lock_type_name";
	public static final String LOCK_TYPE_PATTERN = "lock_type_pattern";
	public static final String LOCK_TYPE_FILL_NUMBER = "lock_type_fill_number";
	public static final String LOCK_TYPE_OS_9 = "lock_type_os_9";
	public static final String LOCK_TYPE_SLIDE = "lock_type_slide";
	
	public static final String TEMPERATURE_CELCIUS = "temp_cel";
	public static final String TEMPERATURE_FAHRENHEIT = "temp_fah";
	public static final String TIME_FORMAT_12 = "format_12";
	public static final String TIME_FORMAT_24 = "format_24";

}
