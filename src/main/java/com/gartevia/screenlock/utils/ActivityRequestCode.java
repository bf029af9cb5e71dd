/*
 * Integer request codes, each distinct so that a result can be matched to the request that made
 * it, with the 200-range codes kept apart from the small ones.
 */
package com.gartevia.screenlock.utils;

public class ActivityRequestCode {
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	public static final int REQUEST_CODE_CHANGE_TYPE = 2;
	public static final int REQUEST_CODE_CHANGE_TYPE_EXIST_PIN = 3;
	public static final int REQUEST_CODE_CHANGE_TYPE_CONFIRM = 4; 
	public static final int REQUEST_CODE_TYPE_CAMERA = 200;
	public static final int REQUEST_CODE_TYPE_CALCULATOR = 201;
	public static final int REQUEST_CODE_TYPE_CLOCK = 202;
	public static final int REQUEST_CODE_TYPE_EMERGENCY = 203;
	public static final int REQUEST_CODE_TYPE_AIR_PLANE_MODE = 204;
 
}
