/*
 * Custom view that draws a background ring and a progress arc over it from the top, plus the
 * percentage in the middle in stroke style. Colors, sizes, max, style and text visibility come
 * from XML attributes with defaults. setMax and setProgress change the arc later.
 */
package com.pribetia.levelreading.footprint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pribetia.levelreading.R;

/**
 * 圆环进度条：底环、进度弧（空心或实心）和中间的百分比。
 */
public class RoundProgressBar extends View {

	/**
	 * Style attribute values: 0 draws an open arc with text, 1 draws a filled wedge without text.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		// Both axes use the width, so the view should be square. The radius keeps the stroke
		// inside the view: width 100 and roundWidth 10 give centre 50 and radius 45.
		float radius = centre - roundWidth / 2;
		paint.setAntiAlias(true);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// For example, progress 25 of max 100 gives 90 degrees and the text "25%". A max of 0 or
		// less gives 0 instead of dividing by zero.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (textIsDisplayable && style == STROKE) {
			String percent = (int) (sweep * 100 / 360) + "%";
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == STROKE ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Starting at -90 degrees puts the start of the arc at the top; useCenter in fill style
		// makes a pie slice.
		canvas.drawArc(oval, -90, sweep, style == FILL, paint);
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		// Capped at max but not at zero; postInvalidate schedules a redraw and works off the UI
		// thread.
		postInvalidate();
	}
}
