/*
 * Confirmation screen shown after a cup is paired; its Done button only finishes the screen.
 */
package com.solrania.cuptime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;

public class CupTimeFindThePaired extends BaseActivity implements
		android.view.View.OnClickListener {

	private Button doneButton;

	private void initViews() {
		doneButton = (Button) findViewById(R.id.findded_btn_done);
		doneButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findded_btn_done:
			// Closing returns to whichever screen started this one.
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findded_activity);
		initViews();
	}
}
