/*
 * Draws a cup bitmap, decoded once in initViews, scaled into a square centred in a full-width view
 * that is 30 units tall, where the unit is a dimension resource.
 */
package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.cuptime.R;

public class CupImageView extends View {
	
	RectF bounds;
	
	private float unit;
	
	private Bitmap cupBitmap;
	
	public CupImageView(Context context) {
		super(context);
		initViews();
	}
	
	public void initViews(){
		unit = getResources().getDimension(R.dimen.app_middle_layout_margins);
		bounds = new RectF();
		cupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cup);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (30 * unit)));
	}
	
	protected void onDraw(Canvas canvas) {
		 
		 super.onDraw(canvas);
		 
		 // The square is recomputed on each draw from the current width. With unit 10 and width
		 // 400, the 21.6-unit square spans x 92 to 308 and y 42 to 258.
		 bounds.set(getWidth()/2 - 10.8f*unit, 4.2f*unit, getWidth()/2 + 10.8f*unit, 25.8f*unit);
		 canvas.drawBitmap(cupBitmap, null, bounds, null);
		 
		}
}
