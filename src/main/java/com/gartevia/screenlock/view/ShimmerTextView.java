package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text carries a light band, a third of the width wide, placed by setProgress:
 * 0 puts it just left of the text, 1 just right of it. Plain text until Shimmer moves it.
 */
public class ShimmerTextView extends TextView {

	private LinearGradient mGradient;
	private final Matrix mMatrix = new Matrix();
	private int mGradientColor;
	private int mGradientWidth;
	private float mProgress = -1;

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		if (mProgress >= 0 && width > 0) {
			int color = getCurrentTextColor();
			float band = width / 3f;
			// Rebuilt when the text colour or the width changes.
			if (mGradient == null || color != mGradientColor || width != mGradientWidth) {
				mGradientColor = color;
				mGradientWidth = width;
				mGradient = new LinearGradient(0, 0, band, 0, new int[] { color, Color.WHITE, color },
						null, Shader.TileMode.CLAMP);
			}
			mMatrix.setTranslate(-band + mProgress * (width + band), 0);
			mGradient.setLocalMatrix(mMatrix);
			getPaint().setShader(mGradient);
		}
		super.onDraw(canvas);
	}
}
