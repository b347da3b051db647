/*
 * Builds and starts one mask animation on a WaterProgressView. The "maskX" property sweeps from 0
 * to 20 units, and the "maskY" property moves from the owner's last level to the level for the new
 * value. ObjectAnimator drives these through the view's matching property setters. Both run
 * together over three seconds, and MaskAnimatorListener cleans up when the set ends.
 */
package com.solrania.cuptime.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.solrania.cuptime.R;

class MaskAnimationRunnable implements Runnable {
	
	private final int value;
	private final WaterProgressView view;
	final MaskAnimator owner;
	@Override
	public void run() {
		// The level is (25 - 0.21*value) units, so value 0 gives 25 units and value 100 gives 4
		// units.
		float maskY = owner.computeOffset(value);
		Drawable maskImage = owner.context.getResources().getDrawable(
				R.drawable.mask);
		ObjectAnimator maskAniX = ObjectAnimator.ofFloat(view, "maskX",
				new float[] { 0.0f, 4 * 5 * owner.unit });
		// Two repeats play the one-second sweep three times, matching the three-second vertical
		// move.
		maskAniX.setRepeatCount(2);
		maskAniX.setDuration(1000);
		maskAniX.setStartDelay(0);
		ObjectAnimator maskAniY = ObjectAnimator.ofFloat(view, "maskY",
				new float[] { owner.maskY, maskY });
		// Records the target before the animation runs, so the next animate call starts from this
		// level even if this one is cancelled partway.
		owner.maskY = maskY;
		maskAniY.setDuration(3000);
		maskAniY.setStartDelay(0);
		owner.animatorSet = new AnimatorSet();
		owner.animatorSet.playTogether(new Animator[] {maskAniX, maskAniY });
		owner.animatorSet.setInterpolator(new LinearInterpolator());
		owner.animatorSet.addListener(new MaskAnimatorListener(this, view));
		owner.animatorSet.start();
	}

	MaskAnimationRunnable(MaskAnimator owner, int value, WaterProgressView view) {
		super();
		this.owner = owner;
		this.value = value;
		this.view = view;
	}
}
