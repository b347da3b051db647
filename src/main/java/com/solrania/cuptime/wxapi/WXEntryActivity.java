/*
 * Habit history screen that draws the records from WaterRecordStore as a horizontally scrolling
 * line chart and as a reversed list, shows a one-time guide overlay, and shares a screenshot to
 * WeChat or Weibo. onCreate sets up both share SDKs; initViews then loads the records, and
 * initHistoryList turns them into list rows. Results from either SDK arrive through onNewIntent
 * and are routed to onResp or onResponse. The package-private view fields are read directly by the
 * listener and adapter classes.
 */
package com.solrania.cuptime.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.AppUtils;
import com.solrania.cuptime.util.BitmapUtils;
import com.solrania.cuptime.util.DateUtils;
import com.solrania.cuptime.util.ImageEncoder;
import com.solrania.cuptime.util.StorageUtil;
import com.solrania.cuptime.util.UserRecord;
import com.solrania.cuptime.view.LineChartView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, IWeiboHandler.Response {
    RelativeLayout chartContainer;
    private IWXAPI wxApi;
    private RelativeLayout backLayout;
    private RelativeLayout shareLayout;
    /**
     * Records loaded in initViews; both the chart and loadHistory read this list.
     */
    private ArrayList habitRecords;
    private IWeiboShareAPI weiboApi;
    LineChartView chartView;
    HorizontalScrollView scrollView;
    ListView historyList;
    /**
     * Row maps built by loadHistory; HistoryAdapter keeps this same list object.
     */
    List historyData;
    HistoryAdapter historyAdapter;
    /**
     * The five guide views are looked up only when the guide flag is set, and
     * GuideStepClickListener is attached only in that case, so it never sees them as null.
     */
    TextView guideText1;
    TextView guideText2;
    TextView guideText3;
    TextView guideText4;
    TextView guideText5;
    Button guideNextButton;
    
    private ImageObject createImageObject(final Bitmap bitmap) {
        final ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Builds a transaction tag by appending the current time in milliseconds to the prefix, so
     * "img" is followed by the millisecond digits; a null prefix yields the milliseconds alone.
     */
    private String buildTransactionId(final String s) {
        if (s == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return new StringBuilder(String.valueOf(s)).append(System.currentTimeMillis()).toString();
    }

    private void initViews() {
        UserSession.loadDefaultUser(this);
        // The chart takes the records in its constructor, so they are loaded first.
        this.habitRecords = WaterRecordStore.loadAllRecords(this);
        this.scrollView = (HorizontalScrollView)this.findViewById(R.id.scroll_view_root);
        this.chartView = new LineChartView(this, this.habitRecords);
        (this.chartContainer = (RelativeLayout)this.findViewById(R.id.habithistory_relatlayout)).addView(this.chartView);
        // Scrolls the chart to its right end once layout has given it a width.
        this.chartView.getViewTreeObserver().addOnPreDrawListener(new ScrollToEndListener(this));
        (this.backLayout = (RelativeLayout)this.findViewById(R.id.habit_bt_back)).setOnClickListener(this);
        (this.shareLayout = (RelativeLayout)this.findViewById(R.id.share_layout)).setOnClickListener(this);
        // The share entry is hidden unless AppUtils.isChineseLocale returns true.
        if (!AppUtils.isChineseLocale(this)) {
            this.shareLayout.setVisibility(8);
        }
        // The flag defaults to true, so the guide keeps showing until GuideStepClickListener
        // stores false.
        final boolean b = DateUtils.getTempSmsFlag(this, "guideHabithistory", true);
        this.guideNextButton = (Button)this.findViewById(R.id.habithistory_guide_button);
        // The button starts hidden and is shown only when the guide is pending.
        this.guideNextButton.setVisibility(8);
        if (b) {
            this.guideNextButton.setVisibility(0);
            this.guideText1 = (TextView)this.findViewById(R.id.habithistory_guide_black_top);
            this.guideText2 = (TextView)this.findViewById(R.id.habithistory_guide_black_below);
            this.guideText3 = (TextView)this.findViewById(R.id.habithistory_guide_expert);
            this.guideText4 = (TextView)this.findViewById(R.id.habithistory_guide_socre);
            this.guideText5 = (TextView)this.findViewById(R.id.habithistory_guide_average);
            this.guideText1.setVisibility(0);
            this.guideText2.setVisibility(0);
            this.guideText3.setVisibility(0);
            this.guideNextButton.setOnClickListener(new GuideStepClickListener(this));
        }
    }

    final void shareToWeChat() {
        if (StorageUtil.isSdCardMounted(this)) {
            // onClick calls BitmapUtils.saveScreenShot before opening the share menu; this reads
            // screenShot.png from UserSession.cupImageDir.
            final Bitmap decodeFile = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(UserSession.cupImageDir)).append("screenShot.png").toString());
            final WXImageObject wxImageObject = new WXImageObject(decodeFile);
            final WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;
            // A 150 by 150 copy becomes the PNG thumbnail, and the full bitmap is recycled once
            // the copy exists.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodeFile, 150, 150, true);
            decodeFile.recycle();
            wxMediaMessage.thumbData = ImageEncoder.toPngBytes(scaledBitmap, true);
            final SendMessageToWX.Req wxSendMessageRequest = new SendMessageToWX.Req();
            wxSendMessageRequest.transaction = this.buildTransactionId("img");
            wxSendMessageRequest.message = wxMediaMessage;
            // The timeline scene posts to the user's timeline rather than to a chat.
            wxSendMessageRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
            this.wxApi.sendReq(wxSendMessageRequest);
            return;
        }
        // When the storage check fails, only a short toast is shown and nothing is sent.
        Toast.makeText(this.getApplicationContext(), (CharSequence)"sdcard\u5df2\u62d4\u51fa\uff0c\u5206\u4eab\u529f\u80fd\u4e0d\u53ef\u7528", 0).show();
    }

    final void shareToWeibo() {
        // checkEnvironment(true) gates the whole share, so nothing happens here when it returns
        // false. The app is registered before each send.
        if (this.weiboApi.checkEnvironment(true)) {
            this.weiboApi.registerApp();
            if (StorageUtil.isSdCardMounted(this)) {
                final Bitmap decodeFile = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(UserSession.cupImageDir)).append("screenShot.png").toString());
                final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                weiboMultiMessage.imageObject = this.createImageObject(decodeFile);
                final SendMultiMessageToWeiboRequest weiboSendMessageRequest = new SendMultiMessageToWeiboRequest();
                weiboSendMessageRequest.transaction = String.valueOf(System.currentTimeMillis());
                weiboSendMessageRequest.multiMessage = weiboMultiMessage;
                this.weiboApi.sendRequest(weiboSendMessageRequest);
                return;
            }
            Toast.makeText(this.getApplicationContext(), (CharSequence)"sdcard\u5df2\u62d4\u51fa\uff0c\u5206\u4eab\u529f\u80fd\u4e0d\u53ef\u7528", 0).show();
        }
    }

    public void initHistoryList() {
        this.historyList = (ListView)this.findViewById(R.id.habithistory_listview);
        // Color 0 is fully transparent, so tapped rows show no highlight.
        this.historyList.setSelector(new ColorDrawable(0));
        // loadHistory must run before the adapter is created, because the adapter keeps the
        // historyData reference.
        this.loadHistory();
        this.historyAdapter = new HistoryAdapter(this, this, this.historyData);
        this.historyList.setAdapter(this.historyAdapter);
    }

    @Override
    public void onResponse(final BaseResponse weiboResponse) {
    }

    @Override
    public void onReq(final BaseReq event) {
    }

    @Override
    public void onResp(final BaseResp wxBaseResp) {
        int messageId;
        // Each listed WeChat result code maps to one string, and any other code falls to
        // share_unknown. A toast duration of 1 is LENGTH_LONG.
        switch (wxBaseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                messageId = R.string.share_denied;
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                messageId = R.string.share_cancel;
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                messageId = R.string.share_success;
                break;
            }
            default: {
                messageId = R.string.share_unknown;
                break;
            }
        }
        Toast.makeText(this, messageId, 1).show();
    }

    /**
     * Rebuilds historyData from habitRecords in reverse order, so the last record becomes the
     * first row; an empty record list gives an empty list.
     */
    public void loadHistory() {
        this.historyData = new ArrayList();
        if (this.habitRecords.size() > 0) {
            for (int i = this.habitRecords.size() - 1; i >= 0; --i) {
                final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                final UserRecord record = (UserRecord)this.habitRecords.get(i);
                // Record fields are renamed to the keys HistoryAdapter reads: title to date,
                // endValue to averly, startValue to score, and ratio to level, which must box to a
                // Float.
                hashMap.put("date", record.title);
                hashMap.put("averly", record.endValue);
                hashMap.put("score", record.startValue);
                hashMap.put("level", record.ratio);
                this.historyData.add(hashMap);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.habit_bt_back: {
                this.finish();
                break;
            }
            case R.id.share_layout: {
                // The screenshot is saved before the menu opens, since both share methods read it
                // from the file.
                BitmapUtils.saveScreenShot(this);
                new ShareMenuPopup(this, this, this.shareLayout);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_habithistory);
        (this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)).registerApp("YOUR_WECHAT_APP_ID");
        this.weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // When the Weibo app is not installed, a download listener is registered;
        // WeiboShareCallback shows a toast when its onCancel fires.
        if (!this.weiboApi.isWeiboAppInstalled()) {
            this.weiboApi.registerWeiboDownloadListener(new WeiboShareCallback(this));
        }
        // On re-creation the Weibo SDK gets the current intent, so a pending share result reaches
        // onResponse.
        if (bundle != null) {
            this.weiboApi.handleWeiboResponse(this.getIntent(), this);
        }
        // initViews loads habitRecords, which loadHistory inside initHistoryList reads, so this
        // order is required.
        this.initViews();
        this.initHistoryList();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and both SDKs then parse the new intent and call back
        // into this activity.
        this.setIntent(intent);
        this.wxApi.handleIntent(intent, this);
        this.weiboApi.handleWeiboResponse(intent, this);
    }
}
