/*
 * Walks the first-run guide through three taps. The first two taps swap the arrow and guide
 * backgrounds, and the third tap hides the guide.
 */
package com.solrania.cuptime.home;

import android.view.View;

import com.solrania.cuptime.R;
import com.solrania.cuptime.util.DateUtils;

// 引导页点击监听 - 首屏引导点击响应
class GuideClickListener implements View.OnClickListener {
	
	int step;
	final HomeFragment owner;
	
	GuideClickListener(HomeFragment owner) {
		this.owner = owner;
		step = 0;
	}

	@Override
	public void onClick(View view) {
		switch (step) {
		case 0:
			owner.guideText.setBackgroundResource(R.drawable.arrow);
			owner.guideLayout.setBackgroundResource(R.drawable.guide1);
			step = 1;
			break;
		case 1:
			owner.guideText.setBackgroundResource(R.drawable.arrow2);
			owner.guideLayout.setBackgroundResource(R.drawable.guide2);
			step = 2;
			break;
		case 2:
			owner.guideLayout.setVisibility(View.GONE);
			// Stores GUIDE as false. step stays at 2, so any later tap runs this case again.
			DateUtils.putTempSmsFlag(owner.getActivity(), "GUIDE",false);
			break;
		default:
			break;
		}

	}
}
