/*
 * Shows the static progressPercent as text and on the progress bar. Because it changes views, it
 * has to run on the UI thread.
 */
package com.solrania.cuptime.activity;

class ProgressUpdateRunnable implements Runnable {
    final SetFirmwareUpdate activity;

    ProgressUpdateRunnable(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void run() {
        this.activity.statusText.setText(SetFirmwareUpdate.progressPercent + "%");
        this.activity.itemProgressBar.setProgress(SetFirmwareUpdate.progressPercent);
    }
}
