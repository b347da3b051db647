/*
 * Shows the drink-reminder setting as two options: the stored value is read from the
 * "remindPreference" preferences in onCreate and shown by highlighting one option. The confirm
 * button and the option layout use listener classes that receive this activity.
 */
package com.solrania.cuptime.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;

public class SetDrinkRemind extends BaseActivity {

	private Button confirmButton;
	private TextView rightOptionText;
	private TextView leftOptionText;
	private RelativeLayout optionLayout;

	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	/**
	 * Holds the selected option; 3 is the default and selects the left option.
	 */
	int remindOption = 3;

	private void initViews() {
		optionLayout = (RelativeLayout) findViewById(R.id.option_layout);
		optionLayout.setOnClickListener(new RemindBackClickListener(this));

		leftOptionText = (TextView) findViewById(R.id.left_text);
		rightOptionText = (TextView) findViewById(R.id.right_text);
		confirmButton = (Button) findViewById(R.id.confirm_button);


		confirmButton.setOnClickListener(new RemindToggleListener(this));
	}

	/**
	 * Only 3 highlights the left option; any other value, including an unexpected one, highlights
	 * the right option. The highlighted side gets the selected background and color, and the other
	 * side gets a transparent background and grey text.
	 */
	public void highlightOption(int index) {
		if (index == 3) {
			rightOptionText.setBackgroundResource(android.R.color.transparent);
			leftOptionText.setBackgroundResource(R.drawable.option_selected_bg);

			rightOptionText.setTextColor(0xffdedede);
			leftOptionText.setTextColor(0xff18c8c8);
		} else {
			rightOptionText.setBackgroundResource(R.drawable.option_selected_bg);
			leftOptionText.setBackgroundResource(android.R.color.transparent);

			rightOptionText.setTextColor(0xff18c8c8);
			leftOptionText.setTextColor(0xffdedede);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_remind);

		initViews();

		preferences = getSharedPreferences("remindPreference",
				Context.MODE_PRIVATE);
		// A missing key falls back to 3, so a first run shows the left option.
		remindOption = preferences.getInt("remind", 3);
		highlightOption(remindOption);
	}
}
