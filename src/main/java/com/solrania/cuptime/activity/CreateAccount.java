/*
 * Screen for creating a local account, with routes to the login screen and to QQ login. On
 * creation it stores itself in the static instance field and registers two receivers. One is an
 * ActivityFinishReceiver for the destroy and bind-success actions; the other is a
 * PlatformQueryReceiver for the platform query action. It also asks the BLE service for basic info
 * on the paired device. When QQ login reports data ready, the shared API client logs in; onDestroy
 * unregisters both receivers.
 */
package com.solrania.cuptime.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.ApiClientHolder;
import com.solrania.cuptime.sync.DataReadyListener;
import com.solrania.cuptime.sync.QqLoginManager;
import com.solrania.cuptime.util.InputValidator;

/**
 * 创建本地账户界面，登录，注册
 * 
 */
public class CreateAccount extends BaseActivity implements View.OnClickListener, DataReadyListener {
	/**
	 * Static reference, set to the most recently created instance in onCreate.
	 */
	public static CreateAccount instance = null;
	private MyApplication app;
	private Button loginButton;
	private Button registerButton;
	private Button thirdPartyButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private TextView nameText;
	private TextView descText;
	public TextView infoText;
	private ActivityFinishReceiver appEventReceiver;
	private QqLoginManager authHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		instance = this;

		// Must be set before initViews, which reaches the BLE service through it.
		app = (MyApplication) getApplication();

		initViews();

		// 关闭活动的广播接收
		appEventReceiver = new ActivityFinishReceiver(this);
		IntentFilter f = new IntentFilter();
		f.addAction("com.solrania.cuptime.destroy_activity");
		f.addAction("com.solrania.cuptime.bind_success");
		registerReceiver(appEventReceiver, f);

		// 查询设备平台信息
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.query_platform");
		// queryPlatformReceiver is a field initialiser, so it already exists when it is registered
		// here.
		registerReceiver(queryPlatformReceiver, filter);
	}

	public void initViews() {
		nameText = (TextView) findViewById(R.id.create_account_name);
		descText = (TextView) findViewById(R.id.create_account_percentage);
		infoText = (TextView) findViewById(R.id.create_account_info);
		nameText.setText(UserSession.byName);
		descText.setText(UserSession.hsn);

		// Views are looked up before the BLE request at the end of this method.
		registerButton = (Button) findViewById(R.id.create_register_button);
		loginButton = (Button) findViewById(R.id.create_to_login_button);
		thirdPartyButton = (Button) findViewById(R.id.create_qq_button);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		thirdPartyButton.setOnClickListener(this);

		usernameEdit = (EditText) findViewById(R.id.create_account_username);
		passwordEdit = (EditText) findViewById(R.id.create_account_password);
		confirmEdit = (EditText) findViewById(R.id.create_account_confirm);

		// 读取设备信息
		app.bleService.requestBasicInfo(Pairing.connectedDevice);
	}

	@Override
	public void onDataReady() {
		// Invoked through the listener set on QqLoginManager; hands this activity to the shared
		// API client to log in.
		ApiClientHolder.getInstance().login(this);
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.create_register_button:

				// Copies the three inputs into UserSession as account, userName and password, in
				// that order. validateRegister receives them in the same order, and registration
				// runs only if it returns true.
				UserSession.account = usernameEdit.getText().toString();
				UserSession.userName = passwordEdit.getText().toString();
				UserSession.password = confirmEdit.getText().toString();
				if (InputValidator.validateRegister(this, UserSession.account, UserSession.userName,
						UserSession.password)) {
					UserSession.register(UserSession.getInstance(), this);
				}
				break;
			case R.id.create_qq_button:
				// A new QqLoginManager is made on each tap, with this screen as its data-ready
				// listener.
				authHelper = new QqLoginManager(this);
				authHelper.setListener(this);
				authHelper.login();
				break;
			case R.id.create_to_login_button:
				// False makes CreateLogin use loginWithRemember; when the extra is absent,
				// CreateLogin defaults it to true.
				intent.putExtra("not_have_cuptime_to_login", false);
				intent.setClass(this, CreateLogin.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception from a click is printed and dropped, and the screen stays open.
			e.printStackTrace();
		}
	}

	private BroadcastReceiver queryPlatformReceiver = new PlatformQueryReceiver(this);

	@Override
	protected void onDestroy() {
		// Both receivers were registered in onCreate, so both are unregistered before the activity
		// goes away.
		unregisterReceiver(appEventReceiver);
		unregisterReceiver(queryPlatformReceiver);
		super.onDestroy();
	}

}
