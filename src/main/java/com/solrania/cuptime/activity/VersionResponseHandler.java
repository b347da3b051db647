/*
 * Handles the firmware version request through the async HTTP library's JSON handler. onStart
 * shows the progress bar. Each failure path hides the bar, shows a toast and marks the version as
 * unknown. A success stores both download paths and the server version, then posts 1004 so
 * FirmwareUpdateHandler can compare versions.
 */
package com.solrania.cuptime.activity;

import android.view.View;

import com.solrania.cuptime.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VersionResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    final SetFirmwareUpdate activity;

    VersionResponseHandler(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.activity.itemStatusBar.setVisibility(View.VISIBLE);
        this.activity.statusText.setVisibility(View.GONE);
    }

    /**
     * The three onFailure overloads differ only in the body type the library parsed, and all three
     * update the screen the same way.
     */
    @Override
    public void onFailure(Throwable throwable, String s) {
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(R.string.version_request_failed));
        this.activity.statusText.setText(
                this.activity.getResString(R.string.version_unknown));
    }

    @Override
    public void onFailure(Throwable throwable, JSONArray jsonarray) {
        super.onFailure(throwable, jsonarray);
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(R.string.version_request_failed));
        this.activity.statusText.setText(
                this.activity.getResString(R.string.version_unknown));
    }

    @Override
    public void onFailure(Throwable throwable, JSONObject jsonobject) {
        super.onFailure(throwable, jsonobject);
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(R.string.version_request_failed));
        this.activity.statusText.setText(
                this.activity.getResString(R.string.version_unknown));
    }

    @Override
    public void onSuccess(JSONObject jsonobject) {
        super.onSuccess(jsonobject);
        try {
            // urla is used for the BIN-A-2.bin download and urlb for BIN-B-1.bin. Both are set
            // before 1004 is posted because the handler chain reads them.
            this.activity.lastPath = jsonobject.getString("urla");
            this.activity.lastName = jsonobject.getString("urlb");
            String versionString = jsonobject.getString("version");
            // A version that is not a short integer throws NumberFormatException, which is caught
            // below, so 1004 is never posted and the flow stops.
            this.activity.updateVersion = Short.parseShort(versionString);
            // An odd image level gives colorCode 'B' and an even one gives 'A'; for example, level
            // 5 gives 'B'.
            boolean isIdx1 = (this.activity.imageInfo.level & 1) == 1;
            this.activity.imageInfo.colorCode = isIdx1 ? 'B' : 'A';
            this.activity.handler.sendEmptyMessage(1004);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Runs on every outcome so the progress bar does not stay visible after a reply.
            this.activity.itemStatusBar.setVisibility(View.GONE);
            this.activity.statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleSuccessJsonMessage(int i, Object o) {
        super.handleSuccessJsonMessage(i, o);
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
    }
}
