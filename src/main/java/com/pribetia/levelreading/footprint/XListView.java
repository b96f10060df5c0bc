/*
 * ListView with a stretchable header for pull-to-refresh and a footer for load-more. A touch move
 * grows the header's height when the list is at the top. It grows the footer's bottom margin
 * instead when the last row is visible and loading is enabled. Releasing the finger snaps both
 * back or starts a refresh or load through IXListViewListener. The refreshing and loading flags
 * block repeat calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.pribetia.levelreading.footprint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribetia.levelreading.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 */
public class XListView extends ListView {

	/** 手指移动距离与头/尾伸展距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(px)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private float lastY = -1;
	private IXListViewListener listener;

	private View headerContent;
	private int headerHeight;
	private View headerArrow;
	private View headerProgressBar;
	private TextView headerHint;
	private TextView headerTime;
	private boolean refreshing;

	private View footerView;
	private View footerContent;
	private View footerProgressBar;
	private TextView footerHint;
	private boolean footerAdded;
	private boolean pullLoadEnable;
	private boolean loading;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		// 头部内容的固定高度；可见高度由 headerContent 的高度控制，初始为 0
		headerHeight = ((ViewGroup) headerContent).getChildAt(0).getLayoutParams().height;
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在最后
		if (!footerAdded) {
			footerAdded = true;
			// Added once, before the adapter is set, so the footer stays the last row and later
			// setAdapter calls do not add it again.
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The flag is cleared first, so the collapse shows the arrow and the normal hint
			// again.
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgressBar.setVisibility(View.INVISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		// Ready once pulled past the full header height. With headerHeight 60, a visible height of
		// 61 flips the arrow and shows the release hint.
		boolean ready = lp.height > headerHeight;
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(pull, 0);
		footerContent.setLayoutParams(lp);
		if (!loading) {
			footerHint.setText(lp.bottomMargin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the reference point when the first event of a gesture seen here is not a down, so
		// the first move gives a zero delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch wins while the first row, the header itself, is visible. A 90 px
			// finger move down adds 50 px of header height, and setSelection keeps the list pinned
			// to the top while the header grows.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// getCount includes the header and footer, so here the footer row is visible. A
				// finger moving up gives a negative delta, which increases the bottom margin.
				setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		default:
			// Any action other than down or move, such as up or cancel, ends the gesture.
			lastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// 拉过头部高度松开则刷新，刷新中保持头部完整显示
				if (!refreshing && getHeaderVisibleHeight() > headerHeight) {
					refreshing = true;
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// A refresh keeps the header at its full height until stopRefresh; otherwise the
				// header collapses to zero.
				setHeaderVisibleHeight(refreshing ? headerHeight : 0);
			}
			if (getFooterPull() > 0) {
				// More than 50 px of pull starts loading; the margin resets to zero either way.
				if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
