/*
 * Turns the pages of a ViewFlipper with horizontal swipes over this WebView. dispatchTouchEvent
 * watches the touches without consuming them. A swipe that ends far enough sideways calls
 * turnPage, which picks the slide animation and moves one child. It then rewrites the page label
 * and passes the new one-based page to the listener. The flipper and label come from the
 * constructor, and turnPage uses both directly.
 */
package com.pribetia.levelreading.readbook;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pribetia.levelreading.R;

/**
 * 书页：左右滑动翻动 ViewFlipper 的页，更新页码 "n/总页数" 并回调当前页。
 */
public class MyWebView extends WebView {

	/** 横向滑动超过此距离(dp)才翻页 */
	private static final int MIN_DISTANCE = 50;

	private ViewFlipper flipper;
	private TextView pageLabel;
	private onCallBackListener callBackListener;
	private float downX;
	private float downY;

	public interface onCallBackListener {
		void onCallBack(int currentPage);
	}

	public MyWebView(Context context, ViewFlipper flipper, TextView pageLabel) {
		super(context);
		this.flipper = flipper;
		this.pageLabel = pageLabel;
	}

	public void setCallBackListener(onCallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A swipe counts only if its horizontal travel is more than MIN_DISTANCE scaled by
			// density and more than its vertical travel. At density 2 that means more than 100 px,
			// so a mostly vertical scroll never turns a page.
			if (Math.abs(dx) > MIN_DISTANCE * getResources().getDisplayMetrics().density
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				turnPage(dx < 0);
			}
			break;
		}
		// The event still reaches the WebView after a page turn, so its own scrolling and clicks
		// keep working.
		return super.dispatchTouchEvent(ev);
	}

	/** 向左滑为下一页，向右滑为上一页；首页、末页不再翻 */
	private void turnPage(boolean next) {
		int current = flipper.getDisplayedChild();
		if (next) {
			if (current >= flipper.getChildCount() - 1) {
				return;
			}
			flipper.setInAnimation(getContext(), R.anim.push_left_in);
			flipper.setOutAnimation(getContext(), R.anim.push_left_out);
			flipper.showNext();
		} else {
			if (current <= 0) {
				return;
			}
			flipper.setInAnimation(getContext(), R.anim.push_right_in);
			flipper.setOutAnimation(getContext(), R.anim.push_right_out);
			flipper.showPrevious();
		}
		// Children are zero-based and the label is one-based: showing child 2 of 5 writes "3/5"
		// and reports 3.
		int currentPage = flipper.getDisplayedChild() + 1;
		pageLabel.setText(currentPage + "/" + flipper.getChildCount());
		if (callBackListener != null) {
			callBackListener.onCallBack(currentPage);
		}
	}
}
