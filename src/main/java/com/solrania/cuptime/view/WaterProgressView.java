package com.solrania.cuptime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.cuptime.R;
import com.solrania.cuptime.util.TripleHolder;

/**
 * Circular progress ring around a tiled water-drop circle, with an amount label below it and a
 * percentage label that follows the end of the arc. Animator threads write sweepAngle, fillAmount
 * and percent directly, so these fields are package-private.
 */
public class WaterProgressView extends View {

	/**
	 * The unit in density pixels.
	 */
	float density;

	// The progress.
	float sweepAngle = 0;
	// The water level height in ml.
	float fillAmount = 0;
	// Percentage of water progress.
	int percent;
	/**
	 * Rectangular area.
	 */
	private RectF arcBounds;
	/**
	 * The gray color.
	 */
	private int ringColor = 0xFF262B31;
	/**
	 * The tick color.
	 */
	private int tickColor = 0x5500AA00;
	/**
	 * The progress color.
	 */
	private int progressColor = 0xff00FFFF;

	/**
	 * The track color.
	 */
	private int trackColor = 0x5FAAAAAA;

	/**
	 * The water color.
	 */
	private int waterColor = 0x1500FFFF;

	/**
	 * The text color in the center of progress view.
	 */
	private int scoreTextColor = 0xDDFFFFFF;

	/**
	 * Percentage.
	 */
	int perce;
	/**
	 * Current level in ml.
	 */
	private int drink;
	/***
	 * Current score.
	 */
	private int score;
	/**
	 * Background circle.
	 */
	private Paint ringPaint;
	/**
	 * Ticks.
	 */
	private Paint tickPaint;
	/**
	 * Progress of the circle.
	 */
	private Paint progressPaint;

	/**
	 * Number in the center including ml string.
	 */
	private Paint scorePaint;

	/**
	 * Paint for arc shadow.
	 */
	private Paint arcShadowPaint;

	/**
	 * Paint for percentage text.
	 */
	private Paint percentPaint;

	/**
	 * This paint is for drawing water.
	 */
	private Paint waterPaint;
	/**
	 * Masker animation object.
	 */
	private MaskAnimator maskAnimator;
	/**
	 * The X value of mask
	 */
	private float maskX;
	/**
	 * The Y value of mask.
	 */
	private float maskY;

	/**
	 * The path.
	 */
	private Path path;

	private BitmapShader waveShader;
	private Drawable cupDrawable;
	/**
	 * Paint for the wave area.
	 */
	private Paint waveFillPaint;
	/**
	 * Shader matrix.
	 */
	private Matrix shaderMatrix;
	/**
	 * The starting offset of water filling animation in pixel.
	 */
	float startOffset;
	/**
	 * End offset of water filling animation in pixel.
	 */
	float endOffset;

