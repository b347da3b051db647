package com.solrania.cuptime.activity;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VersionResponseHandler extends com.b.a.a.i {
    final SetFirmwareUpdate activity;

    VersionResponseHandler(SetFirmwareUpdate setFirmwareUpdate) {
        this.activity = setFirmwareUpdate;
    }

    @Override
    public void a() {
        super.a();
        this.activity.itemStatusBar.setVisibility(View.VISIBLE);
        this.activity.statusText.setVisibility(View.GONE);
    }

    @Override
    public void a(Throwable throwable, String s) {
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(2131230897));
        this.activity.statusText.setText(
                this.activity.getResString(2131230898));
    }

    @Override
    public void a(Throwable throwable, JSONArray jsonarray) {
        super.a(throwable, jsonarray);
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(2131230897));
        this.activity.statusText.setText(
                this.activity.getResString(2131230898));
    }

    @Override
    public void a(Throwable throwable, JSONObject jsonobject) {
        super.a(throwable, jsonobject);
        throwable.printStackTrace();
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
        this.activity.showToast(this.activity.getResString(2131230897));
        this.activity.statusText.setText(
                this.activity.getResString(2131230898));
    }

    @Override
    public void a(JSONObject jsonobject) {
        super.a(jsonobject);
        try {
            this.activity.lastPath = jsonobject.getString("urla");
            this.activity.lastName = jsonobject.getString("urlb");
            String versionString = jsonobject.getString("version");
            this.activity.updateVersion = Short.parseShort(versionString);
            SetFirmwareUpdate firmwareUpdate = this.activity;
            boolean isIdx1 = (this.activity.imageInfo.version & 1) == 1;
            firmwareUpdate.imageInfo.imageType = (char) (isIdx1 ? 66 : 65);
            this.activity.handler.sendEmptyMessage(1004);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            this.activity.itemStatusBar.setVisibility(View.GONE);
            this.activity.statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void b(int i, Object o) {
        super.b(i, o);
        this.activity.itemStatusBar.setVisibility(View.GONE);
        this.activity.statusText.setVisibility(View.VISIBLE);
    }
}
