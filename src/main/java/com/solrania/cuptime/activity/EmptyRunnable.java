package com.solrania.cuptime.activity;

class EmptyRunnable implements Runnable {
    final TickTimerTask task;

    EmptyRunnable(TickTimerTask TickTimerTask) {
        this.task = TickTimerTask;
    }

    @Override
    public void run() {
    }
}
