/*
 * Each tick adds one to retryCount. While a transfer is running it also writes the next block, and
 * on every 20th tick it posts an empty runnable to the UI thread.
 */
package com.solrania.cuptime.activity;

import java.util.TimerTask;

class TickTimerTask extends TimerTask {
    final SetFirmwareUpdate activity;

    TickTimerTask(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void run() {
        this.activity.transferState.retryCount++;
        if (this.activity.transferring) {
            this.activity.writeNextBlock();
            if (activity.transferState.retryCount % 20 == 0) {
                this.activity.runOnUiThread(new EmptyRunnable(this));
            }
        }
    }
}
