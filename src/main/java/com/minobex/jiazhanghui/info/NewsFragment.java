/*
 * Lists news items filtered by a selected province and year, pages through them with
 * pull-to-refresh and scroll-to-load-more, and opens NewsDetailFragment for a tapped item.
 * initView wires the adapter, header defaults and listeners once and schedules the first fetch.
 * Every fetch goes through getNewsList, which reads mLoadType, set by the caller just before, to
 * pick the start offset and whether results replace or extend mNews. mIsLoading blocks overlapping
 * requests and afterLoading clears it. Picking a district or year from a header popup resets to a
 * first load.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.BaseOnScrollListener;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.DictionaryAdapter;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.manager.CityManager;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.mode.News;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.NewsListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EFragment(R.layout.news)
public class NewsFragment extends BaseFragment {

    static final String TAG = "news";

    @ViewById(R.id.news_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.news_list)
    PullToRefreshListView mPullToRefreshListView;
    NewsAdapter mNewsListAdapter;

    @ViewById(R.id.news_empty_view)
    RelativeLayout mEmptyLayout;
    @ViewById(R.id.list_empty_view_empty_txt)
    TextView mEmptyTxt;

    @ViewById(R.id.news_progress)
    RelativeLayout mProgressLayout;

    BaseOnScrollListener mBaseOnScrollListener;
    boolean mIsFirstLoad = true;
    Handler mHandler;
    List<News> mNews = new ArrayList<News>();
    LayoutInflater mInflater;
    CONSTANT.LoadType mLoadType;
    @ViewById(R.id.news_header_district)
    TextView mHeaderDistrict;
    @ViewById(R.id.news_header_year)
    TextView mHeaderYear;
    @ViewById(R.id.news_title)
    TextView mTitleTxt;

    List<Dictionary> mYearList = new ArrayList<Dictionary>();
    List<Dictionary> mProvinceList = new ArrayList<Dictionary>();

    Dictionary mSelectProvince, mSelectYear;
    private PopupWindow mProvincePopup, mYearPopup;
    int mPopMargin = CommonUtil.dip2px(5);

    /**
     * Builds the fragment from the generated NewsFragment_ class with only the fragment id, which
     * initArgs reads back under the same key.
     */
    public static void add(int fragmentId) {

        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", fragmentId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, NewsFragment_.class.getName(), bundle);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(fragmentId, fragment, TAG);
    }

    @Override
    public void initArgs(Bundle b) {
        if (b != null) {
            mFragmentId = b.getInt("fragment_id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);

        // mRootLayout stays null until views are injected, so the first call returns null and lets
        // the generated subclass inflate the layout. Later calls detach the kept root from its old
        // parent and return it, and mIsFirstLoad then stops initView from wiring everything a
        // second time.
        if (mRootLayout == null) {
            mIsFirstLoad = true;
        } else {
            mIsFirstLoad = false;
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @AfterViews
    public void initView() {
        // the root layout consumes clicks so fragments underneath don't respond
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);

            mNewsListAdapter = new NewsAdapter();
            mPullToRefreshListView.setAdapter(mNewsListAdapter);
            // Tapping a row opens the detail fragment in the same container, passing the tapped
            // News and its position.
            mNewsListAdapter.setAdatperCallBack(new NewsAdapter.AdapterCallBack() {

                @Override
                public void onActionClick(News item, int position) {

                    NewsDetailFragment.add(mFragmentId, item, position);
                }
            });

            // load_first makes the delayed fetch start at 0, replace the list and show the
            // full-screen progress layout.
            mLoadType = CONSTANT.LoadType.load_first;
            initHeaderView();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // query data after fragment show 300 ms
                    getNewsList();
                }
            }, 300);

            // mLoadType must be set before getNewsList, which reads it to decide where start
            // is.
            mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

                @Override
                public void loadMore() {
                    // Ignored while a request is in flight; otherwise the footer is started, and
                    // load_more makes getNewsList request from the current list size.
                    if (mIsLoading) {
                        return;
                    }
                    mPullToRefreshListView.startLoadMore();
                    mLoadType = CONSTANT.LoadType.load_more;
                    getNewsList();
                }

            });
            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    // A pull during a running request is dropped; otherwise load_refresh restarts
                    // from 0 and replaces the list on success.
                    if (mIsLoading) {
                        return;
                    }
                    mLoadType = CONSTANT.LoadType.load_refresh;
                    getNewsList();

                }
            });
        }
    }

    public void initHeaderView() {

        // The province comes from the current address when it has a name, otherwise from a fixed
        // default province name. If the lookup returns null, the header text is left unchanged and
        // getNewsList sends no province condition.
        if (!android.text.TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName)) {
            mSelectProvince = CityManager.getInstance().getLocationProvince(
                    BaseApplication.mCurrentAddress.provinceName);
        } else {
            mSelectProvince = CityManager.getInstance().getLocationProvince("北京市");
        }

        // The first year built by CommonUtil becomes the default selection.
        mYearList = CommonUtil.buildYears();

        if (mYearList != null) {
            mSelectYear = mYearList.get(0);
        }

        if (mSelectProvince != null) {
            mHeaderDistrict.setText(mSelectProvince.name);
        }
        mHeaderYear.setText(mSelectYear.name);

    }

    public void showProvincePop(View v) {
        // Acts as a toggle: a visible popup is dismissed, otherwise a new popup is built and shown
        // below the tapped header, shifted right by mPopMargin and down by CommonUtil.dip2px(1)
        // pixels.
        if (mProvincePopup != null && mProvincePopup.isShowing()) {
            mProvincePopup.dismiss();
        } else {
            mProvincePopup = initPopupWindowView("province");
            mProvincePopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
    }

    public void showYearPop(View v) {
        if (mYearPopup != null && mYearPopup.isShowing()) {
            mYearPopup.dismiss();
        } else {
            mYearPopup = initPopupWindowView("years");
            mYearPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public PopupWindow initPopupWindowView(final String type) {

        View popupView = mInflater.inflate(R.layout.dictionary_popup, null, false);

        ListView popupListView = (ListView) popupView.findViewById(R.id.dictionary_popup_list);
        PopupWindow popupWindow;
        List<Dictionary> data = new ArrayList<Dictionary>();
        final DictionaryAdapter adapter = new DictionaryAdapter();
        popupListView.setAdapter(adapter);
        // Only "years" and "province" get data and a click handler; any other type yields a popup
        // with an empty list.
        if ("years".equals(type)) {
            data = mYearList;
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary item, int position) {
                    // Picks are ignored while loading, so the selection and header never change
                    // without a matching request. An accepted pick sets load_first, so the new
                    // filter reloads from start 0.
                    if (mIsLoading) {
                        return;
                    }
                    mSelectYear = item;
                    mYearPopup.dismiss();
                    mLoadType = CONSTANT.LoadType.load_first;
                    mHeaderYear.setText(mSelectYear.name);
                    getNewsList();
                }
            });
        } else if (type.equals("province")) {
            // The province list is rebuilt from CommonUtil every time the popup opens, while the
            // year list is the one built in initHeaderView.
            data = CommonUtil.buildCityList("province", null);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary item, int position) {
                    if (mIsLoading) {
                        return;
                    }
                    mSelectProvince = item;
                    mHeaderDistrict.setText(mSelectProvince.name);
                    mLoadType = CONSTANT.LoadType.load_first;
                    mProvincePopup.dismiss();
                    getNewsList();
                }
            });
        }
        adapter.setData(data);
        // The popup is a third of the screen wide minus a margin on each side and half the screen
        // tall; with a 1080 px wide screen and mPopMargin of 10 px it is 360 - 20 = 340 px wide.
        popupWindow = new PopupWindow(popupView, BaseApplication.mScreenWidth / 3 - mPopMargin * 2, BaseApplication.mScreenHeight / 2);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);

        // A background drawable is set together with outside-touchable so that a touch outside the
        // focusable popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        return popupWindow;
    }

    /**
     * The back button and both header views share one click handler that dispatches on the view
     * id.
     */
    @Click({R.id.news_title_back, R.id.news_header_district, R.id.news_header_year})
    public void actionClick(View v) {

        switch (v.getId()) {

            case R.id.news_title_back:

                backAction(mFragmentId);
                break;
            case R.id.news_header_district:

                showProvincePop(v);
                break;
            case R.id.news_header_year:

                showYearPop(v);
                break;
            default:

                break;
        }

    }

    /**
     * Fetches one page filtered by the selected province and year. load_more starts after the rows
     * already shown; every other load type restarts at 0 with limit set to pageSize. With a pageSize
     * of 10, the first load asks for start 0, and three load_more calls then ask for 10, 20 and 30.
     */
    private void getNewsList() {

        if (mIsLoading) {
            return;
        }
        if (mLoadType == CONSTANT.LoadType.load_more) {
            start = mNews.size();
        } else {
            start = 0;
            limit = pageSize;
        }
        // Set before the request is issued, so scroll, refresh and popup callbacks that arrive in
        // the meantime are ignored until afterLoading clears it.
        mIsLoading = true;
        ResponseHandlerInterface responseHandler = new BaseListJsonHandler<NewsListResponse>() {

            @Override
            public void onStart() {

                // Only a first load shows the full-screen progress layout; refresh and load-more
                // do not.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  NewsListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                if (CommonUtil.responseSuccess(response)) {

                    if (response.getData() != null) {
                        if (mLoadType == CONSTANT.LoadType.load_more) {
                            // End detection compares the rows held before this page is appended
                            // with the server's total. With a total of 25 and pages of 10, the
                            // load-more requests at 10 and 20 each append, bringing the list to
                            // 25, and the next load-more sees 25 equal to 25 and marks the end.
                            if (mNews.size() == response.getData().getCount()) {
                                mBaseOnScrollListener.mIsEnd = true;
                            }
                        } else {
                            // Any result that is not load_more replaces the whole list and turns
                            // load-more back on.
                            mNews.clear();
                            mBaseOnScrollListener.mIsEnd = false;
                        }
                        List<News> result = response.getData().getList();
                        if (result != null) {
                            mNews.addAll(result);
                        }
                        // The empty view with the no-results message is shown whenever the list is
                        // empty after the update.
                        if (mNews.size() > 0) {
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mEmptyTxt.setText(R.string.null_query_message);
                        }
                        mNewsListAdapter.setData(mNews);
                    }

                } else {

                    // A response that CommonUtil does not accept shows the server's error message
                    // and leaves the list unchanged.
                    BaseApplication.showToast(response.getErrMsg());
                }
                // Reached on every success path, including a null data block, so the loading flag
                // and indicators are reset.
                afterLoading();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, NewsListResponse errorResponse) {

                // A failure also resets the loading state before the base handler runs, so a
                // failed request does not block later fetches.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected NewsListResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {

                // Success and failure bodies are both parsed with mGson into NewsListResponse, so
                // the failure callback also receives a typed response.
                return mGson.fromJson(rawJsonData, NewsListResponse.class);
            }
        };

        List<Conds> conds = new ArrayList<Conds>();

        // Each selected filter becomes one condition keyed by its queryName with its code as text.
        // A null selection is left out, so with neither selected the request carries no
        // conditions.
        if (mSelectProvince != null) {
            conds.add(new Conds(mSelectProvince.queryName, String.valueOf(mSelectProvince.code)));
        }

        if (mSelectYear != null) {
            conds.add(new Conds(mSelectYear.queryName, String.valueOf(mSelectYear.code)));
        }

        HttpManager.getInstance().getNewsList(BaseApplication.mUserNo, start, limit, null, conds,
                responseHandler);
    }


    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
        // Only load-more touches the footer: once mIsEnd is set it shows the no-more-data text,
        // otherwise it just stops the footer.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            if (mBaseOnScrollListener.mIsEnd) {
                mPullToRefreshListView.endLoadMore(BaseApplication
                        .getResString(R.string.common_no_more_data));
            } else {
                mPullToRefreshListView.stopLoadMore();

            }
        }
        if (mPullToRefreshListView != null) {
            // The refresh header is completed one second later for every load type, and the view
            // field is checked again when the delay ends.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPullToRefreshListView != null) {
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }

                }
            }, 1000);

        }

    }

    /**
     * EventBus calls this method on the main thread, whatever thread posted the event, and the
     * Object parameter makes it match every event type; only avatar-upload and login-status events
     * are told apart.
     */
    public void onEventMainThread(Object event) {

        if (event instanceof UploadAvatarEvent) {

        } else if (event instanceof UpdateLoginStatusEvent) {
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops calling this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {

    }
}