	/**
	 * 
	 * @param context
	 *            Activity context.
	 */
	public WaterProgressView(Context context, TripleHolder stats) {
		super(context);
		// stats must be set first, because the percent, score and drink values below read from it,
		// and FillAnimator reads it later.
		this.stats = stats;
		// All geometry is measured in this margin dimension. The centre is (width/2, 15 units).
		density = getResources().getDimension(R.dimen.app_middle_layout_margins);
		arcBounds = new RectF();
		path = new Path();
		perce = stats.getPercent();
		score = stats.getScore();
		drink = stats.getDrink();
		/*
		 * Create ring paint and set properties.
		 */
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setTextAlign(Paint.Align.RIGHT);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(5);
		/*
		 * Create tick paint and set properties.
		 */
		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(tickColor);
		tickPaint.setStrokeWidth(6);
		tickPaint.setTextSize(16);
		tickPaint.setTextAlign(Paint.Align.RIGHT);
		/*
		 * Create progress paint and set properties.
		 */
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setTextSize(2 * density);
		progressPaint.setStrokeWidth(0.3f * density);
		progressPaint.setTextAlign(Paint.Align.CENTER);
		progressPaint.setStyle(Paint.Style.STROKE);
		/*
		 * Create progress track paint and set properties.
		 */
		arcShadowPaint = new Paint();
		arcShadowPaint.setStrokeWidth(0.3f * density);
		arcShadowPaint.setStyle(Paint.Style.STROKE);
		arcShadowPaint.setAntiAlias(true);
		/*
		 * Create percent paint and set properties.
		 */
		percentPaint = new Paint();
		percentPaint.setAntiAlias(true);
		percentPaint.setColor(progressColor);
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTextSize(1.6f * density);
		/*
		 * Create water paint and set properties
		 */
		waterPaint = new Paint();
		waterPaint.setAntiAlias(true);
		waterPaint.setColor(waterColor);
		waterPaint.setTextSize(6 * density);
		waterPaint.setStrokeWidth(0.3f * density);
		waterPaint.setStyle(Paint.Style.FILL);
		/*
		 * Create score paint and set text properties.
		 */
		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setColor(scoreTextColor);
		scorePaint.setTextSize(4f * density);
		scorePaint.setStrokeWidth(0.2f * density);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint.setStyle(Paint.Style.FILL);
		/*
		 * Calculate unit offsets.
		 */
		startOffset = -35 * density;
		endOffset = 26 * density;
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// FillAnimator is started at the first pre-draw, so perce and stats must already be set by
		// then.
		this.getViewTreeObserver().addOnPreDrawListener(
				new ViewLayoutListener(this));

		shaderMatrix = new Matrix();
		waveFillPaint = new Paint();
		// This needs density and waveFillPaint, so it must come after both are set.
		createWaveShader();

		maskAnimator = new MaskAnimator(context);
		maskAnimator.animate(this, stats.getScore());
	}

	/**
	 * Creates the tiled water shader.
	 */
	private void createWaveShader() {

		if (cupDrawable == null) {
			cupDrawable = getResources().getDrawable(R.drawable.water_drop);
		}

		// Builds one 20-unit tile: the water colour with the drop drawn over it. The tile repeats
		// horizontally and is clamped vertically, so rows past the tile edge repeat its edge
		// pixels.
		final int width1 = (int) (20 * density);
		final int height1 = (int) (20 * density);
		Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(waterColor);

		cupDrawable.setBounds(0, 0, width1, height1);
		cupDrawable.draw(canvas);

		waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		waveFillPaint.setShader(waveShader);
		waveFillPaint.setAntiAlias(true);
	}

	/**
	 * Draws a water image at the center of cup.
	 * 
	 * @param canvas
	 */
	private void drawWave(Canvas canvas) {

		if (waveShader != null) {

				if (waveFillPaint.getShader() == null) {
					waveFillPaint.setShader(waveShader);
				}

				// update the shader matrix
				shaderMatrix.setTranslate(maskX, maskY);
				waveShader.setLocalMatrix(shaderMatrix);

		} else {
			waveFillPaint.setShader(null);
		}
		// A 10-unit circle, just inside the 11-unit progress ring.
		canvas.drawCircle(this.getWidth() / 2, 15 * density, 10 * density,
				waveFillPaint);

	}

	/**
	 * Returns 1 if the point lies inside the cup area, otherwise -1.
	 */

	public int hitTestCup(float x, float y) {

		// Tests the square around the water circle, so its corners also count as hits. The bounds
		// are exclusive.
		float anchor = this.getWidth() / 2;
		if (x > (anchor - 10 * density) && x < (anchor + 10 * density)
				&& y > 5 * density && y < 25 * density) {
			return 1;
		}
		return -1;
	}

	TripleHolder stats;

	/**
	 * Updates the target values.
	 * 
	 * @param score
	 *            Target score.
	 * @param perce
	 *            Target percent.
	 * @param drink
	 *            Target drink in ml.
	 */
	public void updateStats(int score, int perce, int drink) {

		this.score = score;
		this.perce = perce;
		this.drink = drink;
		// ScoreAnimator resets the arc and percent to 0 and animates them back up to the new
		// values.
		new ScoreAnimator(this, score, perce, drink);
		maskAnimator.animate(this, score);
	}

