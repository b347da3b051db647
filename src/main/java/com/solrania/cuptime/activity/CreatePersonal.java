/*
 * Collects a new user's profile (birthday, height, weight, scene, physical level, and the sex
 * value that the two toggle buttons store) and writes it into the static UserSession fields.
 * initViews fills the screen from UserSession. Each picker button opens a PickerPopupWindow that
 * reports back through onPicked, which routes the value by its type string to the matching text
 * view. Save copies the text views into UserSession, resets the plan to the computed target, and
 * then either saves and binds at once or moves on to CreateWaterproject. A receiver registered in
 * onCreate and removed in onDestroy lets another screen close this one with a broadcast.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;
import com.solrania.cuptime.sync.AppMode;
import com.solrania.cuptime.view.PickerListener;
import com.solrania.cuptime.view.PickerPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreatePersonal extends BaseActivity implements android.view.View.OnClickListener, PickerListener {

	/**
	 * Assigned in onCreate before the views are built, so it refers to the most recently created
	 * screen.
	 */
	public static CreatePersonal instance;
	private TextView nickNameText;
	private TextView ageText;
	private TextView progressText;
	private Button dateButton;
	private Button heightButton;
	private Button weightButton;
	private Button sceneButton;
	private Button physicalButton;
	private Button unitMetricButton;
	private Button unitImperialButton;
	private Button saveButton;
	private TextView dateText;
	private TextView heightText;
	private TextView weightText;
	private TextView sceneText;
	private TextView physicalText;
	private PickerPopupWindow pickerDialog;
	private ActivityFinishReceiver destroyReceiver;

	private void initViews() {
		nickNameText = (TextView) findViewById(R.id.new_user_name);
		ageText = (TextView) findViewById(R.id.new_age_text);
		progressText = (TextView) findViewById(R.id.new_goal_text);
		nickNameText.setText(UserSession.byName);
		// hsn is shown as stored, with no formatting.
		ageText.setText(UserSession.hsn);
		// The stored daily percentage is shown with a "%" appended, so a value of 80 reads "80%".
		progressText.setText(UserSession.dailyPercent + "%");

		saveButton = (Button) findViewById(R.id.user_btn_saveuser);
		unitMetricButton = (Button) findViewById(R.id.new_metric_boton);
		unitImperialButton = (Button) findViewById(R.id.new_imperial_boton);
		dateButton = (Button) findViewById(R.id.new_date_boton);
		heightButton = (Button) findViewById(R.id.new_height_boton);
		weightButton = (Button) findViewById(R.id.new_weight_boton);
		sceneButton = (Button) findViewById(R.id.new_scene_boton);
		physicalButton = (Button) findViewById(R.id.new_physical_boton);

		dateButton.setOnClickListener(this);
		heightButton.setOnClickListener(this);
		weightButton.setOnClickListener(this);
		sceneButton.setOnClickListener(this);
		physicalButton.setOnClickListener(this);
		unitMetricButton.setOnClickListener(this);
		unitImperialButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.new_date_text);
		heightText = (TextView) findViewById(R.id.new_height_text);
		weightText = (TextView) findViewById(R.id.new_weight_text);
		sceneText = (TextView) findViewById(R.id.new_scene_text);
		physicalText = (TextView) findViewById(R.id.new_physical_text);

		Date date = new Date();
		SimpleDateFormat aDate = new SimpleDateFormat("yyyy-MM-dd");

		// A null or empty birthday falls back to today's date, formatted year-month-day to match
		// what the date picker writes.
		if (UserSession.birthday != null && !UserSession.birthday.equals("")) {
			dateText.setText(UserSession.birthday);
		} else {
			dateText.setText(aDate.format(date));
		}

		// Only "0" selects the first style pair. Any other value, including "1", gets the second
		// pair. The same pairs are set in onClick, so the two places must stay in step.
		if(UserSession.sex.equals("0")){
			unitImperialButton.setBackgroundResource(R.drawable.boton_sexo_azul);
			unitMetricButton.setBackgroundResource(R.drawable.boton_sexo_blanco);
		}else{
			unitImperialButton.setBackgroundResource(R.drawable.boton_sexo_rosa);
			unitMetricButton.setBackgroundResource(R.drawable.boton_sexo_rosa_c);
		}
		
		// Height and weight are overwritten only when a non-empty value is stored. Otherwise the
		// layout's own text stays, and save reads that text back.
		if (UserSession.height != null && !UserSession.height.equals("")) {
			setHeightText(UserSession.height);
		}

		if (UserSession.weight != null && !UserSession.weight.equals("")) {
			setWeightText(UserSession.weight);
		}
	}

	public void setDateText(String value){
		dateText.setText(value);
	}
	
	@Override
	public void onPicked(String type, String value) {
		if (type.equals("date")) 
			setDateText(value);
		
		if (type.equals("cm")) 
			setHeightText(value);
		
		if (type.equals("kg")) 
			setWeightText(value);
		
		if (type.equals("scene")) 
			setSceneText(value);
		
		if (type.equals("phisical")) 
			setPhysicalText(value);
	}

	public void setHeightText(String value){
		heightText.setText(value);
	}
	
	public void setWeightText(String value){
		weightText.setText(value);
	}
	
	public void setSceneText(String value){
		sceneText.setText(value);
	}
	
	public void setPhysicalText(String value){
		physicalText.setText(value);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_btn_saveuser:
			// Values are read back from the text views, so whatever is displayed (stored, picked
			// or layout default) is what gets saved.
			UserSession.birthday = dateText.getText().toString();
			UserSession.height = heightText.getText().toString();
			UserSession.weight = weightText.getText().toString();
			UserSession.location = sceneText.getText().toString();
			UserSession.physical = physicalText.getText().toString();
			// Plan "0" pairs with a planValue from computeDailyTarget. CreateWaterproject switches
			// to plan "1" when the user enters a custom amount.
			UserSession.plan = "0";
			UserSession.planValue = UserSession.computeDailyTarget(CreatePersonal.this) + "";

			// Saving and binding directly needs all three: a non-empty uid, an account equal to
			// the phone_account string, and AppMode.mode equal to 2. Any other case continues to
			// the water plan screen.
			if (!UserSession.uid.equals("")
					&& UserSession.account
							.equals(getString(R.string.phone_account))
					&& AppMode.mode == 2) {
				UserSession.saveUserFull(CreatePersonal.this);
				UserSession.syncBind(CreatePersonal.this);
			} else {
				Intent intent = new Intent(CreatePersonal.this, CreateWaterproject.class);
				startActivity(intent);
			}
			break;
		case R.id.new_metric_boton:
			// Sets sex to "1" with the same styles initViews uses for any non-"0" value.
			UserSession.sex = "1";
			unitImperialButton.setBackgroundResource(R.drawable.boton_sexo_rosa);
			unitMetricButton.setBackgroundResource(R.drawable.boton_sexo_rosa_c);
			break;
		case R.id.new_imperial_boton:
			UserSession.sex = "0";
			unitImperialButton.setBackgroundResource(R.drawable.boton_sexo_azul);
			unitMetricButton.setBackgroundResource(R.drawable.boton_sexo_blanco);
			break;
		case R.id.new_date_boton:
			// A new popup is built on every tap, anchored on unitMetricButton, and replaces the
			// previous pickerDialog reference. The initial value is a fixed literal, not the date
			// currently shown.
			pickerDialog = new PickerPopupWindow(getApplicationContext(), unitMetricButton);
	        pickerDialog.setLayoutId(R.layout.datepicker2);
	        pickerDialog.show();
			pickerDialog.initDatePicker("2013-10-10");
			pickerDialog.setSelectionListener(this);
			break;
		case R.id.new_height_boton:
			pickerDialog = new PickerPopupWindow(getApplicationContext(), unitMetricButton);
	        pickerDialog.setLayoutId(R.layout.cell_my_history);
	        pickerDialog.show();
			// Height and weight share initHeightPicker. The first argument is the type string that
			// onPicked checks ("cm" for height, "kg" for weight), and the second is a fixed
			// starting value.
			pickerDialog.initHeightPicker("cm", "180.5");
			pickerDialog.setSelectionListener(this);
			break;
		case R.id.new_weight_boton:
			pickerDialog = new PickerPopupWindow(getApplicationContext(), unitMetricButton);
	        pickerDialog.setLayoutId(R.layout.cell_my_history);
	        pickerDialog.show();
			pickerDialog.initHeightPicker("kg", "70.5");
			pickerDialog.setSelectionListener(this);
			break;
		case R.id.new_scene_boton:
			pickerDialog = new PickerPopupWindow(getApplicationContext(), unitMetricButton);
	        pickerDialog.setLayoutId(R.layout.titlewindow_home);
	        pickerDialog.show();
			// Scene and physical share one layout and initScenePicker, with an empty starting
			// value. They differ only in the type string onPicked checks.
			pickerDialog.initScenePicker("scene", "");
			pickerDialog.setSelectionListener(this);
			break;
		case R.id.new_physical_boton:
			pickerDialog = new PickerPopupWindow(getApplicationContext(), unitMetricButton);
	        pickerDialog.setLayoutId(R.layout.titlewindow_home);
	        pickerDialog.show();
			pickerDialog.initScenePicker("phisical", "");
			pickerDialog.setSelectionListener(this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_activity);
		// Set before initViews so the static reference exists as soon as the screen does.
		instance = this;
		initViews();
		
		// Listens for the destroy_activity action, which Main broadcasts when it is created.
		destroyReceiver = new ActivityFinishReceiver(CreatePersonal.this);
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
