/*
 * Lays out its children side by side in one horizontal row and lets the user swipe between them
 * one page at a time, where a page is as wide as this view. A drag moves the content with
 * scrollBy. On release, the fling velocity or the nearest page picks a target, and scrollToPage
 * animates to it through the Scroller. computeScroll then pulls each animation frame until the
 * Scroller finishes. currentPage is shared by the touch code, scrollToPage and onMeasure, which
 * applies it again as the scroll offset on every measure pass.
 */
package com.solrania.cuptime.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {
	Context context;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int currentPage;
	private float lastTouchX;
	private OnViewChangeListener listener;
	private int defaultPage=0;
	private int lastPage=0;

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.currentPage = defaultPage;
		this.context = context;
		scroller = new Scroller(context);
	}

	/**
	 * Blocks a drag that would pull the content past either end. A leftward move (negative dx) is
	 * refused once scrollX is 0, and a rightward one once scrollX reaches (childCount - 1) *
	 * width; with 3 pages of 1080 px that limit is 2160. Moves back toward the inside pass.
	 */
	private boolean isScrollAllowed(int dx) {
		boolean scrollLeftAllowed = getScrollX() > 0 || dx >= 0;
		boolean scrollRightAllowed = getScrollX() < (getChildCount() - 1)
				* getWidth() || dx <= 0;
		return scrollLeftAllowed && scrollRightAllowed;
	}

	/**
	 * Appends an empty ImageView as a new last page; no image is set on it here.
	 */
	@SuppressLint("WrongCall")
	public void addImage() {
		ImageView imgView=new ImageView(context);
		addView(imgView);
	}

	/**
	 * Clamps the requested page into 0..childCount-1, so with 3 children a request for 5 becomes 2
	 * and -1 becomes 0. When the view already rests exactly on that page's offset nothing happens,
	 * and the listener is not called.
	 */
	public void scrollToPage(int page1) {
		int page = Math.max(0, Math.min(page1, getChildCount()-1));
		if(getScrollX() !=getWidth()*page){
			int dx = getWidth() * page - getScrollX();
			// Duration in milliseconds is twice the pixel distance, so a 540 px move lasts 1080
			// ms.
			int duration = 2 * Math.abs(dx);
			scroller.startScroll(getScrollX(), 0, dx, 0, duration);
			System.out.println(page+"-");
			// currentPage is set when the animation starts, not when it ends, so a later fling in
			// onTouchEvent already counts from the target page.
			currentPage = page;

			// The redraw makes computeScroll run, which starts stepping the Scroller.
			invalidate();
			if (listener != null) {
				listener.onPageChanged(currentPage);
			}
		}
	}

	public void snapToNearestPage() {
		int width = getWidth();
		// Rounds the offset to the nearest page by adding half a width before integer division.
		// With width 1080, scrollX 600 gives (600+540)/1080 = 1, while scrollX 500 gives 0.
		int page = (getScrollX()+width / 2) / width;
		scrollToPage(page);			
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation is running. Each frame moves to the interpolated X and
		// posts another invalidate, so the next frame calls back here.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from y 0, each at its measured width, and GONE ones
		// are skipped. Positions are only recomputed when the layout bounds changed.
		if (changed) {
			int childLeft = 0;
			int childCount = getChildCount();
			System.out.println("childCount:" + childCount);
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;

				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is measured with this layout's own specs, so every page gets the full
			// width given to the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Applies the current page again as the scroll offset, so a size change keeps the same
		// page in view; this jump is not animated.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int touchAction = motionEvent.getAction();
		int xVelocity = 0;
		float touchedX = motionEvent.getX();
		float touchedY = motionEvent.getY();

		switch (touchAction) {
		case MotionEvent.ACTION_DOWN:
			// A tracker is obtained on the first down of a gesture and released again on up.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(motionEvent);
			}
			// Touching during an animation stops it where it is, so the finger takes over from
			// that offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = touchedX;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left, which scrolls toward later pages.
			int deltaX = (int) (lastTouchX - touchedX);
			if (isScrollAllowed(deltaX)) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(motionEvent);
				}
				// lastTouchX advances only for accepted moves, so a move refused at an edge is
				// measured again from the same point.
				lastTouchX = touchedX;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000);
				xVelocity = (int) velocityTracker.getXVelocity();
			}
			// Velocity is in pixels per second. A swipe to the right faster than 500 px/s goes
			// back one page and a swipe to the left faster than 500 px/s goes forward one.
			// Anything slower, or a fling past either end, snaps to the nearest page.
			if (xVelocity > 500 && currentPage > 0) {
				scrollToPage(currentPage - 1);
			} else if (xVelocity < -500 && currentPage < (getChildCount() - 1)) {
				scrollToPage(currentPage + 1);
			} else {
				snapToNearestPage();
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Only one listener is kept; a new call replaces it, and null stops notifications.
	 */
	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

}