	/**
	 * Draws the canvas circle arc for progress.
	 * 
	 * @param canvas
	 */
	public void drawProgress(Canvas canvas) {

		/*
		 * Draws outer arc area of the main circle.
		 */
		arcBounds.set(this.getWidth() / 2 - 11 * density, 4 * density,
				this.getWidth() / 2 + 11 * density, 26 * density);
		progressPaint.setColor(trackColor);
		canvas.drawArc(arcBounds, -90f, 360f, false, progressPaint);
		arcShadowPaint.setColor((progressColor));
		arcShadowPaint.setShadowLayer(density * 0.5f, 0, 0, progressColor);
		canvas.drawArc(arcBounds, -90f, sweepAngle, false, arcShadowPaint);
		canvas.drawText(Math.round(fillAmount) + " ml", this.getWidth() / 2,
				30.5f * density, scorePaint);

		// Converts the sweep into the canvas angle, where 0 is at 3 o'clock. A radius of 12.5
		// units puts the label 1.5 units outside the ring.
		float anchor = sweepAngle - 90;
		float radius = 12.5f * density;

		float[] axis = pointOnArc(this.getWidth() / 2, 15 * density, anchor,
				radius);
		canvas.drawText("" + percent + "%", axis[0], axis[1], percentPaint);

	}

	/**
	 * Finds out the position of a point in an arc.
	 * 
	 * @return The point position.
	 */
	public float[] pointOnArc(float anchorX, float anchorY, float degrees,
			float radius) {

		float gap;
		float x, y;

		float[] output = new float[2];
		// degrees + 90 is the sweep. Sweeps from 150 to 180 hold the label at the 150 position.
		// Sweeps above 180 and up to 210 hold it at 210. Sweeps up to 180 shift the label 2 units
		// right, and sweeps above that up to 359 shift it 2 units left. Example: a sweep of 90
		// gives x = centre + radius + 2 units.
		if (degrees + 90.0f >= 150 && degrees + 90.0f <= 180) {
			degrees = 60.0f;
		}
		if (degrees + 90.0f >= 180 && degrees + 90.0f <= 359) {
			gap = 2 * density;
			if (degrees + 90.0f >= 180 && degrees + 90.0f <= 210) {
				degrees = 120f;
			}
		} else {
			gap = -2 * density;
		}

		x = (float) (anchorX + (radius * Math.cos(degrees
				* 3.1415 / 180D))) - gap;
		y = (float) (anchorY + (radius * Math.sin(degrees
				* 3.1415 / 180D)));
		output[0] = x;
		output[1] = y;
		return output;

	}

	public int getDrink() {
		return drink;
	}

	public float getMaskX() {
		return maskX;
	}

	public float getMaskY() {
		return maskY;
	}

	public int getPerce() {
		return perce;
	}

	public int getScore() {
		return score;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The water is drawn first, so the ring and text are painted over it.
		this.drawWave(canvas);
		this.drawProgress(canvas);

	}

	/**
	 * Sets the target drink in ml
	 * 
	 * @param drink
	 *            Target drink.
	 */
	public void setDrink(int drink) {
		// Only stores the value; nothing is redrawn or animated.
		this.drink = drink;
	}

	/**
	 * Sets the x axis of the circle for wave animation.
	 * 
	 * @param maskX
	 *            X axis.
	 */
	public void setMaskX(float maskX) {
		this.maskX = maskX;
		// Uses invalidate, so this must be called on the UI thread.
		invalidate();
	}

	/**
	 * Sets the y axis of the circle for wave animation.
	 * 
	 * @param maskY
	 *            Y axis.
	 */
	public void setMaskY(float maskY) {
		this.maskY = maskY;
		invalidate();
	}

	/**
	 * Sets the progress percent.
	 * 
	 * @param perce
	 *            Target percent.
	 */
	public void setPerce(int perce) {
		this.perce = perce;
	}

	/**
	 * 
	 * @param score
	 *            Score for the drink.
	 */
	public void setScore(int score) {
		this.score = score;
	}

}
