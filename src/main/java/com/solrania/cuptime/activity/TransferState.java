/*
 * Holds the progress counters for one firmware transfer; reset sets them back to zero and derives
 * chunkSize from the loaded image.
 */
package com.solrania.cuptime.activity;

class TransferState {
    final SetFirmwareUpdate activity;
    short chunkIndex;

    short chunkSize;
    int packetIndex;
    int bytesSent;
    int retryCount;

    TransferState(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
        this.packetIndex = 0;
        this.chunkIndex = 0;
        this.chunkSize = 0;
        this.bytesSent = 0;
        this.retryCount = 0;
    }

    void reset() {
        this.packetIndex = 0;
        this.chunkIndex = 0;
        this.bytesSent = 0;
        this.retryCount = 0;
        // Needs imageInfo to be loaded first. For example, a volume of 4096 gives a chunkSize of
        // 1024, cast to short.
        this.chunkSize = ((short) (this.activity.imageInfo.volume / 4));
    }
}
