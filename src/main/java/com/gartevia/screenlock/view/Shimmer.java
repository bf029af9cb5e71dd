package com.gartevia.screenlock.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Moves the light band of a ShimmerTextView across it, over and over, once per duration.
 * The animation runs while the view is attached to a window.
 */
public class Shimmer {

	private long mDuration = 1000;

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void start(final ShimmerTextView view) {
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(mDuration);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setProgress((Float) animation.getAnimatedValue());
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				if (!animator.isStarted()) {
					animator.start();
				}
			}

			public void onViewDetachedFromWindow(View v) {
				animator.cancel();
			}
		});
		if (view.isAttachedToWindow()) {
			animator.start();
		}
	}
}
