/*
 * Closes the SetDrinkRemind screen it was given when its view is clicked.
 */
package com.solrania.cuptime.activity;

import android.view.View;

class RemindBackClickListener implements View.OnClickListener {

	final SetDrinkRemind drinkRemind;

	RemindBackClickListener(SetDrinkRemind drinkRemind) {
		this.drinkRemind = drinkRemind;
	}

	@Override
	public void onClick(View v) {
		drinkRemind.finish();
	}

}
