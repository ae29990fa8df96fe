/*
 * Asks for the next page when a list has scrolled to its last item and that item's bottom reaches
 * the list's bottom edge, unless mIsEnd is set; an optional callback receives the first visible
 * position on every scroll.
 */
package com.minobex.jiazhanghui.base;

import android.view.View;
import android.widget.AbsListView;

public class BaseOnScrollListener implements AbsListView.OnScrollListener {
	LoadMoreCallBack mLoadMoreCallBack;
	FirstPositionCallBack mFirstPositionCallBack;
	/**
	 * While true, loadMore is never called.
	 */
	public boolean mIsEnd;

	public BaseOnScrollListener(LoadMoreCallBack loadMoreCallBack) {
		this.mLoadMoreCallBack = loadMoreCallBack;
	}

	public void setFirstPositionCallBack(
			FirstPositionCallBack firstPositionCallBack) {
		this.mFirstPositionCallBack = firstPositionCallBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		// With no children the index is -1 and getChildAt returns null, so an empty list never
		// loads more.
		View lastChild = absListView.getChildAt(absListView.getChildCount() - 1);
		// 最后一项完全显示且未到末尾时加载更多
		if (lastChild != null) {

			// For example, first 10 plus 10 visible equals total 20, so the last item is on
			// screen.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (lastChild.getBottom() >= absListView.getHeight()) {
					if (!mIsEnd) {
						mLoadMoreCallBack.loadMore();
					}
				}
			}
		}
		if (mFirstPositionCallBack != null) {
			mFirstPositionCallBack.firstPosition(firstVisibleItem);
		}
	}

	public interface LoadMoreCallBack {
		void loadMore();
	}

	public interface FirstPositionCallBack {
		void firstPosition(int firstPosition);
	}
}
