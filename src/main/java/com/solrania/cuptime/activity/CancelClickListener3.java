package com.solrania.cuptime.activity;

import android.view.View;

class CancelClickListener3 implements View.OnClickListener {

	final SetDrinkRemind drinkRemind;

	CancelClickListener3(SetDrinkRemind sdr) {
		this.drinkRemind = sdr;
	}

	@Override
	public void onClick(View arg0) {
		drinkRemind.finish();
	}

}
