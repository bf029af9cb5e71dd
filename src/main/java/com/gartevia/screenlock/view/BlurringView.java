package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.gartevia.screenlock.utils.BlurBuilder;
import com.gartevia.screenlock.utils.Utils;

/**
 * Shows a blurred copy of its parent's background, taken when it is attached to a window.
 */
public class BlurringView extends View {

	public BlurringView(Context context) {
		super(context);
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurringView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getParent() instanceof View) {
			Drawable bg = ((View) getParent()).getBackground();
			if (bg != null) {
				BlurBuilder.blur(getContext(), Utils.drawableToBitmap(bg), this, 15);
			}
		}
	}
}
