/*
 * Lets the user bind or unbind a QQ platform account. initViews loads the stored platform info and
 * sets bindState to unbound when AppMode.openId is empty, otherwise to bound. It then registers
 * bindReceiver for "com.solrania.get_bind" until onDestroy. When the state is unbound, a tap
 * starts a QqLoginManager login, whose onDataReady callback asks ApiClientHolder to bindAccount
 * with "1". When bound, a tap clears the stored info, and an account already signed in through QQ
 * only gets a toast.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.ApiClientHolder;
import com.solrania.cuptime.sync.DataReadyListener;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.sync.QqLoginManager;
import com.solrania.cuptime.database.UserLoader;

public class SetPlatformLogin extends BaseActivity implements	OnClickListener, DataReadyListener {
	public TextView bindButton; // 绑定按钮

	public RelativeLayout backLayout; // 返回按钮

	public int bindState; // 绑定状态

	/**
	 * Values of bindState that updateButton matches; any other value leaves the button unchanged.
	 */
	public final int unboundState = 1;

	public final int boundState = 2;

	private BroadcastReceiver bindReceiver = new BindResultReceiver(this);

	private QqLoginManager bindTask;

	/**
	 * 初始view
	 * 
	 */
	public void initViews() {
		bindButton = (TextView) this.findViewById(R.id.mybound_button);
		bindButton.setOnClickListener(this);
		backLayout = (RelativeLayout) this.findViewById(R.id.mybound_back);
		backLayout.setOnClickListener(this);
		LocalDataStore.loadPlatformInfo(this);
		if(com.solrania.cuptime.sync.AppMode.openId.equals("")){
			bindState = 1;
			updateButton();
		}else{
			bindState = 2;
			updateButton();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.get_bind");
		this.registerReceiver(bindReceiver, filter);
	}

	@Override
	public void onDataReady() {
		ApiClientHolder.getInstance().bindAccount(this, "1");
	}

	/**
	 * 更新按钮状态
	 */
	public void updateButton() {
		switch (bindState) {
		case unboundState:
			bindButton.setText(this.getString(R.string.bind));
			bindButton.setBackgroundResource(R.drawable.bt_blue_comment);
			bindButton.setTextColor(0xfff5f5f5);
			break;

		case boundState:
			bindButton.setText(this.getString(R.string.unbind));
			bindButton.setBackgroundResource(R.drawable.radius_gray_bg);
			bindButton.setTextColor(0xcc000000);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybound_button:
			// An account logged in through QQ itself cannot bind or unbind here.
			if(UserSession.account.equals("QQ登录")){
				com.solrania.cuptime.util.AppUtils.showToast("QQ已登录", this);
			}else{
			switch (bindState) {
			case unboundState: // 绑定账号
				UserLoader user = new UserLoader();
				user.loadActiveUser(this);
				
				bindTask = new QqLoginManager(this);
				bindTask.setListener(this);
				bindTask.login();
				break;

			// Unbinding happens only locally in this method: the state, the button and the stored
			// platform info are reset without any server call.
			case boundState: // 清除绑定
				bindState = unboundState;
				updateButton();
				LocalDataStore.clearPlatformInfo(this);
				com.solrania.cuptime.util.AppUtils.showToast("解绑成功", this);
				break;
			}
			}
			break;
		case R.id.mybound_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setplatformlogin);
		this.initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super, pairing with the registration done by initViews during
		// onCreate.
		this.unregisterReceiver(bindReceiver);
		super.onDestroy();
	}

}
