/*
 * Runs a find, connect and reset sequence for the pairing screen. When the scan finds the device
 * whose name the user picked, it stops scanning, stores the device in the screen's static
 * connectedDevice and connects by address. Once communication starts it sends a reset. A
 * successful reset dismisses the progress dialog, shows a toast, disconnects and removes the
 * stored binding for the picked serial.
 */
package com.solrania.cuptime.activity;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.broadcastReceiver.CupEventReceiver;
import com.solrania.cuptime.storage.UserSession;

class DeviceFoundReceiver extends CupEventReceiver {
    final SetPairingInformation activity;

    DeviceFoundReceiver(SetPairingInformation setPairingInformation) {
        this.activity = setPairingInformation;
    }

    @Override
    public void onCommunication(BluetoothDevice bluetoothDevice) {
        this.activity.app.bleService.sendReset(SetPairingInformation.connectedDevice);
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, String deviceName, String oldOrNew, String drink, String score) {
        // Matches by name only, so other devices found during the scan are ignored and scanning
        // continues.
        if (deviceName.equals(this.activity.selectedName)) {
            this.activity.app.bleService.setScanning(false);
            SetPairingInformation.connectedDevice = bluetoothDevice;
            this.activity.app.bleService.connect(SetPairingInformation.connectedDevice.getAddress());
        }
    }

    @Override
    public void onDisconnect() {
        // Guarded so that a disconnect with no dialog showing does nothing.
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onResetSuccess() {
        this.activity.progressDialog.dismiss();
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.unbind_success), Toast.LENGTH_SHORT).show();
        this.activity.app.bleService.disconnect(SetPairingInformation.connectedDevice);
        UserSession.removeBind(this.activity, this.activity.selectedSn);
    }
}
