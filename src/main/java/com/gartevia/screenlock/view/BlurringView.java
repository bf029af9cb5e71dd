/*
 * Fills itself with a blurred copy of what lies behind it. After a layout that changed its bounds,
 * it draws its parent's background and the visible siblings that come before it into a bitmap the
 * size of this view. It then hands that bitmap to BlurBuilder, which sets the blurred result as
 * this view's background.
 */
package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gartevia.screenlock.utils.BlurBuilder;

/**
 * Shows, blurred, what lies behind it: its parent's background and the siblings before it,
 * snapshotted whenever it is laid out at a new place or size.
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
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// An unchanged position and size, an empty size or a parent that is not a ViewGroup leaves
		// the previous background in place.
		if (!changed || getWidth() <= 0 || getHeight() <= 0 || !(getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) getParent();
		Bitmap snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(snapshot);
		// Shifting by the view's offset maps parent coordinates into the snapshot; with left 40, a
		// sibling drawn at parent x 40 lands at snapshot x 0.
		canvas.translate(-left, -top);
		Drawable bg = parent.getBackground();
		if (bg != null) {
			bg.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			bg.draw(canvas);
		}
		// Only children earlier in the parent's drawing order are painted, which are the ones
		// drawn beneath this view.
		for (int i = 0; i < parent.indexOfChild(this); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				child.draw(canvas);
				canvas.restore();
			}
		}
		// The radius of 15 applies to BlurBuilder's quarter-size copy.
		BlurBuilder.blur(getContext(), snapshot, this, 15);
	}
}
