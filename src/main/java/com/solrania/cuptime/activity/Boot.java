/*
 * Routes app start-up. When the launching intent has no openid, it posts message 1 to a
 * BootHandler after 1.2 seconds. When the intent has an openid and its from extra is "qqhealth",
 * it works out a login scene from the locally stored account and authorisation, then opens
 * CreateLogin with that scene. A fresh launch and a re-delivered intent both go through
 * handleIntent.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.database.UserLoader;
import com.solrania.cuptime.sync.AppMode;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.ActivityStack;

public class Boot extends BaseActivity {

	/**
	 * Scene code passed to CreateLogin; stays 0 until decideLoginScene sets it to a value from 1
	 * to 4.
	 */
	int loginScene = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it instead of the one that created
		// the activity.
		super.setIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent i) {
		ActivityStack.getInstance(this).addActivity(this);

		String openid = i.getStringExtra("openid");
		String accesstoken = i.getStringExtra("accesstoken");
		long accesstokenexpiretime = i.getLongExtra("accesstokenexpiretime", 0);

		String from = i.getStringExtra("from");

		// 默认进入
		if (openid == null) {
			Message message = new Message();
			message.what = 1;
			// The 1200 ms delay keeps the empty layout on screen before BootHandler receives what
			// = 1.
			handler.sendMessageDelayed(message, 1200);
		} else
		// 从QQ健康进入
		if (from.equals("qqhealth")) {
			// Must run before the extra is put, because it writes the loginScene field that the
			// extra reads.
			decideLoginScene(openid);
			Intent intent = new Intent();
			intent.setClass(Boot.this, CreateLogin.class);
			intent.putExtra("scene", loginScene);
			startActivity(intent);
		}
	}

	/**
	 * Loads platform info and the active user into static state, then picks a scene. No local uid
	 * gives 1. A uid but no stored openId gives 2 if defaultFlag is "1", otherwise 1. A stored
	 * openId that differs from the argument gives 3, and an equal one gives 4.
	 */
	public void decideLoginScene(String openid) {
		// 本地账户校验------------------------------------
		LocalDataStore.loadPlatformInfo(this);
		UserLoader compat = new UserLoader();
		compat.loadActiveUser(this);
		if (UserSession.uid.equals("")) {
			loginScene = 1; // 登录操作
		} else {
			if (AppMode.openId.equals("")) {
				// 本地存在默认账户
				if (UserSession.defaultFlag.equals("1")) {
					loginScene = 2;
				} else {
					loginScene = 1; // 登录操作
				}
			} else {
				if (!AppMode.openId.equals(openid)) {
					loginScene = 3; // 与本地授权不一致
				} else {
					loginScene = 4; // 与本地授权一致
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 跳转到WELCOME页面
	Handler handler = new BootHandler(this);
}
