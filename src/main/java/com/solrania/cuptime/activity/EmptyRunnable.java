/*
 * Does nothing when run; TickTimerTask posts it to the UI thread.
 */
package com.solrania.cuptime.activity;

class EmptyRunnable implements Runnable {
    final TickTimerTask task;

    EmptyRunnable(TickTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
