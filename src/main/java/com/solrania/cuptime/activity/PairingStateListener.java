/*
 * Turns off the Bluetooth service's scanning whenever a disconnect is reported to the pairing
 * screen; a connect event does nothing.
 */
package com.solrania.cuptime.activity;

import com.solrania.cuptime.broadcastReceiver.BluetoothCallback;

class PairingStateListener extends BluetoothCallback {
    final SetPairingInformation activity;

    PairingStateListener(SetPairingInformation setPairingInformation) {
        this.activity = setPairingInformation;
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
        this.activity.app.bleService.setScanning(false);
    }
}
