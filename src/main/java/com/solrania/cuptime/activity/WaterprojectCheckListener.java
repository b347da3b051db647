/*
 * Switches the water plan on or off. Checking shows the amount row, sets plan to "1" and shows the
 * stored planValue with the ml suffix. Unchecking hides the row, sets plan to "0" and recomputes
 * planValue from computeDailyTarget, showing it in the total text.
 */
package com.solrania.cuptime.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.solrania.cuptime.R;
import com.solrania.cuptime.storage.UserSession;

class WaterprojectCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CreateWaterproject activity;

    WaterprojectCheckListener(CreateWaterproject createWaterproject) {
        this.activity = createWaterproject;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.amountLayout.setVisibility(View.VISIBLE);
            UserSession.plan = "1";
            this.activity.amountText.setText(String.valueOf(UserSession.planValue) + this.activity.getString(R.string.text_ml));
        } else {
            this.activity.amountLayout.setVisibility(View.GONE);
            UserSession.plan = "0";
            // Overwrites any custom planValue, so checking again shows the computed target.
            UserSession.planValue = String.valueOf(UserSession.computeDailyTarget(this.activity));
            this.activity.totalText.setText(UserSession.planValue);
        }
    }
}
