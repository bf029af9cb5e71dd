package com.gartevia.screenlock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keypad of the fill-number lock: the same keypad as PasswordViewIos.
 */
public class FillNumberView extends PasswordViewIos {

	public interface OnFillNumberListener extends PasswordViewIos.OnNumberListener {
	}

	public FillNumberView(Context context) {
		super(context);
	}

	public FillNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
