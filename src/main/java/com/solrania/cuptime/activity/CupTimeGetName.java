/*
 * Asks the user for a name for the cup just paired and sends it over Bluetooth through the
 * application's bleService to Pairing.connectedDevice. The name is sent only if it is not blank
 * and is at most 12 bytes in UTF-8; otherwise a toast explains the rule. A spinner is shown once
 * the name is sent. The static instance and enteredName give other code access to this screen and
 * to the name. Receivers for destroy_activity and bind_success are registered in onCreate and
 * removed in onDestroy.
 */
package com.solrania.cuptime.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.MyApplication;
import com.solrania.cuptime.R;

import java.io.UnsupportedEncodingException;

public class CupTimeGetName extends BaseActivity implements
		android.view.View.OnClickListener {

	public static CupTimeGetName instance;
	public ProgressDialog progressDialog;
	/**
	 * Holds the text exactly as entered, untrimmed; blank checks trim only a copy.
	 */
	public static String enteredName;
	private MyApplication app;
	private Button backButton;
	private Button okButton;
	private EditText nameEdit;
	private ActivityFinishReceiver destroyReceiver;
	private BindSuccessReceiver bindReceiver;

	private void initViews() {
		backButton = (Button) findViewById(R.id.gtdp_backbtn);
		okButton = (Button) findViewById(R.id.gtdp_okbtn);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.gtdp_name);
		nameEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gtdp_backbtn:
			this.finish();
			break;
		case R.id.gtdp_okbtn:
			// A fresh dialog is built on every OK tap and shown only after the name has been sent.
			progressDialog = new ProgressDialog(CupTimeGetName.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.progressdialog_bind_cuptime));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			enteredName = nameEdit.getText().toString();
			try {
				if (!enteredName.trim().equals("")) {
					// the cup stores at most 12 bytes of UTF-8 for its name
					byte[] nameBytes = enteredName.getBytes("utf-8");
					// The limit counts bytes, not characters: "MyCup" is 5 bytes and passes, while
					// five CJK characters take 3 bytes each (15 bytes) and are rejected. Four such
					// characters (12 bytes) pass.
					if (nameBytes.length <= 12) {
						app.bleService.sendAlias(Pairing.connectedDevice, enteredName);
						progressDialog.show();
					} else {
						Toast.makeText(
								CupTimeGetName.this,
								getResources()
										.getString(R.string.tip_name_rule),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (enteredName.trim().equals("")) {
						Toast.makeText(
								CupTimeGetName.this,
								getResources().getString(
										R.string.tip_enter_name),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_name_for_paired_activity);
		instance = this;
		// The cast gives access to the shared bleService used when the name is sent.
		app = (MyApplication) getApplication();
		initViews();

		destroyReceiver = new ActivityFinishReceiver(CupTimeGetName.this);
		bindReceiver = new BindSuccessReceiver(CupTimeGetName.this);
		// One filter carries both actions, and both receivers are registered with it, so each
		// receiver is delivered both broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.destroy_activity");
		filter.addAction("com.solrania.cuptime.bind_success");
		registerReceiver(destroyReceiver, filter);
		registerReceiver(bindReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(destroyReceiver);
		unregisterReceiver(bindReceiver);
		super.onDestroy();
	}
}
