/*
 * Runs the firmware screen's update flow as a chain of messages on this handler's thread. A
 * version reply posts 1004, which compares the server version with the cup's; if it is newer,
 * installFirmware checks the local image and posts either 1001, which calls startOad, or 1002,
 * which starts the downloads. Progress arrives as what 1. When the first image finishes the second
 * is downloaded, and when the second finishes 1003 is posted, which checks the image again.
 */
package com.solrania.cuptime.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;

import java.io.File;

class FirmwareUpdateHandler extends Handler {
    final SetFirmwareUpdate activity;

    FirmwareUpdateHandler(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    /**
     * Picks BIN-A-2.bin when the cup's level is odd and BIN-B-1.bin when it is even. For example,
     * level 7 gives BIN-A-2.bin and a comparison value of 3.
     */
    private void installFirmware() {
        File file;
        if ((UserSession.cup.level & 1) == 1) {
            file = new File(activity.updateDirPath + "/" + "BIN-A-2.bin");
        } else {
            file = new File(activity.updateDirPath + "/" + "BIN-B-1.bin");
        }
        if (file == null || !file.exists()) {
            if (file == null) {
                return;
            }
            // A missing image posts 1002, which downloads both images and comes back through 1003.
            if (!file.exists()) {
                Message
                        .obtain(activity.handler, 1002)
                        .sendToTarget();
                return;
            }
            return;
        }
        activity.loadImageInfo(file.getPath(), false);
        boolean updateVersionHigher;
        // Integer division drops the low bit that selects the file. For example, cup level 7
        // compares as 3, so an image level of 4 or more counts as newer.
        if (activity.imageInfo.level > UserSession.cup.level / 2) {
            updateVersionHigher = true;
        } else {
            updateVersionHigher = false;
        }
        if (updateVersionHigher) {
            Message.obtain(activity.handler, 1001)
                    .sendToTarget();
        } else {
            // An image that is not newer is deleted, and a new download is requested through 1002.
            file.delete();
            Message.obtain(activity.handler, 1002)
                    .sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        boolean updateVersionHigher;
        super.handleMessage(message);
        message.getData();
        switch (message.what) {
            case 1:
                // Nothing happens until the bytes received equal the total. For example, 2048 of
                // 3000 returns early, while 3000 of 3000 goes on.
                int downloaded = message.getData().getInt("size");
                int fileSize = message.getData().getInt("totalSize");
                String downloadingFile = message.getData().getString("fileName");
                int percent = (int) ((((float) downloaded) / ((float) fileSize)) * 100.0f);
                if (downloaded != fileSize) {
                    return;
                }
                // When BIN-A-2.bin finishes, BIN-B-1.bin is downloaded from lastName; when any
                // other file finishes, 1003 is posted.
                if (downloadingFile.equals("BIN-A-2.bin")) {
                    activity.downloadFirmware(activity.lastName, "BIN-B-1.bin");
                    return;
                } else {
                    Message.obtain(activity.handler, 1003)
                            .sendToTarget();
                    return;
                }
            case 1004:
                // Only a server version strictly greater than the cup's goes on to
                // installFirmware. Otherwise the cup is disconnected and the list is enabled
                // again.
                if (activity.updateVersion > UserSession.cup.level / 2) {
                    updateVersionHigher = true;
                } else {
                    updateVersionHigher = false;
                }
                if (updateVersionHigher) {
                    installFirmware();
                    return;
                }
                activity.statusText.setText(
                        activity.getResString(R.string.no_new_firmware));
                activity.app.bleService.disconnect(activity.selectedDevice);
                activity.firmwareListView.setEnabled(true);
                return;
            case 1001:
                activity.statusText.setText(
                        activity.getResString(R.string.updating_firmware));
                // The bar is reset to 0 before startOad so progress starts from an empty bar.
                activity.itemProgressBar.setVisibility(View.VISIBLE);
                activity.itemProgressBar.setProgress(0);
                activity.startOad();
                return;
            case 1002:
                activity.downloadFirmware(activity.lastPath,
                        "BIN-A-2.bin");
                return;
            case 1003:
                File file;
                if ((UserSession.cup.level & 1) == 1) {
                    file = new File(activity.updateDirPath + "/"
                            + "BIN-A-2.bin");
                } else {
                    file = new File(activity.updateDirPath + "/"
                            + "BIN-B-1.bin");
                }
                // Unlike installFirmware, a missing file here ends the flow with no message.
                if (file == null || !file.exists()) {
                    return;
                }
                activity.loadImageInfo(file.getPath(), false);
                if (activity.imageInfo.level > UserSession.cup.level / 2) {
                    updateVersionHigher = true;
                } else {
                    updateVersionHigher = false;
                }
                if (updateVersionHigher) {
                    Message.obtain(activity.handler,
                            1001).sendToTarget();
                    return;
                } else {
                    activity.statusText.setText(
                            activity.getResString(R.string.no_new_firmware));
                    activity.app.bleService.disconnect(activity.selectedDevice);
                    return;
                }
            // Only shows a toast; the status text is left unchanged.
            case -1:
                Toast.makeText(activity.getApplicationContext(),
                        activity.getResString(R.string.firmware_download_failed), Toast.LENGTH_SHORT)
                        .show();
                return;
            default:
                return;
        }
    }
}
