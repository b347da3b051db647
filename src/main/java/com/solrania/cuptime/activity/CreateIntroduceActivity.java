/*
 * Shows its layout, starts CreateIntroduce and finishes at once, so Back from the introduction
 * does not return here.
 */
package com.solrania.cuptime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrania.cuptime.R;

/**
 * 系统介绍的启动界面
 * 
 */
public class CreateIntroduceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_introduceactivity);
		startActivity(new Intent(this, CreateIntroduce.class));
		finish();
	}
}
