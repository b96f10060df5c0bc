/*
 * Draws A to Z in equal slots down the view and highlights the letter in choose. A touch maps its
 * y position to a slot. Moving into a new slot updates choose, calls the listener once and shows
 * the letter in showChooseText. Lifting or cancelling clears choose and hides that text. Each
 * touch ends with invalidate so that onDraw repaints the highlight.
 */
package com.pribetia.levelreading.words;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 索引条：按下或滑动时回调所触字母，并在 showChooseText 中显示它。
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * -1 means no letter is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView showChooseText;
	private Context context;
	private OnTouchingChangedListener listener;

	public interface OnTouchingChangedListener {
		void onTouchingChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowChooseText(TextView showChooseText) {
		this.showChooseText = showChooseText;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Takes density from the context set by setContext if there is one, otherwise from the
		// view's own context.
		float density = (context != null ? context : getContext()).getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setTextSize(12 * density);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// Each letter's baseline is at the bottom of its slot: a 520 px view gives 20 px
			// slots, so C (index 2) is drawn at y 60.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 520 px, y 130 gives 130 / 520 * 26 = 6.5, which truncates to 6, the
		// letter G.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Lifting or cancelling resets the bar. Otherwise only a move into a new slot from 0 to 25
		// counts, so a drag within one letter calls the listener once and a drag past the ends is
		// ignored.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (showChooseText != null) {
				showChooseText.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingChanged(LETTERS[index]);
			}
			if (showChooseText != null) {
				showChooseText.setText(LETTERS[index]);
				showChooseText.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consuming every event, the down included, keeps the following moves and the up coming to
		// this view.
		return true;
	}
}
