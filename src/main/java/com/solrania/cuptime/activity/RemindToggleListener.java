/*
 * Click handler that toggles the drink reminder between option 3 and option 0. It updates the
 * highlighted option and commits the new value to the "remind" preference.
 */
package com.solrania.cuptime.activity;

import android.view.View;

class RemindToggleListener implements View.OnClickListener {
	final SetDrinkRemind drinkRemind;

	RemindToggleListener(SetDrinkRemind sdr) {
		this.drinkRemind = sdr;
	}

	@Override
	public void onClick(View v) {
		// Any value other than 3 switches the reminder to 3.
		if (drinkRemind.remindOption == 3) {
			// 关闭
			drinkRemind.remindOption = 0;
			drinkRemind.highlightOption(0);
			drinkRemind.preferencesEditor = drinkRemind.preferences.edit();
			drinkRemind.preferencesEditor.putInt("remind",
					drinkRemind.remindOption);
			// commit writes synchronously, so the stored value matches remindOption when onClick
			// returns.
			drinkRemind.preferencesEditor.commit();
		} else {
			// 打开
			drinkRemind.highlightOption(3);
			drinkRemind.remindOption = 3;
			drinkRemind.highlightOption(3);
			drinkRemind.preferencesEditor = drinkRemind.preferences.edit();
			drinkRemind.preferencesEditor.putInt("remind",
					drinkRemind.remindOption);
			drinkRemind.preferencesEditor.commit();
		}
	}
}
