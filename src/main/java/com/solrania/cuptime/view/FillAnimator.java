/*
 * Grows a WaterProgressView from zero to its stats on a thread started by the constructor. After a
 * 200 ms pause, each 20 ms tick adds 3.6 degrees of arc and 1 percent, and raises fillAmount by
 * drink / perce, for perce ticks. It writes the view's fields directly and repaints through
 * postInvalidate.
 */
package com.solrania.cuptime.view;

/**
 * View filling animator.
 */
class FillAnimator implements Runnable{

	/**
	 * WaterProgressView
	 */
	final WaterProgressView view;
	
	/**
	 * The thread.
	 */
	private Thread thread;
	
	/**
	 * The fill amount added per step.
	 */
	float inc;
	
	int step;
	
	/**
	 * The state .
	 */
	private int state;
	
	/**
	 * 
	 * @param view Target view.
	 */
	public FillAnimator(WaterProgressView view) {
		this.view = view;
		// A zero perce would make this a division by zero. In that case the loop exits after the
		// pause and fillAmount jumps straight to the drink total.
		if(view.perce == 0){
			inc = view.stats.getDrink();
		}else {			
			inc = view.stats.getDrink() / view.perce;
		}
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() {
		while(true){
			
			switch (state) {
			case 0:
				try {
					Thread.sleep(200);
					state = 1;
				} catch (InterruptedException e) {}
				
				break;
			case 1:
				
			    try {
			    	Thread.sleep(20);
			    	 if(step < view.perce && view.perce != 0){
						view.sweepAngle += 3.6f;
						view.percent += 1;
					}
			    	
			    	 if(step <= view.perce && view.perce != 0){
			    		 if(step == view.perce){
			    			 view.fillAmount = view.stats.getDrink();
			    		 }else {
			    			 view.fillAmount += inc; 
			    		 }
			    	 }
					step ++;
					view.postInvalidate();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    default :
			    	break;
			}
			
			// For example, perce 50 gives 50 ticks: a 180-degree arc and 50 percent.
			if(step >= view.perce){
				break;
			}
		}
		view.fillAmount = view.stats.getDrink();
		view.postInvalidate();
	}
}
