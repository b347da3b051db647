/*
 * Downloads one firmware file by HTTP GET into a local file on a background thread and reports
 * progress to the firmware screen's handler. The constructor swaps the screen's status text for
 * its progress bar. run streams the body in 1024-byte blocks and posts a message with what 1 after
 * each block, and at the end it swaps the two views back. The handler treats the file as complete
 * when the reported bytes equal the reported total.
 */
package com.solrania.cuptime.activity;

import android.os.Message;
import android.view.View;

import com.solrania.cuptime.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class FirmwareDownloadThread extends Thread {
    private int downloadedBytes;
    private int totalBytes;
    private boolean finished;
    final SetFirmwareUpdate activity;
    private File targetFile;
    private String url;
    private String fileName;
    /**
     * Checked after each read; when it is true the loop ends and the partial file is closed.
     */
    private boolean cancelled;

    public FirmwareDownloadThread(SetFirmwareUpdate setFirmwareUpdate, File file, String url, String fileName) {
        this.activity = setFirmwareUpdate;
        this.targetFile = file;
        this.url = url;
        this.fileName = fileName;
        this.cancelled = false;
        // These view changes run on whichever thread builds this object, not on the download
        // thread.
        setFirmwareUpdate.itemStatusBar.setVisibility(View.VISIBLE);
        setFirmwareUpdate.statusText.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        super.run();
        RandomAccessFile localRandomAccessFile;
        try {
            URL localURL = new URL(this.url);
            HttpURLConnection localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
            // Only the connect phase has a 5-second limit; no read timeout is set here.
            localHttpURLConnection.setConnectTimeout(5000);
            localHttpURLConnection.setRequestMethod("GET");
            localHttpURLConnection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            localHttpURLConnection.setRequestProperty("Accept-language", "zh-CN");
            localHttpURLConnection.setRequestProperty("Referer", this.url);
            localHttpURLConnection.setRequestProperty("Charset", "UTF-8");
            localHttpURLConnection.setRequestProperty("connection", "Keep-Alive");
            localHttpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            localHttpURLConnection.connect();
            // Any status other than 200 writes nothing and goes straight to the finally block,
            // leaving finished false.
            if (localHttpURLConnection.getResponseCode() == 200) {
                // getContentLength returns -1 when the server sends no length.
                this.totalBytes = localHttpURLConnection.getContentLength();
                InputStream localInputStream = localHttpURLConnection.getInputStream();
                byte[] arrayOfByte = new byte[1024];
                // Mode rwd writes each block's content straight through to the storage device.
                localRandomAccessFile = new RandomAccessFile(this.targetFile, "rwd");
                int read;
                // The read happens before the cancel check, so on cancel one block is read and
                // then dropped.
                while (((read = localInputStream.read(arrayOfByte, 0, 1024)) != -1) && (!this.cancelled)) {
                    localRandomAccessFile.write(arrayOfByte, 0, read);
                    this.downloadedBytes = (read + this.downloadedBytes);
                    // The message is bound to the screen's handler with what 1, so it is handled
                    // on that handler's thread. For example, a 3000-byte file sends three
                    // messages, reporting 1024, 2048 and 3000 bytes.
                    Message message = Message.obtain(activity.handler, 1);
                    message.getData().putInt("downloading", this.downloadedBytes);
                    message.getData().putInt("size", this.downloadedBytes);
                    message.getData().putInt("totalSize", this.totalBytes);
                    message.getData().putString("fileName", this.fileName);
                    message.sendToTarget();
                }
                localRandomAccessFile.close();
                localInputStream.close();
                this.finished = true;
            }
        } catch (SocketTimeoutException localConnectTimeoutException) {
            // This is caught before IOException, which it extends, so a timeout gets its own toast
            // and downloadedBytes is left unchanged.
            localConnectTimeoutException.printStackTrace();
            activity.statusText.setText(activity.getResString(R.string.firmware_download_failed));
            activity.showToast(activity.getResString(R.string.download_timeout));
        } catch (IOException localIOException) {
            this.downloadedBytes = -1;
            localIOException.printStackTrace();
            activity.statusText.setText(activity.getResString(R.string.firmware_download_failed));
            activity.showToast(activity.getResString(R.string.download_error));
        } finally {
            // Runs on every path, including a non-200 response, so the progress bar is hidden
            // again.
            activity.itemStatusBar.setVisibility(View.GONE);
            activity.statusText.setVisibility(View.VISIBLE);
        }
    }
}
