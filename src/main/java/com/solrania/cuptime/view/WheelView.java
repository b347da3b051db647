package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items scrolled up and down: the middle item is the current one.
 * Dragging scrolls it (WheelGestureListener), a fling goes on through
 * WheelScrollHandler, and at the end it settles on the nearest item.
 */
public class WheelView extends View {

	/** Items shown at once */
	private static final int VISIBLE_ITEMS = 5;
	/** Duration of the move to the nearest item */
	private static final int JUSTIFY_DURATION = 400;

	WheelAdapter adapter;
	int currentItem = 0;
	boolean cyclic = false;
	/** How far the items are moved from the current item's place, in pixels */
	int scrollingOffset;
	int lastScrollY;
	boolean scrollingPerformed;
	Scroller scroller;
	Handler animationHandler;

	private String label;
	private int itemHeight = 0;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		animationHandler = new WheelScrollHandler(this);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// a shorter list (fewer days in the month) keeps the current item inside it
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	int getItemHeight() {
		if (itemHeight == 0) {
			itemHeight = (int) (itemPaint.getTextSize() * 2);
		}
		return itemHeight;
	}

	void clearMessages() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(1);
	}

	/** Runs WheelScrollHandler: message 0 goes on with a fling, 1 with the move to the nearest item. */
	void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
		}
	}

	void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
		}
		invalidate();
	}

	/** Moves the items by delta pixels (down when positive), changing the current item every item height. */
	void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int height = getItemHeight();
		int count = adapter.getItemsCount();
		int steps = scrollingOffset / height;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - steps * height;
		if (!cyclic && Math.abs(scrollingOffset) > height) {
			scrollingOffset = scrollingOffset % height;
		}
		invalidate();
	}

	/** Moves to the nearest item once the finger or the fling has stopped. */
	void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int height = getItemHeight();
		int offset = scrollingOffset;
		boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		if ((cyclic || canMove) && Math.abs(offset) > height / 2) {
			offset += offset > 0 ? -height : height;
		}
		if (offset != 0) {
			scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
			setNextMessage(1);
		} else {
			finishScrolling();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = (adapter == null ? 2 : adapter.getMaxIndex()) + (label == null ? 0 : label.length()) + 2;
		int width = (int) (itemPaint.measureText("0") * chars);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		int centerY = getHeight() / 2;
		float textShift = -(itemPaint.ascent() + itemPaint.descent()) / 2;
		int count = adapter.getItemsCount();
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			itemPaint.setColor(i == 0 && scrollingOffset == 0 ? 0xff333333 : 0xffaaaaaa);
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + " " + label;
			}
			canvas.drawText(text, getWidth() / 2, centerY + i * height + scrollingOffset + textShift, itemPaint);
		}
		// the band of the current item
		itemPaint.setColor(0xff18c8c8);
		canvas.drawLine(0, centerY - height / 2, getWidth(), centerY - height / 2, itemPaint);
		canvas.drawLine(0, centerY + height / 2, getWidth(), centerY + height / 2, itemPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}
}
