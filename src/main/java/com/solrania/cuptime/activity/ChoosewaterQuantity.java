/*
 * Lets the user pick a daily water amount on a scrolling Calibration ruler and returns it to the
 * caller with result code 1. initViews reads the starting amount, shows it and offsets the ruler
 * to match. The scroll callbacks turn the ruler offset back into an amount in steps of 20 from
 * 1200. Only onScrollEnd stores the value that the finish button returns; onScrollStep just
 * updates the label.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.util.DensityUtils;
import com.solrania.cuptime.view.Calibration;
import com.solrania.cuptime.view.ScrollListener;

import java.math.BigDecimal;

/**
 * 设置每日饮水量的Activity
 * 
 */
public class ChoosewaterQuantity extends BaseActivity implements View.OnClickListener, ScrollListener {
	private Button buttonFinish;
	private Calibration cal;
	private TextView amount;
	private int watertAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosewaterquantity);
		initViews();
	}

	public void initViews() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects a "watertAmount" int extra; a missing key reads as 0.
		watertAmount = bundle.getInt("watertAmount");

		buttonFinish = (Button) findViewById(R.id.button_quantity_finish);
		buttonFinish.setOnClickListener(this);

		amount = (TextView) findViewById(R.id.choose_water_amount);
		amount.setText(watertAmount + "");

		cal = (Calibration) findViewById(R.id.calibration);
		cal.setScaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.calibration_wastprogect));
		cal.setScrollListener(this);

		// 根据屏幕密度计算初始偏移
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float widthlogical = metric.density;
		// Scale factor is density divided by 1.5, rounded half-up to 3 decimals; a density-3.0
		// screen gives p = 2.0.
		float p = DensityUtils
				.round(widthlogical / 1.5f, 3, BigDecimal.ROUND_HALF_UP);

		float o;
		// Each 20 above 1200 is one ruler step, using integer division. For example, 2000 gives 40
		// steps and an offset of 40 × 2.0 + 227 = 307 on that screen.
		int compute = (watertAmount - 1200) / 20;
		o = compute * p + 227;

		cal.setOffset(o);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_quantity_finish:
			Intent intent = new Intent();
			intent.putExtra("watertAmount", watertAmount);
			// The caller reads result code 1 and the amount extra.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStep(float offset) {
		int w = DensityUtils.px2dip(
				ChoosewaterQuantity.this, offset);
		w = Math.abs(w);
		// Every 10 dips is one 20-unit step, and the +1 absorbs rounding. For example, 49 dips
		// gives 50 / 10 × 20 + 1200 = 1300, and 48 gives 1280.
		w = (w + 1) / 10 * 20 + 1200;
		amount.setText(w + "");
	}

	@Override
	public void onScrollEnd(float offset) {
		int w = DensityUtils.px2dip(
				ChoosewaterQuantity.this, offset);
		w = Math.abs(w);
		w = (w + 1) / 10 * 20 + 1200;
		amount.setText(w + "");
		// Only the settled value is kept for the finish button.
		watertAmount = w;
	}

}
