/*
 * Side-menu fragment with the head image and three rows that swap the main content to the home,
 * summary or settings page. The head image loads on every resume. It loads again whenever a
 * save_head_icon_success broadcast arrives through HeadIconReceiver, which stays registered with
 * the activity while the view exists.
 */
package com.solrania.cuptime.home;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public class UserFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private RelativeLayout homeButton, summaryButton, settingsButton;
	private ImageView imgHead;
	
	private HeadIconReceiver headIconReceiver;

	private void showFragment(Fragment f) {
		// Returns when the fragment is detached. Only a Main host can switch content, and any
		// other host ignores the tap.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof Main) {
			Main mainActivity = (Main) getActivity();
			mainActivity.switchContent(f);
		}
	}

	final void loadHeadIcon() {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(UserSession.headImagePath);
			// Uses the same 120 × 120 rounding as the settings page. Failures are printed, and the
			// old image stays.
			imgHead.setImageBitmap(BitmapUtils.createRoundedBitmap( 120, 120, bitmap, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user, container, false);
		findViews();
		headIconReceiver = new HeadIconReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrania.cuptime.save_head_icon_success");
		// Registered once per created view. onDestroyView must unregister it, or the activity
		// keeps a receiver pointing at this fragment.
		getActivity().registerReceiver(headIconReceiver, filter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		loadHeadIcon();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view goes away, pairing the registration made in onCreateView.
		getActivity().unregisterReceiver(headIconReceiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Fragment contentFragment = null;
		switch (v.getId()) {
		case R.id.home_rank: {
			contentFragment = new HomeFragment();
			// Clears HomeFragment's static suppressReload before the new home page is shown.
			HomeFragment.suppressReload = false;
			break;
		}
		case R.id.summary_rank: {
			contentFragment = new SummaryFragment();
			break;
		}
		case R.id.setting_rank: {
			contentFragment = new SettingsFragment();
			break;
		}
		default:
			break;
		}
		// An unknown id leaves contentFragment null, so nothing is switched.
		if(contentFragment!= null) {
			showFragment(contentFragment);
		}
	}

	/**
	 * Must run after rootView is inflated. imgHead is bound here for loadHeadIcon.
	 */
	public void findViews() {
		homeButton = (RelativeLayout) rootView.findViewById(R.id.home_rank);
		summaryButton = (RelativeLayout) rootView.findViewById(R.id.summary_rank);
		settingsButton = (RelativeLayout) rootView.findViewById(R.id.setting_rank);
		homeButton.setOnClickListener(this);
		summaryButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		// 设置头像
		imgHead = (ImageView) rootView.findViewById(R.id.head_image);
	}

}
