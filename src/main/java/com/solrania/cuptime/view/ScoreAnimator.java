/*
 * Animates a WaterProgressView toward new score, percent and drink targets on a background thread.
 * The constructor resets the arc and percent to zero, measures how far each value must move, and
 * spreads the drink change over the larger of the score and percent distances. run ticks every 20
 * ms after a 100 ms pause, stops after perceDelta ticks, then snaps fillAmount to the target.
 */
package com.solrania.cuptime.view;

class ScoreAnimator implements Runnable{

	/**
	 * The given value.
	 */
	int target;
	
	final WaterProgressView view;
	
	/**
	 * The thread for animation.
	 */
	private Thread thread;
	
	private float increment;
	
    private int scoreDelta;
	
	private int perceDelta;
	
	private int drinkDelta;
	
	private boolean up;
	
	private int state;
	
	private int step;
	/**
	 * 
	 * @param view The target view objects.
	 * @param score The target score value
	 * @param perce The target perce value.
	 * @param drink The target drink value in ml.
	 */
	public ScoreAnimator(WaterProgressView view, int score, int perce, int drink){
		this.view = view;
		view.sweepAngle= 0;
		view.percent = 0;
		
		// Converts the view's offset to score points at 0.4 density per point. With startOffset at
		// -35 density this gives 0.
		int scoreInit =(int) ((view.startOffset + 35f * view.density)/(0.4f * view.density));
		int perceInit = (int) (view.sweepAngle / 3.6f);
		int drinkInit = Math.round(view.fillAmount);
		if(score > scoreInit){
			up = true;
		}
		
		scoreDelta = Math.abs(score - scoreInit);
		perceDelta = Math.abs(perce - perceInit);
		drinkDelta = drink - drinkInit;
		
		target = drink;
		// When nothing needs to change, no thread starts, and the arc and percent stay at the zero
		// just set.
		if(scoreDelta == 0 && perceDelta == 0 && drinkDelta == 0){
			return;
		}
		// For example, fillAmount 200, drink 500, perce 60 and score 40 give drinkDelta 300 over
		// perceDelta 60, which is 5 ml per tick.
		if(scoreDelta <= perceDelta){
			if(perceDelta == 0){
				perceDelta = 1;
			}
			increment = (float) drinkDelta / perceDelta;
		}else{
			if (scoreDelta == 0) {
				scoreDelta = 1;
			}
			increment = (float) drinkDelta / scoreDelta;
		}
		thread = new Thread(this);
		thread.start();
	}
	
	public void run(){
		
		while(true){
			
			switch (state) {
			case 0:
				try {
					Thread.sleep(100);
					state = 1;
				} catch (InterruptedException e) {}
				
				break;
			case 1:
				try {
					
					Thread.sleep(20);
					if(step < perceDelta && perceDelta != 0){
						view.sweepAngle += 3.6f;
						view.percent += 1;
					}
					view.fillAmount += increment; 
					step ++;
					view.postInvalidate();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    default :
			    	break;
			}
			
			if(step >= perceDelta){
				break;
			}
		}
		view.fillAmount = target;
		view.postInvalidate();
	}
}
