/*
 * Shows the about screen: the app version read from the package manager, a back control that
 * closes the screen, and buttons that open fixed web pages in the browser through an ACTION_VIEW
 * intent.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;

public class SetAbout extends BaseActivity implements
		android.view.View.OnClickListener {

	protected RelativeLayout backLayout;
	private TextView versionText;
	private Button feedbackButton;
	private Button websiteButton;
	private Button shopButton;
	

	/**
	 * Returns the versionName from this app's PackageInfo, or an empty string if the lookup
	 * throws.
	 */
	public String getVersionName() {
		String version = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);

		feedbackButton = (Button) findViewById(R.id.about_feedback);
		websiteButton = (Button) findViewById(R.id.about_website);
		shopButton = (Button) findViewById(R.id.about_shop);

		feedbackButton.setOnClickListener(this);
		websiteButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.version);
		versionText.setText(getVersionName());
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		Uri uri;

		switch (view.getId()) {
		case R.id.back_layout:
			finish();
			break;
		// The website and shop buttons each parse a fixed address and hand it to whichever app
		// handles ACTION_VIEW.
		case R.id.about_website:
			uri = Uri.parse("http://www.vendor.example/");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.about_shop:
			uri = Uri.parse("http://shop.vendor.example/");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);

		initViews();
	}
}
