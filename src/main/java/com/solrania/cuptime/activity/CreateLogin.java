/*
 * Login screen, opened from Boot with a scene code or from CreateAccount. It offers password login
 * through UserSession and QQ login through a QqLoginManager that calls back onDataReady, after
 * which the shared API client logs in. A scene above zero from the intent is acted on at once. The
 * dialog field holds the open dialog so that retryAuth can cancel it. Back must be pressed twice
 * within two seconds to exit the app.
 */
package com.solrania.cuptime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.ApiClientHolder;
import com.solrania.cuptime.sync.DataReadyListener;
import com.solrania.cuptime.sync.LocalDataStore;
import com.solrania.cuptime.sync.QqLoginManager;
import com.solrania.cuptime.util.ActivityStack;
import com.solrania.cuptime.util.AppUtils;
import com.solrania.cuptime.util.InputValidator;

/**
 * 登录界面
 * 
 */
public class CreateLogin extends BaseActivity implements View.OnClickListener,
		DataReadyListener {
	private Button back;
	private Button loginButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private LinearLayout thirdParty;
	/**
	 * True unless the launching intent sets it to false, as CreateAccount does. It chooses between
	 * login and loginWithRemember.
	 */
	private boolean notHaveCuptime;
	private ActivityFinishReceiver appEventReceiver;
	private int scene;
	private QqLoginManager authHelper;
	private Button qqLogin;
	private Dialog dialog;
	/**
	 * Time of the Back press that last showed the quit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_login);
		initViews();
	}

	private void initViews() {
		back = (Button) findViewById(R.id.create_login_back);
		loginButton = (Button) findViewById(R.id.create_login_button);
		qqLogin = (Button) findViewById(R.id.create_login_qq);
		back.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		qqLogin.setOnClickListener(this);

		thirdParty = (LinearLayout) findViewById(R.id.layout_qq);
		// The QQ button and its layout are shown only for a Chinese locale.
		if (!AppUtils.isChineseLocale(this)) {
			qqLogin.setVisibility(View.GONE);
			thirdParty.setVisibility(View.GONE);
		}

		usernameEdit = (EditText) findViewById(R.id.create_login_username);
		passwordEdit = (EditText) findViewById(R.id.create_login_password);
		usernameEdit.setOnClickListener(this);
		passwordEdit.setOnClickListener(this);

		// Created up front; retryAuth still builds a new one if this is null.
		authHelper = new QqLoginManager(this);
		authHelper.setListener(this);

		notHaveCuptime = getIntent().getBooleanExtra(
				"not_have_cuptime_to_login", true);

		// 关闭活动的广播接收
		appEventReceiver = new ActivityFinishReceiver(this);
		IntentFilter f = new IntentFilter();
		f.addAction("com.solrania.cuptime.destroy_activity");
		registerReceiver(appEventReceiver, f);

		scene = getIntent().getIntExtra("scene", 0);
		// Scene 0, which is also the value when the extra is absent, leaves a plain login screen.
		if (scene > 0) {
			handleScene(scene);
		}

	}

	/**
	 * Logs out any existing QQ session before starting a new login, then cancels the dialog that
	 * may have offered this retry.
	 */
	public void retryAuth() {
		if (authHelper != null && authHelper.tencent != null)
			authHelper.tencent.logout(this);
		if (authHelper == null) {
			authHelper = new QqLoginManager(this);
			authHelper.setListener(this);
		}
		authHelper.login();
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public void handleScene(int scene) {
		// Codes follow Boot.decideLoginScene. 1 means no local user or no default one, 2 a local
		// default account, 3 a different stored authorisation and 4 the same one. Any other value
		// does nothing.
		switch (scene) {
		case 1:
			retryAuth();
			break;
		case 2:
			showFirstDialog();
			break;
		case 3:
			showSecondDialog();
			break;
		case 4:
			// Unlike openMainOrWelcome, this leaves the login screen on the stack.
			startActivity(new Intent(this, Main.class));
			break;
		}
	}

	@Override
	public void onDataReady() {
		ApiClientHolder.getInstance().login(this);
	}

	public void showFirstDialog() {
		final Dialog dialog = new Dialog(this,
				R.style.cuptime_dialog_theme_theme);// 创建自定义样式dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 得到加载view
		View layout = inflater.inflate(R.layout.hw_local_login_dialog,
				null);
		Button yes = (Button) layout.findViewById(R.id.hw_bind_yes);
		Button no = (Button) layout.findViewById(R.id.hw_bind_no);
		yes.setOnClickListener(new LoginClickListener(this));
		no.setOnClickListener(new CancelClickListener(this, dialog));
		// Stored in the field so retryAuth can cancel it; the cancel listener also receives it
		// directly.
		this.dialog = dialog;
		dialog.setContentView(layout);
		dialog.show();
	}

	public void showSecondDialog() {
		final Dialog dialog = new Dialog(this,
				R.style.cuptime_dialog_theme_theme);// 创建自定义样式dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 得到加载view
		View layout = inflater.inflate(R.layout.hw_local_login_dialog2, null);
		Button yes = (Button) layout.findViewById(R.id.hw_bind_yes2);
		Button no = (Button) layout.findViewById(R.id.hw_bind_no2);

		// Yes keeps the current account and gets the dialog to close; no switches account.
		yes.setOnClickListener(new KeepAccountClickListener(this, dialog));
		no.setOnClickListener(new SwitchAccountClickListener(this));

		this.dialog = dialog;
		dialog.setContentView(layout);
		dialog.show();
	}

	public void openMainOrWelcome(){
		// A defaultFlag of "1" leads straight to Main; anything else leads to CreateWelcome. This
		// screen finishes in both cases.
		if (UserSession.defaultFlag.equals("1")) {
			startActivity(new Intent(this, Main.class));
			finish();
		} else {
			startActivity(new Intent(this, CreateWelcome.class));
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Exits only if this press comes within 2000 ms of the press that showed the toast. For
		// example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms each show the
		// toast.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.sure_quit),
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			ActivityStack.getInstance(this).exitApp();
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_login_back:
			finish();
			break;
		case R.id.create_login_button:
			String name = usernameEdit.getText().toString();
			String psw = passwordEdit.getText().toString();

			Boolean yes = InputValidator.validateLogin(this, name, psw);

			// Platform info is cleared on every login tap, even when validation fails.
			LocalDataStore.clearPlatformInfo(this);

			if (yes) {
				if (notHaveCuptime) {
					UserSession.login(this, name, psw);
				} else {
					UserSession.loginWithRemember(this, name, psw,
							notHaveCuptime);
				}
			}
			break;
		case R.id.create_login_qq:
			retryAuth();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is only set in initViews; the check skips unregistering if that never ran.
		if (appEventReceiver != null)
			unregisterReceiver(appEventReceiver);
		super.onDestroy();
	}
}
