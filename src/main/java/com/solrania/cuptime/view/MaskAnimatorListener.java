/*
 * When the mask AnimatorSet ends, schedules a redraw of the water view and clears MaskAnimator's
 * reference to the set. The next animate call then finds no set to cancel.
 */
package com.solrania.cuptime.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Build;

class MaskAnimatorListener implements Animator.AnimatorListener{
	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	@SuppressLint("NewApi")
	public void onAnimationEnd(Animator animator) {
		// postInvalidateOnAnimation exists only from API 16, so older devices fall back to
		// postInvalidate.
		if (Build.VERSION.SDK_INT < 16) {
			view.postInvalidate();
		} else {
			view.postInvalidateOnAnimation();
		}
		
		// Also runs after a cancel, because Animator.cancel ends the animation and calls
		// onAnimationEnd.
		owner.owner.animatorSet = null;
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
		System.out.println("repeat");

	}

	@Override
	public void onAnimationStart(Animator animator) {
	}
	final MaskAnimationRunnable owner;
	private final WaterProgressView view;

	MaskAnimatorListener(MaskAnimationRunnable maskanimationrunnable,WaterProgressView view) {
		super();
		this.owner = maskanimationrunnable;
		this.view = view;
	}
}
