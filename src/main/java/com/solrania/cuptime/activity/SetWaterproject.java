/*
 * Edits the daily drinking plan. initViews reads UserSession.plan and planValue: plan "1" means on
 * and shows the amount row, and any other value means off and hides it. The toggle flips isOff and
 * status, and switching off also resets amount to UserSession.computeDailyTarget. The amount
 * button opens ChoosewaterQuantity for request 1, passing the stored planValue, and the returned
 * watertAmount replaces amount. Nothing is stored until onDestroy writes status and amount back to
 * UserSession and calls savePlan.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;

/*
 *饮水计划 
 */
public class SetWaterproject extends BaseActivity implements OnClickListener{
	Button toggleButton;
	TextView onLabel ;
	TextView offLabel;
	/**切换按钮**/
	private Switch waterSwitch;  //计划开关
	private LinearLayout amountLayout;  //计划饮水量布局
	private TextView amountText;  //计划饮水量
	private Button amountButton;  //水量选择
	/**
	 * status is "1" for on and "0" for off; amount is the millilitre count as text. Both are saved
	 * only in onDestroy.
	 */
	public String status = "0" ;
	public String amount = "0";
	
	/**返回按钮**/
	private RelativeLayout backLayout;
	/**
	 * True when the plan is off; it drives both the visibility of the amount row and
	 * refreshToggle.
	 */
	boolean isOff = true;
	/**
	 * 初始view
	 */

	private void initViews() {
		toggleButton = (Button) findViewById(R.id.plan_toggle);
		onLabel = (TextView) findViewById(R.id.plan_toggle_on_label);
		offLabel = (TextView) findViewById(R.id.plan_toggle_off_label);
		toggleButton.setOnClickListener(this);
		amountLayout = (LinearLayout)findViewById(R.id.plan_layout);
		amountText = (TextView)findViewById(R.id.water_amount);
		backLayout = (RelativeLayout)this.findViewById(R.id.waterproject_back);
		amountButton = (Button)findViewById(R.id.choosewater_under);
		backLayout.setOnClickListener(this);
		amountButton.setOnClickListener(this);
		
		waterSwitch = (Switch)findViewById(R.id.plan_switch);
		UserSession.loadDefaultUser(this);
		status = UserSession.plan ;
		amount = UserSession.planValue;
		if(UserSession.plan.equals("1")){
			if(UserSession.planValue.equals("")){
				UserSession.loadDefaultUser(this);
			}
			
			isOff = false;
			
		}else{
			isOff = true;
		}
		if(isOff){
			amountLayout.setVisibility(View.GONE);
		}else{
			amountLayout.setVisibility(View.VISIBLE);
		}
		
		refreshToggle();
		amountText.setText(UserSession.planValue+this.getString(R.string.ml));
	}
	
	public void refreshToggle(){
		// When off, onLabel gets the toggle_on background and the highlight colour; when on,
		// offLabel does, and the other label goes transparent and grey.
		if(isOff){
		    onLabel.setBackgroundResource(R.drawable.toggle_on);
		    offLabel.setBackgroundResource(android.R.color.transparent);
		    onLabel.setTextColor(0xff18c8c8);
		    offLabel.setTextColor(0xffdedede);
		}else{
			onLabel.setBackgroundResource(android.R.color.transparent);
		    offLabel.setBackgroundResource(R.drawable.toggle_on);
		    onLabel.setTextColor(0xffdedede);
		    offLabel.setTextColor(0xff18c8c8);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			switch (requestCode) {
				case 1:
					// A missing extra defaults to 0. For example, a returned 1800 shows "1800"
					// with the ml suffix and sets amount to "1800".
					int fluidVolume=data.getIntExtra("watertAmount",0);
					amountText.setText(fluidVolume+this.getString(R.string.ml));
					amount = fluidVolume+"";
					break;
	
				}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waterproject_back:  // 后退按钮
			finish();
			break;
		case R.id.plan_toggle:
			if(isOff){
				status = "1";
				amountLayout.setVisibility(View.VISIBLE);
				amountText.setText(amount+this.getString(R.string.ml));
				isOff = false;
				System.out.println(status+"--111-");
			}else if(!isOff){
				amountLayout.setVisibility(View.GONE);
				status = "0";
				// Turning the plan off discards the chosen amount in favour of the computed daily
				// target, so toggling back on shows that target.
				amount = UserSession.computeDailyTarget(this)+"";
				isOff = true;
				System.out.println(status+"-222--");
			}
			refreshToggle();
			break;
			
		case R.id.choosewater_under:   //水量选择
			Intent intent = new Intent();
			intent.putExtra("watertAmount",
					Integer.parseInt(UserSession.planValue));
			intent.setClass(this, ChoosewaterQuantity.class); // 设置和第2个Activity建立连接关系
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_waterproject);
	    initViews();
	}

	@Override
	protected void onDestroy() {
		// Writes back before super, so every change made on this screen is saved when it is
		// destroyed.
		UserSession.plan = status;
		UserSession.planValue = amount;
		System.out.println(UserSession.plan + "---");
		UserSession.savePlan(this);	
		super.onDestroy();
	}
}
