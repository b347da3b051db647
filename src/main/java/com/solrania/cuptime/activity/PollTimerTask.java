/*
 * Each time the timer runs, it turns the Bluetooth service's scanning back on from the timer's
 * background thread.
 */
package com.solrania.cuptime.activity;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
    final SetFirmwareUpdate activity;

    PollTimerTask(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void run() {
        this.activity.app.bleService.setScanning(true);
    }
}
