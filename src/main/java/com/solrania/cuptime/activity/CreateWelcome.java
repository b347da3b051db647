/*
 * Welcome screen for a user with no paired cup. It offers pairing a cup, an introduction, or
 * logging in to an existing account. It registers itself with ActivityStack so a double back press
 * can exit the app, and it closes when another screen broadcasts destroy_activity. Pairing and
 * login start only on API 18 (Jelly Bean MR2) or later, because both depend on Bluetooth Low
 * Energy; older devices get a toast.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.util.ActivityStack;
import com.solrania.cuptime.util.AppUtils;

public class CreateWelcome extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * warning toast.
	 */
	private long lastBackTime = 0;
	private Button pairButton;
	private TextView introText;
	private TextView loginText;
	private ActivityFinishReceiver destroyReceiver;

	private void initViews() {
		ActivityStack.getInstance(CreateWelcome.this).addActivity(
				CreateWelcome.this);

		pairButton = (Button) findViewById(R.id.welcome_btn_paircuptime);
		introText = (TextView) findViewById(R.id.welcome_txt_aboutcuptime);
		pairButton.setOnClickListener(this);
		introText.setOnClickListener(this);

		loginText = (TextView) findViewById(R.id.welcome_txt_loginaccount);
		loginText.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Trace: a press at time t shows the toast and records t. A press at t+1500 exits. A press
		// at t+2500 shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackTime > 2000L) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.tip_closeapp),
					Toast.LENGTH_SHORT).show();
			lastBackTime = System.currentTimeMillis();
		} else {
			// exitApp closes the screens ActivityStack holds before this screen's own back
			// handling runs.
			ActivityStack.getInstance(CreateWelcome.this).exitApp();
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.welcome_btn_paircuptime:
			intent.setClass(CreateWelcome.this, Pairing.class);
			// BLE APIs arrived in API 18, so older devices stay on this screen with a toast
			// instead of opening the pairing flow.
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				startActivity(intent);
			else
				AppUtils.showToast(
						getString(R.string.bluetooth_not_support_ble_tip),
						CreateWelcome.this);
			break;
		case R.id.welcome_txt_aboutcuptime:
			intent.setClass(CreateWelcome.this, CreateIntroduceActivity.class);
			startActivity(intent);
			break;
		case R.id.welcome_txt_loginaccount:
			// Marks the login as coming from the path with no cup, for CreateLogin to read.
			intent.putExtra("not_have_cuptime_to_login", true);
			intent.setClass(CreateWelcome.this, CreateLogin.class);
			if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				startActivity(intent);
			else
				AppUtils.showToast(
						getString(R.string.bluetooth_not_support_ble_tip),
						CreateWelcome.this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		// Receiver is registered before the views are set up, so a destroy broadcast is caught
		// from creation on.
		destroyReceiver = new ActivityFinishReceiver(CreateWelcome.this);
		IntentFilter destroyFilter = new IntentFilter();
		destroyFilter.addAction("com.solrania.cuptime.destroy_activity");
		registerReceiver(destroyReceiver, destroyFilter);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(destroyReceiver);
	}
}
