// Stand-in for the PullToRefresh library fork: a ListView with pull-to-refresh and a load-more footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	TextView mFooterText;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		// The footer row stays in the list with its height, so the list's end reaches it; only its
		// text is shown or hidden.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		FrameLayout footer = new FrameLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(pad, pad, pad, pad);
		mFooterText.setVisibility(View.INVISIBLE);
		footer.addView(mFooterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footer, null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	public void startLoadMore() {
		mFooterText.setText("正在加载...");
		mFooterText.setVisibility(View.VISIBLE);
	}

	public void stopLoadMore() {
		mFooterText.setVisibility(View.INVISIBLE);
	}

	public void endLoadMore(String text) {
		mFooterText.setText(text);
		mFooterText.setVisibility(View.VISIBLE);
	}
}
