/*
 * Settings page fragment that shows the user's profile summary from UserSession and routes taps on
 * its rows to the matching settings activity. findViews wires every row to onClick, which fills
 * one Intent per tap. The logout row opens LogoutPopup instead, and that popup calls back into
 * resetUserInfo. The profile text and head image are reloaded in onResume, and the
 * platform-related rows are hidden outside Chinese locales.
 */
package com.solrania.cuptime.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.activity.SetAbout;
import com.solrania.cuptime.activity.SetDrinkRemind;
import com.solrania.cuptime.activity.SetFirmwareUpdate;
import com.solrania.cuptime.activity.SetPairingInformation;
import com.solrania.cuptime.activity.SetPlatformLogin;
import com.solrania.cuptime.activity.SetUserSettings;
import com.solrania.cuptime.activity.SetWaterproject;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.util.AppUtils;
import com.solrania.cuptime.util.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private RelativeLayout settingsHead;
	private Button drinkNotice;
	private Button remindSetting;
	private Button pairingInfo;
	private Button headItem;
	private Button drinkInfo;
	private Button firmwareUpdate;
	private Button logOut;
	/**
	 * The ids cross over here: logOut holds register_btn, and registerBTN holds rl_login_account.
	 */
	private Button registerBTN;
	private RelativeLayout llView,ll1View;

	private TextView txtName;
	private TextView txtAge;
	private TextView txtData;
	private ImageView sexRoundProgressImg;
	private ImageView imgHead;
	private TextView platformMsg;
	private TextView logMsg;


	/**
	 * Any sex value other than "0" shows the female icon. The location goes into the txtAge view,
	 * and a null height or weight shows the zero placeholder.
	 */
	private void refreshInfo() {
		if (UserSession.sex.equals("0"))
			sexRoundProgressImg.setImageResource(R.drawable.male);
		else
			sexRoundProgressImg.setImageResource(R.drawable.female);
		txtName.setText(UserSession.userName);
		txtAge.setText(UserSession.location);
		if (UserSession.height == null || UserSession.weight == null) {
			txtData.setText("0 cm，0 kg");
		} else {
			txtData.setText(UserSession.height + "cm，" + UserSession.weight + "kg");
		}
	}

	/**
	 * Decodes the stored head image and rounds it at 120 × 120. Any exception is printed, and the
	 * view keeps its previous image.
	 */
	private void loadHeadIcon() {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(UserSession.headImagePath);
			imgHead.setImageBitmap(BitmapUtils.createRoundedBitmap( 120, 120, bitmap, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by LogoutConfirmListener. It restores the profile fields to defaults but leaves
	 * userName and headImagePath as they are. It needs an attached fragment for getResources.
	 */
	final void resetUserInfo() {
		// 重置用户信息
		UserSession.sex = "0";
		UserSession.birthday = "";
		UserSession.height = "";
		UserSession.weight = "";
		UserSession.location = getResources().getString(R.string.local);
    	UserSession.physical = getResources().getString(R.string.current_climate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.minefragment, container, false);
		// findViews reads rootView, so it must run after the inflate.
		findViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("MainScreen"); //统计页面
		// Reloaded on every resume, so UserSession changes made while this page was paused appear
		// when it returns.
		loadHeadIcon();
		refreshInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		 // Ends the page span started in onResume.
		 MobclickAgent.onPageEnd("MainScreen"); 
	}
	
    @Override  
    public void onClick(View v) {  
      // One Intent is filled per tap. The menu and logout branches leave it unused.
      Intent intent=new Intent();
      switch (v.getId()) { 
      case R.id.llscroll:  
      {
    	  // Reaches the menu through the static Main.instance, which must be set when this row is
    	  // tapped.
    	  Main.instance.getSlidingMenu().showMenu();
      }
      break;
      case R.id.my_head_item: {
        intent.setClass(getActivity(), SetUserSettings.class);
        startActivity(intent);
      }
        break;
      case R.id.rl_login_account:
      {
    	  // 平台登录
	      intent.setClass(getActivity(), SetPlatformLogin.class);
	      startActivity(intent);
      }
	        break;
      case R.id.rl_remind_setting: {
    	  //杯子提醒
		  intent.setClass(getActivity(), SetDrinkRemind.class);
		  startActivity(intent);
	  }
        break;
      case R.id.rl_journey_setting: {
    	  // 喝水历程
    	 intent.setClass(getActivity(), SetWaterproject.class);
    	 startActivity(intent);
      } 
        break;
      case R.id.rl_pairing_information:
    	  // 配对信息
      {
        intent.setClass(getActivity(), SetPairingInformation.class);
        startActivity(intent);
      }
        break;
      case R.id.rl_other_information: {
        // 固件更新
        intent.setClass(getActivity(), SetFirmwareUpdate.class);
        startActivity(intent);
      }
        break;
      case R.id.rl_rank_setting: {
        // 关于
		  intent.setClass(getActivity(), SetAbout.class);
		  startActivity(intent);
	  }
        break;
      // Opens the logout confirmation anchored to logOut. The popup shows itself on construction.
      case R.id.register_btn: {
    	  // 退出登录
        new LogoutPopup(SettingsFragment.this, getActivity(), logOut);
      }
      
      }  
    }

	/**
	 * Looks up the views in rootView, so onCreateView must have inflated it first. Outside Chinese
	 * locales it hides the two version rows and the zhpt and exit_denglu texts, then makes this
	 * fragment the click listener for every row.
	 */
	public void findViews() {
		settingsHead = (RelativeLayout) rootView.findViewById(R.id.llscroll);
		drinkNotice = (Button) rootView.findViewById(R.id.rl_remind_setting);
		remindSetting = (Button) rootView.findViewById(R.id.rl_journey_setting);
		pairingInfo = (Button) rootView.findViewById(R.id.rl_pairing_information);
		headItem = (Button) rootView.findViewById(R.id.my_head_item);
		drinkInfo = (Button) rootView.findViewById(R.id.rl_rank_setting);
		firmwareUpdate = (Button) rootView.findViewById(R.id.rl_other_information);
		logOut = (Button) rootView.findViewById(R.id.register_btn);
		registerBTN = (Button) rootView.findViewById(R.id.rl_login_account);
		txtName = (TextView) rootView.findViewById(R.id.my_head_name);
		txtAge = (TextView) rootView.findViewById(R.id.my_head_age);
		txtData = (TextView) rootView.findViewById(R.id.my_head_body);
		sexRoundProgressImg = (ImageView) rootView.findViewById(R.id.my_head_gender);
		
		// 设置头像
		imgHead = (ImageView) rootView.findViewById(R.id.my_head_icon);

		llView=(RelativeLayout) rootView.findViewById(R.id.version_ll);
		ll1View=(RelativeLayout) rootView.findViewById(R.id.rl_2version_setting);
		platformMsg=(TextView) rootView.findViewById(R.id.zhpt);
		logMsg=(TextView) rootView.findViewById(R.id.exit_denglu);
		//非中文地区隐藏以下视图
		boolean isChinese=AppUtils.isChineseLocale(getActivity());
		if(!isChinese){
			llView.setVisibility(View.GONE);
			ll1View.setVisibility(View.GONE);
			platformMsg.setVisibility(View.GONE);
			logMsg.setVisibility(View.GONE);
		}
		
		// All nine click targets share onClick, which tells them apart by view id.
		settingsHead.setOnClickListener(this); 
		headItem.setOnClickListener(this);
		drinkNotice.setOnClickListener(this);
		remindSetting.setOnClickListener(this);
		registerBTN.setOnClickListener(this);
		pairingInfo.setOnClickListener(this);
		drinkInfo.setOnClickListener(this);
		firmwareUpdate.setOnClickListener(this);
		logOut.setOnClickListener(this);
		
		

	}

}
