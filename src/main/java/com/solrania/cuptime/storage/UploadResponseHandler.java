/*
 * Completes an upload of drink records. Any reply without an err_code marks every record of the
 * current uid as uploaded through WaterRecordStore.markAllUploaded.
 */
package com.solrania.cuptime.storage;

import android.content.Context;

import org.json.JSONObject;

class UploadResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final Context context;

    UploadResponseHandler(Context context) {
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
        // If marking fails, the exception is only logged, so the rows keep is_upload 0, where
        // getUnuploadedRecords still finds them.
        try {
            //将数据的is_upload 改成1
            if (!jsonObject.has("err_code"))
                WaterRecordStore.markAllUploaded(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
