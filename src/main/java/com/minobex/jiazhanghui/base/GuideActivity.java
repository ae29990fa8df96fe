/*
 * Shows a five-page swipeable welcome guide of full-screen images, with a row of indicators and an
 * action button that appears only on the last page. After view injection, gotoMain builds the
 * image views and hands them to the inner adapter. The adapter also listens for page changes: it
 * moves the selected indicator, tracked in mLastPosition, and toggles the button. The button opens
 * IndexActivity and closes the guide.
 */
package com.minobex.jiazhanghui.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎页
 * 
 */
@EActivity(R.layout.guide)
public class GuideActivity extends BaseActivity {

	@ViewById(R.id.guide_viewpager)
	public ViewPager mViewPager;

	@ViewById(R.id.guide_viewpager_select_layout)
	public LinearLayout mSelectLayout;

	/**
	 * 开始学习按钮
	 */
	@ViewById(R.id.guide_viewpager_action)
	public ImageView mViewPagerAction;

	/**
	 * Serves as both the pager's adapter and its page-change listener.
	 */
	ListItemPageAdapter mPageAdapter;

	List<ImageView> mViewList = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void gotoMain() {
		mPageAdapter = new ListItemPageAdapter();
		mViewPager.setAdapter(mPageAdapter);
		int[] icons = { R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03,
				R.drawable.welcome_04, R.drawable.welcome_05 };
		for (int i = 0; i < icons.length; i++) {
			ImageView view = new ImageView(BaseApplication.mContext);
			view.setImageResource(icons[i]);
			view.setScaleType(ScaleType.FIT_XY);
			// Tapping the action button opens IndexActivity with show(false) and finishes this
			// activity.
			mViewPagerAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IndexActivity.show(false);
					finish();
				}
			});
			mViewList.add(view);
		}
		mViewPager.setOnPageChangeListener(mPageAdapter);
		mPageAdapter.setData(mViewList);
		// Marks the first indicator selected, so the selection layout needs a child at index 0.
		mSelectLayout.getChildAt(mLastPosition).setSelected(true);
		// Records through SharedPreferencesUtil that the first open has happened.
		SharedPreferencesUtil.setFirstOpen(false);
	}

	/**
	 * Holds the index of the currently highlighted indicator so onPageSelected can clear it before
	 * selecting the new one.
	 */
	int mLastPosition = 0;

	@Override
	public void initArgs() {

	}

	@Override
	public void clear() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes no key and skips the superclass handler, so Activity's default key handling
		// never runs here.
		return false;
	}

	class ListItemPageAdapter extends PagerAdapter implements OnPageChangeListener {
		List<ImageView> mViewList = new ArrayList<ImageView>();

		public void setData(List<ImageView> viewList) {
			mViewList = viewList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page while dragging. With five pages, sliding from page 3 to
			// page 4 reports 3 and hides the button, and it shows again once position reaches 4.
			if (position == mViewList.size() - 1)
				mViewPagerAction.setVisibility(View.VISIBLE);
			else
				mViewPagerAction.setVisibility(View.GONE);
		}

		@Override
		public void onPageSelected(int position) {
			// Indicator children are indexed by page position, so the layout needs one child per
			// page.
			mSelectLayout.getChildAt(mLastPosition).setSelected(false);
			mSelectLayout.getChildAt(position).setSelected(true);
			mLastPosition = position;
			if (position == mViewList.size() - 1)
				mViewPagerAction.setVisibility(View.VISIBLE);
			else
				mViewPagerAction.setVisibility(View.GONE);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
