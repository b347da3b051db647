/*
 * Receives the drink history downloaded from the server. Records under the reply's info array are
 * written into the local water table through WaterRecordStore.saveDownloadedRecords, and a
 * broadcast then reports that the save succeeded. Whatever the outcome, onFinish ends the
 * pull-to-refresh held statically by HomeHistogram.
 */
package com.solrania.cuptime.storage;

import android.content.Context;
import android.content.Intent;

import com.solrania.cuptime.activity.HomeHistogram;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DownloadResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final Context context;

    DownloadResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFailure(Throwable throwable, String content) {
        super.onFailure(throwable, content);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        // Starts empty, so a reply without info, or with a non-array info that makes getJSONArray
        // throw, ends with length zero and neither saves nor broadcasts.
        JSONArray jsonArray = new JSONArray();
        try {
            if (jsonObject.has("info")) {
                jsonArray = jsonObject.getJSONArray("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            WaterRecordStore.saveDownloadedRecords(context, jsonArray);
            Intent intent = new Intent("com.solrania.cuptime.get_from_web_save_to_db_success");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        HomeHistogram.refreshView.onRefreshComplete();
    }

}
