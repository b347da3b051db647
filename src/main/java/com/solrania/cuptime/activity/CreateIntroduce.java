/*
 * Shows the swipeable introduction pages, one indicator dot per page, and a button that moves on
 * to CreateWelcome. The dots are the children of the ll layout, one per page of the scroll layout.
 * The disabled dot marks the current page, and page-change callbacks move that mark.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrania.cuptime.BaseActivity;
import com.solrania.cuptime.R;
import com.solrania.cuptime.custom.MyScrollLayout;
import com.solrania.cuptime.custom.OnViewChangeListener;

/**
 * 系统介绍的欢迎界面
 * 
 */
public class CreateIntroduce extends BaseActivity implements View.OnClickListener, OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private LinearLayout mLinearLayout;
	private Button skipButton;
	private View[] mDots;
	private int mCount;
	private int mCurSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_introduce);
		initViews();
	}

	private void initViews() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.SlidingLayout);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll);
		skipButton = (Button) findViewById(R.id.btn_enter);
		skipButton.setOnClickListener(this);

		// Assumes the dot layout has at least as many children as the scroll layout has pages.
		mCount = mScrollLayout.getChildCount();
		mDots = new View[mCount];

		for (int i = 0; i < mCount; i++) {
			mDots[i] = mLinearLayout.getChildAt(i);
			mDots[i].setEnabled(true);
			mDots[i].setTag(i);
		}

		mCurSel = 0;
		// Page 0 starts selected; the disabled dot is the marked one.
		mDots[mCurSel].setEnabled(false);
		mScrollLayout.setOnViewChangeListener(this);
	}

	private void setCurrentPage(int position) {
		// Positions out of range and repeats of the current page are ignored.
		if (position < 0 || position > mCount - 1 || mCurSel == position) {
			return;
		}
		mDots[mCurSel].setEnabled(true);
		mDots[position].setEnabled(false);
		mCurSel = position;
	}

	@Override
	public void onPageChanged(int position) {
		setCurrentPage(position);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			mScrollLayout.addImage();
			break;
		case R.id.btn_enter:
			Intent intent = new Intent(this, CreateWelcome.class);
			// A negative request code means no result comes back, so this acts like startActivity.
			startActivityForResult(intent, -1);
			// Fades between the screens instead of using the default transition.
			overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
			break;
		default:
			break;
		}
	}
}
