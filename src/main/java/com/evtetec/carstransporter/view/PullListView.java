/*
 * A ListView whose header text acts as a pull-to-refresh label and whose footer text is a tappable
 * load-more button. Touch dispatch remembers where a gesture began while the first row was
 * visible; a release more than 60 dp lower calls performRefresh, which shows the refreshing text
 * and notifies the listener. The owner ends each load with refreshComplete, getMoreComplete or
 * setNoMore, and while noMore is set, footer taps do nothing.
 */
package com.evtetec.carstransporter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetec.carstransporter.R;

/**
 * 下拉刷新、点击加载更多的列表
 * 第0行是刷新头，列表项的位置要减1
 */
public class PullListView extends ListView {

	private static final int PULL_DISTANCE_DP = 60;

	private TextView headerText;
	private TextView footerText;
	private boolean canRefresh;
	private boolean noMore;
	/**
	 * Holds the Y of an ACTION_DOWN that began with the top row visible, or -1 when the current
	 * gesture cannot trigger a refresh.
	 */
	private float downY = -1;
	private OnRefreshListener refreshListener;
	private OnGetMoreListener getMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerText = (TextView) inflater.inflate(R.layout.pull_list_header, this, false);
		footerText = (TextView) inflater.inflate(R.layout.pull_list_footer, this, false);
		// Both rows are added as non-selectable and carry no data object.
		addHeaderView(headerText, null, false);
		addFooterView(footerText, null, false);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noMore) {
					return;
				}
				footerText.setText("加载中...");
				if (getMoreListener != null) {
					getMoreListener.onGetMore();
				}
			}
		});
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		this.getMoreListener = listener;
	}

	/**
	 * 显示刷新状态，有监听时开始刷新
	 */
	public void performRefresh() {
		headerText.setText("正在刷新...");
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void refreshComplete() {
		headerText.setText("下拉刷新");
		noMore = false;
		footerText.setText("加载更多");
	}

	public void getMoreComplete() {
		noMore = false;
		footerText.setText("加载更多");
	}

	public void setNoMore() {
		noMore = true;
		footerText.setText("没有更多了");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean pulled = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts mid-list stores -1, so scrolling back to the top and dragging
			// within the same touch does not refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// On a screen with density 3.0, the threshold is 180 px.
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			pulled = downY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > distance
					&& (canRefresh || refreshListener != null);
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// performRefresh runs only after the ListView has processed the event, so the list
		// finishes its own handling of the release first.
		boolean handled = super.dispatchTouchEvent(ev);
		if (pulled) {
			performRefresh();
		}
		return handled;
	}
}
