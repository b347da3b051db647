/*
 * Shows averages over all stored water records: the mean drink volume, the mean score, a 1 to 5
 * star rating, advice text and a circular chart of the mean score. computeAverages fills
 * averageDrink and averageScore, and the update methods then render them. onCreateView computes
 * the averages before building the views. The refresh button runs the whole sequence again and
 * replaces the chart. The share tab opens WXEntryActivity and the home tab opens the sliding menu.
 */
package com.solrania.cuptime.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.storage.WaterRecordStore;
import com.solrania.cuptime.util.UserRecord;
import com.solrania.cuptime.view.CircleProgressView;
import com.solrania.cuptime.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SummaryFragment extends Fragment implements OnClickListener {

	private TextView adviceText;
	private TextView volumeText;
	private TextView scoreText;
	private TextView ratingLabel;
	private RatingBar ratingBar;
	private RelativeLayout homeTab;
	private RelativeLayout shareTab;
	private CircleProgressView chartView;
	private Button refreshButton;

	private LinearLayout headerLayout;
	private LinearLayout chartContainer;

	private View rootView;
	private int averageDrink = 0;
	private int averageScore = 0;
	private float ratingValue = 0.0f;

	/**
	 * Maps the score to whole stars in bands of ten: below 60 gives 1, 60-69 gives 2, 70-79 gives
	 * 3, 80-89 gives 4, and 90 or more gives 5, so 75 gives 3 stars. The label joins the matching
	 * rating word with a footnote string.
	 */
	private void updateRating(int score) {
		float rating;
		if (score < 60)
			rating = 1.0f;
		else if (score >= 60 && score < 70)
			rating = 2.0f;
		else if (score >= 70 && score < 80)
			rating = 3.0f;
		else if (score >= 80 && score < 90)
			rating = 4.0f;
		else
			rating = 5.0f;

		ratingBar.setRating(rating);
		String suffix = rating == 1.0f ? this.getResources().getString(R.string.ratingFail) : // 
				rating == 2.0f ? this.getResources().getString(R.string.ratingPass) : // 
						rating == 3.0f ? this.getResources().getString(R.string.ratingGood) : // 
								rating == 4.0f ? this.getResources().getString(R.string.ratingNice) : //
										rating == 5.0f ? this.getResources().getString(R.string.ratingExcellent) //
												: "";
		ratingLabel.setText(suffix + " " + this.getResources().getString(R.string.ratingFootnote));
	}

	/**
	 * Sums endValue as drink and startValue as score over all records, then divides by the count
	 * with integer division; records of 200, 250 and 260 ml average to 710/3 = 236. With no
	 * records the previous averages remain, which are 0 the first time.
	 */
	private void computeAverages() {
		ArrayList<UserRecord> records = WaterRecordStore.loadAllRecords(this.getActivity());
		int totalDrink = 0;
		int totalScore = 0;
		int count = 0;

		// The size check keeps the division from using a zero count.
		if (records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				count++;
				UserRecord item = records.get(i);
				totalDrink = totalDrink + item.endValue;
				totalScore = totalScore + item.startValue;
			}
			averageDrink = totalDrink / count;
			averageScore = totalScore / count;
		}
	}

	private void updateTexts() {
		volumeText.setText(averageDrink + " ml");
		scoreText.setText(averageScore + "");
	}

	/**
	 * The advice text switches at a mean score of 80.
	 */
	private void updateAdvice() {
		if (averageScore >= 80) {
			adviceText.setText(this.getString(R.string.QualityGood));
		} else {
			adviceText.setText(this.getString(R.string.QualityNotGood));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.summary, container, false);
		// Averages are computed before initViews because initViews renders them at once.
		computeAverages();
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start under the same page name HomeFragment uses.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.summaryHomeTab: {
			Main.instance.getSlidingMenu().showMenu();
			break;
		}
		case R.id.summaryShareTab: {
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), WXEntryActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.refresh: {
			computeAverages();
			updateAdvice();
			updateRating(averageScore);
			updateTexts();

			// The old chart is removed and a new one is built, because the chart takes its score
			// when it is constructed.
			chartContainer.removeAllViews();
			chartView = new CircleProgressView(this.getActivity(), averageScore);
			chartContainer.addView(chartView);
			break;
		}
		}
	}

	public void initViews() {
		headerLayout = (LinearLayout) rootView.findViewById(R.id.summaryHeaderLayout);
		// Sets the header background alpha to 75 out of 255, making it mostly transparent.
		headerLayout.getBackground().setAlpha(75);
		adviceText = (TextView) rootView.findViewById(R.id.summaryAdvice);
		volumeText = (TextView) rootView.findViewById(R.id.summaryVolume);
		scoreText = (TextView) rootView.findViewById(R.id.summaryScore);
		ratingBar = (RatingBar) rootView.findViewById(R.id.summaryRating);
		ratingLabel = (TextView) rootView.findViewById(R.id.summaryRatingTxt);
		homeTab = (RelativeLayout) rootView.findViewById(R.id.summaryHomeTab);
		shareTab = (RelativeLayout) rootView.findViewById(R.id.summaryShareTab);

		refreshButton = (Button) rootView.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		homeTab.setOnClickListener(this);
		shareTab.setOnClickListener(this);

		updateAdvice();
		updateRating(averageScore);
		updateTexts();

		chartView = new CircleProgressView(this.getActivity(), averageScore);
		chartContainer = (LinearLayout) rootView.findViewById(R.id.chartContainer);
		chartContainer.addView(chartView);
	}
}
