/*
 * Background counter for CircleProgressView: it waits 200 ms, then every 15 ms adds 3.6 degrees
 * and one to the shown value and requests a redraw, until step reaches totalSteps. For example, 80
 * steps end at 288 degrees after about 1.4 seconds.
 */
package com.solrania.cuptime.view;

class ProgressThread implements Runnable {
	final CircleProgressView owner;
	private int phase;
	int step;
	private Thread worker;
	

	public ProgressThread(CircleProgressView circleProgressView) {
		super();
		this.owner = circleProgressView;
		this.worker = new Thread(this);
		this.worker.start();
	}

	public void run() {
		// The do-while runs once even when totalSteps is 0, so only the initial 200 ms wait
		// happens before it exits.
		do {
			switch (phase) {
			case 0:
				try {
					Thread.sleep(200);
					phase = 1;
				} catch (InterruptedException interruptedexception) {
				}
				break;
			case 1:
				try {
					Thread.sleep(15);
					owner.sweepAngle += 3.6f;
					owner.displayValue += 1;
					step++;
					// Uses postInvalidate because this runs off the UI thread.
					owner.postInvalidate();
				} catch (InterruptedException interruptedexception1) {
					interruptedexception1.printStackTrace();
				}
				break;
			default:
				break;
			}
		} while (step < owner.totalSteps);
	}
}
