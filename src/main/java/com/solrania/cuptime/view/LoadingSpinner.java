/*
 * Spins a view continuously about its centre and keeps state to show whether a spin is running.
 * start builds a one-second linear rotation that repeats forever. SpinnerAnimationListener writes
 * 0 into state when the rotation starts or repeats and -1 when it ends.
 */
package com.solrania.cuptime.view;

import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class LoadingSpinner{
	
	private Paint paint;
	private RotateAnimation rotation;
	/**
	 * -1 means not running and 0 means rotating; only SpinnerAnimationListener changes it.
	 */
	int state = -1;
	
	public int getState() {
		return this.state;
	}

	
	/**
	 * @Description Start the animation
	 */
	public void start(View view){
		// Rotates from 0 to 359 degrees about the view's own centre (0.5 of its width and height).
		rotation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(Animation.INFINITE);
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		view.startAnimation(rotation);
		this.rotation.setAnimationListener(new SpinnerAnimationListener(this));
	}

	
}
