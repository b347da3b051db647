package com.solrania.cuptime.view;

import android.animation.AnimatorSet;
import android.content.Context;

import com.solrania.cuptime.R;

/**
 * Runs one mask animation at a time. maskY holds the last target and starts at 25 units, the
 * value-0 position.
 */
public class MaskAnimator {
	
	Context context;
	AnimatorSet animatorSet;
	float maskY;
	float unit;
	
	public MaskAnimator(Context context){
		this.context = context;
		this.unit = context.getResources().getDimension(R.dimen.cm);
		this.maskY = 25 * unit ;
	}

	final float computeOffset(int value){
		// 0.21 units per value, so 100 gives 25 - 21 = 4 units and 0 gives 25 units. Values above
		// about 119 give a negative offset.
		float progress = 0.21f * value;
		return  (25 - progress) * unit;
	}
    /**
     * start animation of mask
     * @param progressView the view whose mask is animated
     * @param value the target value
     */
    public void animate(WaterProgressView progressView , int value){
    	// Stops the previous set so two sets never drive the same properties.
    	if (animatorSet != null)
    		animatorSet.cancel();
    	new MaskAnimationRunnable(this, value, progressView).run();
    }
}
