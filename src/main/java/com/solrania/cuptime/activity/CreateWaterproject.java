/*
 * Lets the user choose between the automatically computed daily water target and a custom amount,
 * then uploads the profile collected in UserSession. onCreate must call loadTotal before
 * bindViews: loadTotal recomputes planValue and binds totalText, and bindViews then shows that
 * fresh planValue in amountText. The selected flag tracks the mode, and each tap on the toggle
 * button flips it together with UserSession.plan. A custom amount comes back from
 * ChoosewaterQuantity through onActivityResult under request code 1 and the "watertAmount" extra.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;

public class CreateWaterproject extends BaseActivity implements android.view.View.OnClickListener {

    private Switch reminderSwitch;
	private Button chooseAmountButton;
	private Button nextButton;
	TextView amountText;
    TextView leftLabel;
    TextView rightLabel;
    TextView totalText;
    Button toggleButton;
    LinearLayout amountLayout;
    private ActivityFinishReceiver destroyReceiver;
    /**
     * True means the computed target (plan "0"); false means a custom amount (plan "1").
     */
    boolean selected = true;
	
	private void bindViews() {
		toggleButton = (Button) findViewById(R.id.pro_btn_justwatertarget);
		leftLabel = (TextView) findViewById(R.id.pro_lbl_justwater);
		rightLabel = (TextView) findViewById(R.id.pro_lbl_watertarget);
		toggleButton.setOnClickListener(this);
		// Must follow the two findViewById calls above, because refreshTabStyles styles leftLabel
		// and rightLabel.
		this.refreshTabStyles();
		
		amountLayout = (LinearLayout) findViewById(R.id.pro_lay_setquantity);
		amountText = (TextView) findViewById(R.id.pro_txt_quantity);
		reminderSwitch = (Switch) findViewById(R.id.pro_btn_customreminders);

		amountText.setText(UserSession.planValue + getString(R.string.text_ml));
		chooseAmountButton = (Button) findViewById(R.id.pro_btn_setquantity);
		chooseAmountButton.setOnClickListener(this);
		reminderSwitch.setOnCheckedChangeListener(new WaterprojectCheckListener(this));
	}
    
	public void loadTotal(){
		totalText = (TextView) findViewById(R.id.pro_txt_totalamount);
		// Recomputes the target, replacing whatever planValue CreatePersonal left, so this screen
		// always opens on the computed amount.
		UserSession.planValue = UserSession.computeDailyTarget(CreateWaterproject.this) + "";
		totalText.setText(UserSession.planValue);
		
		nextButton = (Button) findViewById(R.id.pro_btn_finish);
		nextButton.setOnClickListener(this);
	}
    
	public void refreshTabStyles() {
		if (selected) {
			leftLabel.setBackgroundResource(R.drawable.labels_water_c);
			rightLabel.setBackgroundResource(android.R.color.transparent);
			leftLabel.setTextColor(0xff18c8c8);
			rightLabel.setTextColor(0xffdedede);
		} else {
			leftLabel.setBackgroundResource(android.R.color.transparent);
			rightLabel.setBackgroundResource(R.drawable.labels_water_c);
			leftLabel.setTextColor(0xffdedede);
			rightLabel.setTextColor(0xff18c8c8);
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the chooser closes without setting a result, for example on back, and
		// then nothing changes. A result without the extra shows 0.
		if (data != null) {
			if (requestCode == 1) {
				int result = data.getIntExtra("watertAmount", 0);
				amountText.setText(result + getString(R.string.text_ml));
				UserSession.planValue = result + "";
				totalText.setText(UserSession.planValue);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_btn_justwatertarget:
			// Trace: the first tap (selected true) sets plan "1", shows the amount row and clears
			// selected. The next tap hides the row, sets plan "0", recomputes the target and sets
			// selected again.
			if (selected) {
				UserSession.plan = "1";
				amountLayout.setVisibility(View.VISIBLE);
				amountText.setText(UserSession.planValue + getString(R.string.text_ml));
				selected = false;
			} else if (!selected){
				amountLayout.setVisibility(View.GONE);
				UserSession.plan = "0";
				// Switching back discards any custom amount and restores the computed one.
				UserSession.planValue = UserSession.computeDailyTarget(CreateWaterproject.this) + "";
				totalText.setText(UserSession.planValue);
				selected = true;
			}
			this.refreshTabStyles();
			break;

		case R.id.pro_btn_setquantity:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The current planValue goes out as an int under the same key the result is read from,
			// so the chooser starts at the current amount.
			bundle.putInt("watertAmount", Integer.parseInt(UserSession.planValue));
			intent.putExtras(bundle);
			intent.setClass(CreateWaterproject.this, ChoosewaterQuantity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.pro_btn_finish:
			// Hands the collected UserSession values, including the current plan and planValue, to
			// uploadUserInfo.
			UserSession.uploadUserInfo(CreateWaterproject.this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_project_activity);
		loadTotal();
		bindViews();

		destroyReceiver = new ActivityFinishReceiver(CreateWaterproject.this);
		IntentFilter destroyFilter = new IntentFilter();
		destroyFilter.addAction("com.solrania.cuptime.destroy_activity");
		registerReceiver(destroyReceiver, destroyFilter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(destroyReceiver);
		super.onDestroy();
	}
}
