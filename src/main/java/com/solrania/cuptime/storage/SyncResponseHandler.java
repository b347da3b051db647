/*
 * Finishes a sync request. Unless the reply has an err_code, the uid it returns becomes the
 * session uid. The default head icon and basic user data are then saved, the current bind data is
 * stored through CurrentDataDao, and the cup is bound. An error reply shows its msg in a toast,
 * and a failed request shows a sync-failed toast. The progress dialog is dismissed on both paths.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrania.cuptime.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class SyncResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final ProgressDialog progressDialog;
    private final Context context;

    SyncResponseHandler(ProgressDialog dialog, Context context) {
        this.progressDialog = dialog;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog.show();
    }

    @Override
    public void onFailure(Throwable throwable, String content) {
        progressDialog.dismiss();
        Toast.makeText(context, context.getResources().getString(R.string.Toast_sync_failed), Toast.LENGTH_SHORT).show();
        super.onFailure(throwable, content);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        System.out.println(jsonObject.toString());
        try {
            if(jsonObject.has("err_code")) {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                UserSession.uid = jsonObject.getString("uid");
                // The path depends on the new uid, so it must be rebuilt after the uid changes and
                // before saveDefaultIcon runs.
                UserSession.headImagePath = UserSession.cupImageDir + UserSession.uid + ".jpg";
                UserSession.saveDefaultIcon(context);
                UserSession.saveUserBasic(context);

                // This stores UserSession.bindJson and hsn as they stand before bindCup runs; the
                // reply is not read for either value.
                CurrentDataDao.saveCurrentData(context, UserSession.bindJson, UserSession.hsn);
                UserSession.bindCup(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            progressDialog.dismiss();
        }
        super.onSuccess(jsonObject);
    }

}
