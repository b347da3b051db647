/*
 * Mirrors the spinner's rotation lifecycle into LoadingSpinner.state: 0 once it starts or repeats,
 * and -1 once it ends.
 */
package com.solrania.cuptime.view;

import android.view.animation.Animation;

class SpinnerAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.state = -1;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		owner.state = 0;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.state = 0;
	}
	
	final  LoadingSpinner owner;

	SpinnerAnimationListener(LoadingSpinner loadingspinner) {
		super();
		owner = loadingspinner;
	}
}
