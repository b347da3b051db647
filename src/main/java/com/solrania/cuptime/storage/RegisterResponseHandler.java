/*
 * Processes a registration reply in the same shape as login. A reply with a uid fills the static
 * UserSession fields, saves them and binds the cup, both using the caller's forceUpdate flag, then
 * settles the head icon and opens CreatePersonal. An err_code reply shows its msg in a toast. The
 * dialog is dismissed in the finally block, or in onFailure after a network toast.
 */
package com.solrania.cuptime.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrania.cuptime.R;
import com.solrania.cuptime.task.HeadIconTask;
import com.solrania.cuptime.activity.CreatePersonal;

import org.json.JSONObject;

class RegisterResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    private final ProgressDialog progressDialog;
    private final String account;
    private final Context context;
    private final boolean forceUpdate;

    RegisterResponseHandler(ProgressDialog dialog, String account, Context context, boolean forceUpdate) {
        this.progressDialog = dialog;
        this.account = account;
        this.context = context;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void onStart() {
        super.onStart();
        progressDialog.show();
    }

    @Override
    public void onFailure(Throwable throwable, String content) {
        Toast.makeText(context, context.getResources().getString(R.string.Toast_cancel_network), Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        try {
            if (jsonObject.has("uid")) {
                UserSession.uid = jsonObject.getString("uid");
                // The account comes from the constructor; the reply is not read for it.
                UserSession.account = account;
                // The image path is built from the uid; for example, uid 7 gives cupImageDir +
                // "7.jpg".
                UserSession.headImagePath = UserSession.cupImageDir + UserSession.uid + ".jpg";
                // A missing key makes getString throw. The catch only logs it, fields assigned
                // before the throw stay in UserSession, and saving, binding and navigation are
                // skipped.
                UserSession.birthday = jsonObject.getString("birthday");
                UserSession.sex = jsonObject.getString("sex");
                UserSession.weight = jsonObject.getString("weight");
                UserSession.height = jsonObject.getString("height");
                UserSession.location = jsonObject.getString("location");
                // Locations outside the Paris, London and New York strings, including the empty
                // string, are reset to the Paris string.
                if (UserSession.location.equals("") || ((!UserSession.location.equals(context.getResources().getString(R.string.setting_Paris))) &&
                                (!UserSession.location.equals(context.getResources().getString(R.string.setting_London))) &&
                                (!UserSession.location.equals(context.getResources().getString(R.string.setting_NewYork))))) {
                    UserSession.location = context.getResources().getString(R.string.setting_Paris);
                }
                UserSession.headImg = jsonObject.getString("headimg");
                UserSession.userName = jsonObject.getString("uname");
                UserSession.age = jsonObject.getString("age");
                UserSession.bindList = jsonObject.getString("bind");

                // Saving runs before binding, and both receive forceUpdate, whereas login always
                // saves with true.
                UserSession.saveUser(context, forceUpdate);

                UserSession.bindCupWithFlag(context, forceUpdate);

                // A headimg of "0" stores the default icon; any other value is passed to
                // HeadIconTask.
                if (UserSession.headImg.equals("0")) {
                    UserSession.saveDefaultIcon(context);
                } else {
                    HeadIconTask headIconTask = new HeadIconTask(context);
                    headIconTask.execute(UserSession.headImg);
                }

                Intent intent = new Intent(context, CreatePersonal.class);
                context.startActivity(intent);

            } else if (jsonObject.has("err_code")) {
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog.dismiss();
        }

        super.onSuccess(jsonObject);
    }
}
