/*
 * Steps through a three-click guide overlay on the history screen and tracks progress in step. The
 * first click swaps guideText3 for guideText5 and the second swaps that for guideText4. The third
 * hides the overlay and the button and stores false under "guideHabithistory", so the guide is not
 * shown again.
 */
package com.solrania.cuptime.wxapi;

import android.view.View;

import com.solrania.cuptime.util.DateUtils;

class GuideStepClickListener implements View.OnClickListener {
    final WXEntryActivity activity;
    int step;

    GuideStepClickListener(final WXEntryActivity activity) {
        super();
        this.activity = activity;
        this.step = 0;
    }

    @Override
    public void onClick(final View view) {
        switch (this.step) {
            case 0: {
                // 8 is View.GONE and 0 is View.VISIBLE.
                this.activity.guideText3.setVisibility(8);
                this.activity.guideText5.setVisibility(0);
                this.step = 1;
                break;
            }
            case 1: {
              	this.activity.guideText5.setVisibility(8);
                this.activity.guideText4.setVisibility(0);
                this.step = 2;
                break;
            }
            case 2: {
                this.activity.guideText4.setVisibility(8);
                this.activity.guideText1.setVisibility(8);
                this.activity.guideText2.setVisibility(8);
                this.activity.guideNextButton.setVisibility(8);
                // step stays at 2, so any later click repeats this branch.
                DateUtils.putTempSmsFlag(this.activity, "guideHabithistory", false);
                break;
            }
            default: {
                break;
            }
        }
    }
}
