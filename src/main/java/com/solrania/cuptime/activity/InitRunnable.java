/*
 * Calls stopOad on the firmware update screen when run, on whatever thread it is posted to.
 */
package com.solrania.cuptime.activity;

class InitRunnable implements Runnable {
    final SetFirmwareUpdate activity;

    InitRunnable(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void run() {
        this.activity.stopOad();
    }
}
