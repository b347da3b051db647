/*
 * Main screen after setup. It hosts a content fragment (HomeFragment unless one is restored) with
 * a sliding menu behind it that holds UserFragment. onCreate broadcasts destroy_activity so the
 * onboarding screens listening for it close. onResume reloads the default user and binds push with
 * the user's uid. onSaveInstanceState stores the current fragment under "mContent" so setupContent
 * can restore it. Back closes an open menu first, then needs two presses within 2000 ms to exit.
 */
package com.solrania.cuptime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.home.HomeFragment;
import com.solrania.cuptime.home.UserFragment;
import com.solrania.cuptime.jpush.PushManager;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.ActivityStack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class Main extends SlidingFragmentActivity {

	public static Main instance;
	private Fragment currentFragment;
	private PushManager pushManager;
	private boolean initialized = false;
	private long lastBackTime = 0l;

	private void setupContent(Bundle savedInstanceState) {
		// The key "mContent" must match the one used in onSaveInstanceState.
		if (savedInstanceState != null) 
			currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
	
		if (currentFragment == null) 
			currentFragment = new HomeFragment();
	
		setContentView(R.layout.main_unfold_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_layout_container, currentFragment).commit();

		setBehindContentView(R.layout.menu_leftfragment_container);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_leftfragment,new UserFragment())
				.commit();

		getSlidingMenu().setTouchModeAbove(0);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.drawer_bg);
		getSlidingMenu().setBehindOffsetRes(R.dimen.behind_offset);
		getSlidingMenu().setFadeDegree(0.35f);
	}

	/**
	 * Records the fragment so it is the one saved on rotation, then slides the menu closed to show
	 * it.
	 */
	public void switchContent(Fragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_container,fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onBackPressed() {
		// An open menu takes precedence: back only closes it and never counts toward the exit
		// presses.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		} else {
			if (System.currentTimeMillis() - lastBackTime > 2000L) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.tip_closeapp),
						Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				// Before exiting, every entry in the checkTimePreference file is cleared, so the
				// next launch starts without those saved values.
				SharedPreferences timePreferences = getSharedPreferences(
						"checkTimePreference", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = timePreferences.edit();
				editor.clear();
				editor.commit();
				ActivityStack.getInstance(Main.this).exitApp();
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContent(savedInstanceState);
		instance = Main.this;

		// Sent after the content is set up. CreatePersonal, CreateWaterproject, CreateWelcome and
		// CupTimeGetName listen for this action to close themselves.
		sendBroadcast(new Intent("com.solrania.cuptime.destroy_activity"));
		UmengUpdateAgent.update(Main.this);
		pushManager = new PushManager(Main.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(Main.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the user before binding push, so bindUser receives the current uid.
		UserSession.loadDefaultUser(Main.this);
		pushManager.bindUser(UserSession.uid, Main.this);
		MobclickAgent.onResume(Main.this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent",currentFragment);
	}
}
