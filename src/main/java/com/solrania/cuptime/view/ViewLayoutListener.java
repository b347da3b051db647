package com.solrania.cuptime.view;

import android.view.ViewTreeObserver;

/**
 * Listens to pre draw tree nodes.
 */
class ViewLayoutListener implements ViewTreeObserver.OnPreDrawListener{

	/**
	 * Target water progress objects.
	 */
	final WaterProgressView view;
	/**
	 * 
	 * @param view Target water progress view.
	 */
	ViewLayoutListener(WaterProgressView view){
		this.view = view;
	}
	
	@Override
    public boolean onPreDraw(){	
		// Starts filling once, on the first draw when the view has been laid out. Removing the
		// listener stops later draws from starting it again. Returning false skips this one frame.
		new FillAnimator(view);
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		return false;
    }
}
