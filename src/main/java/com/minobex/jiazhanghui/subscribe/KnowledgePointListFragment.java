/*
 * Shows a pull-to-refresh list of knowledge-point reports for the bound student and one se_id,
 * filtered by an exam and a subject that the user picks from two drop-down popups. add() packs the
 * container id and se_id into the arguments, and initArgs reads them back. On the first view
 * creation, initView builds the subject table, the adapters and the listeners, then schedules the
 * first getKnowledgePointList. Picking from either popup stores the filter, resets mLoadType to
 * load_first and reloads. getKnowledgePointList and getExamList share mIsLoading, start/limit and
 * mLoadType, and both finish through afterLoading, which clears the loading flag and ends the
 * refresh animation.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.event.UpdateLoginStatusEvent;
import com.minobex.jiazhanghui.event.UploadAvatarEvent;
import com.minobex.jiazhanghui.info.QueryExamListAdapter;
import com.minobex.jiazhanghui.info.QuerySubjectListAdapter;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.mode.Exam;
import com.minobex.jiazhanghui.mode.KnowledgePointList;
import com.minobex.jiazhanghui.mode.KnowledgeSubject;
import com.minobex.jiazhanghui.mode.request.Conds;
import com.minobex.jiazhanghui.mode.response.ExamListResponse;
import com.minobex.jiazhanghui.mode.response.KnowledgePointListResponse;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;
import com.minobex.zjhxjzd.mode.response.KnownPointShareUrlResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;

/**
 * 知识点列表（新）
 *
 */
@EFragment(R.layout.new_knowledge_point)
public class KnowledgePointListFragment extends BaseFragment {

    final static String TAG = "new_knowledge_point";
    //se_id 参数
    private int mSeId;
    //下拉列表高度
    int listviewHeight = 0;


    //是否首次加载布局
    boolean mIsFirstLoad = true;
    /**
     * Root of the injected layout. It stays set when the fragment's view is recreated, so
     * onCreateView can return the same view tree instead of building a new one.
     */
    @ViewById(R.id.knowledge_point_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.knowledge_list_empty_layout)
    RelativeLayout mEmptyLayout;

    /**
     * Progress overlay, shown only when a request starts with mLoadType equal to load_first, and
     * hidden again in afterLoading.
     */
    @ViewById(R.id.knowledge_point_progress)
    RelativeLayout mProgressLayout;

    //无数据显示
    @ViewById(R.id.message_list_empty_txt)
    TextView mEmptyTxt;

    @StringRes(R.string.select_all)
    String mAllStr;

    /**
     * Main list of knowledge points; its adapter is set once in initView and receives
     * knowledgePointLists after every successful load.
     */
    @ViewById(R.id.knowledge_point_listview)
    PullToRefreshListView mPullToRefreshListView;

    //考试、科目弹出层
    private PopupWindow mExamPopup;
    private PopupWindow mSubjectPopup;

    //分享链接
    String mShareUrl;

    //筛选条件选择
    Dictionary mSelectProvince;
    Dictionary mSelectYear;
    //右边的小箭头（向上）
    Drawable drawableUp;
    //右边的小箭头（向下）
    Drawable drawableDown;
    //加载类型
    CONSTANT.LoadType mLoadType;
    //监听器
    BaseOnScrollListener mBaseOnScrollListener;

    /**
     * Header label for the exam filter; its text becomes the picked exam's name and its right
     * arrow flips between drawableUp and drawableDown.
     */
    @ViewById(R.id.known_all_exam)//全部考试
    TextView allexamTextView;
    @ViewById(R.id.known_all_subject)//全部学科
    TextView allsubjectTextView;
    //考试列表实体
    List<Exam> mExamList = new ArrayList<Exam>();
    //科目列表实体
    List<KnowledgeSubject> mSubjecList = new ArrayList<KnowledgeSubject>();
    /**
     * Scratch object for the subject-table loop in initView; it is replaced after every add, so
     * each list entry is a separate object.
     */
    KnowledgeSubject knowledgeSubject;
    /**
     * One inflated popup view shared by both drop-downs: each PopupWindow wraps this same view,
     * and opening a popup swaps the adapter of listView inside it.
     */
    View popupLayout;
    ListView listView;
    //考试适配器
    QueryExamListAdapter examAdapter;
    //科目适配器
    QuerySubjectListAdapter subjectAdapter;
    //选中的考试名称
    String queryExam;
    //考试id
    int mExamid;
    //科目id
    int subjectid;
    //查询科目
    String querySubject;
    QueryEvent mQueryEvent;
    //  确定所有考试
    Exam allExamItem;
    //知识点列表适配器
    KnowledgePointListAdapter1 mKnowledgePointListAdapter;
    HashMap<String, Integer> map;

    //获取知识点列表
    List<KnowledgePointList> knowledgePointLists = new ArrayList<KnowledgePointList>();
    //下拉列表的左边距
    int mPopMargin = CommonUtil.dip2px(10);
    //Fragment布局加载器
    LayoutInflater mInflater;


    //用于延迟执行首次加载
    Handler mHandler;

    /**
     * 用于FragmentActivity切换显示Fragment界面
     * @param containerViewId
     */
    public static void add(int containerViewId, int seid) {
    //参数封装，用于fragment之间传值
        Bundle args = new Bundle();
        // These keys must match the ones read in initArgs; "fragment_id" becomes mFragmentId,
        // which is later used for backAction and for opening the detail fragment.
        args.putInt("se_id", seid);
        args.putInt("fragment_id", containerViewId);
        // Instantiates the generated KnowledgePointListFragment_ subclass by name, so the
        // annotation-driven view, string and click injection is present in the created fragment.
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, KnowledgePointListFragment_.class.getName(), args);
//  调用BaseActivity add实现Fragment的添加
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }


    /**
     * 初始化数据
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    //    实例化Handler
        mHandler = new Handler();
//        注册订阅者
        EventBus.getDefault().register(this);
        // The Handler is bound to the main thread here and later runs the delayed first load;
        // registering in onCreate pairs with the single unregister in onDestroy, once per fragment
        // instance.
        super.onCreate(savedInstanceState);
    }


    /**
     * 界面布局填充
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initView needs an inflater to build the popup layout, and initView is not
        // handed one.
        mInflater = inflater;

        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // mRootLayout is still null until view injection has run once, so null means this is the
        // first creation; a second call with a retained root skips all setup in initView.
        mIsFirstLoad = mRootLayout == null;
//       已有布局时复用，先从原父布局中移除
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        // On a reused view, the root was detached from its old parent just above; otherwise adding
        // it to a new container would fail because a view can have only one parent.
        return mRootLayout;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 视图注入完成后初始化控件和数据
     */
    @AfterViews
    public void initView() {
        // All setup runs only on first load, otherwise returning to this fragment would append the
        // subjects to mSubjecList again and attach duplicate listeners.
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            //下拉按钮绘制
            drawableUp = getResources().getDrawable(R.drawable.icon_up);
//            根据默认宽/高的大小来设置范围
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());

            drawableDown = getResources().getDrawable(R.drawable.icon_down);
            // The down arrow is given the up arrow's minimum size, so swapping the two in the
            // header never changes the label's layout.
            drawableDown.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());

            popupLayout = mInflater.inflate(R.layout.popwindowlistview, null, false);
            listView = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
            //科目名称和对应ID
            knowledgeSubject = new KnowledgeSubject();
            String[] name = {"所有学科","语文", "物理", "思品", "数学", "政治", "英语", "历史", "地理", "化学", "生物", "理综", "体育", "数学（文）", "数学（理）"};
            // Names and ids are paired by index, so both arrays must stay the same length and in
            // the same order; an id of 0 ("所有学科") is sent as "all subjects".
            int[] id = {0, 1, 5, 4, 2, 6, 3, 7, 8, 9, 10, 11, 12, 14, 13};
            for (int i = 0; i < name.length; i++) {

                // For example, at i = 2 the entry gets the name "物理" and the id 5, and a later
                // pick of that row sends subjectid 5.
                knowledgeSubject.setSubjectname(name[i]);
                knowledgeSubject.setSubjectid(id[i]);
                mSubjecList.add(knowledgeSubject);
                knowledgeSubject = new KnowledgeSubject();
            }
            //考试列表首项“全部考试”
            allExamItem = new Exam();
            // Pseudo exam that getExamList puts at the top of the list; picking it leaves
            // queryExam equal to "全部考试", which getKnowledgePointList turns into exam id 0.
            allExamItem.examName = "全部考试";

            mKnowledgePointListAdapter = new KnowledgePointListAdapter1();
            mPullToRefreshListView.setAdapter(mKnowledgePointListAdapter);
            mKnowledgePointListAdapter.setAdatperCallBack(new KnowledgePointListAdapter1.AdapterCallBack() {
                @Override
                public void onActionClick(KnowledgePointList knowledgePointList, int position) {
                    // Tapping a row opens the report page for that row in the same container, so
                    // back navigation returns here.
                    KnowledgePointFragment1.add(mFragmentId, knowledgePointList.reportUrl);
                }

            });

                //首次加载，延迟执行
                mLoadType = CONSTANT.LoadType.load_first;
                // The first request runs 300 ms later on the main thread, after initView has
                // returned and the list and adapter are fully set up.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getKnowledgePointList();
                    }
                }, 300);
                // The mIsEnd flag on this listener is set when a load_more reply brings no new
                // rows, and afterLoading reads it.
                mBaseOnScrollListener = new BaseOnScrollListener(new BaseOnScrollListener.LoadMoreCallBack() {

                    @Override
                    public void loadMore() {
                        //不加载更多
                    }
                });

            mPullToRefreshListView.setOnScrollListener(mBaseOnScrollListener);

        //下拉刷新监听器
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sets load_refresh, so the reply replaces the list (instead of appending
                // to it) and the full-screen progress overlay stays hidden.
                mLoadType = CONSTANT.LoadType.load_refresh;
                getKnowledgePointList();
            }


        });


        }

    }


    /**
     * 点击事件处理
     *
     * @param view
     */
    @Click({R.id.knowledge_point_title_back, R.id.known_all_exam, R.id.known_all_subject, R.id.message_list_empty_txt})
    public void actionClick(View view) {
        // The back button returns from this fragment's container; the two filter labels toggle
        // their popups.
        switch (view.getId()) {
            //返回事件
            case R.id.knowledge_point_title_back:
                backAction(mFragmentId);
                break;

             //全部考试
            case R.id.known_all_exam:
                showExamPop(view);
                break;

             //全部学科
             case R.id.known_all_subject:
                 showSubjectPop(view);
                 break;
        }
    }
    /**
     * 获取分享URL
     */
    private void getshareUrl() {

        ResponseHandlerInterface response = new BaseListJsonHandler<KnownPointShareUrlResponse>() {

//            分享URL数据返回
            @Override
            public void onSuccess( int statusCode, Header[] headers, String rawJsonResponse, KnownPointShareUrlResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {
                   mShareUrl=response.getData().shareUrl;
                } else {
                    BaseApplication.showToast(response.getErrMsg());
                }
            }

//            报错数据
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, KnownPointShareUrlResponse errorResponse) {
                //            出错
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);


            }
//          解析返回的Json数据
            @Override
            protected KnownPointShareUrlResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                //            根据返回的json创建相应对象
                return mGson.fromJson(rawJsonData, KnownPointShareUrlResponse.class);

            }
        };
        HttpManager.getInstance().getshareUrl(BaseApplication.mUserNo, BaseApplication.mCurrentBindInfo.schId,
                BaseApplication.mCurrentBindInfo.stuNo, mSeId, response);
    }

    /**
     * Requests the knowledge points for the current exam and subject filters. If a request is
     * already in flight (mIsLoading is true), the call is dropped, not queued, so a filter picked
     * during a load is stored but not fetched until the next load.
     */
    private void getKnowledgePointList() {
        //选中“全部考试”时传的考试id
        int allExamId = 0;
        //       是否正在加载
        if (!mIsLoading) {
            // load_more moves the window forward by one page, for example start 0 to 20 when
            // pageSize is 20; any other load type resets it to the first page.
            if (mLoadType == CONSTANT.LoadType.load_more) {
                //滚动加载更多
                start += pageSize;
            } else {
                //刷新
                start = 0;
                limit = pageSize;
            }

            //            是否正在加载
            mIsLoading = true;
            // The callbacks below run after this method returns, so they read mLoadType as it is
            // when the reply arrives.
            ResponseHandlerInterface response = new BaseListJsonHandler<KnowledgePointListResponse>() {
                @Override
                public void onStart() {
                    //                 显示进度条
                    if (mLoadType == CONSTANT.LoadType.load_first) {
                        showProgressBar(mProgressLayout);

                    }
                }

                //                 请求成功
                @Override
                public void onSuccess( int statusCode, Header[] headers,String rawJsonResponse, KnowledgePointListResponse response) {
                    super.onSuccess(statusCode, headers, rawJsonResponse, response);
                    if (CommonUtil.responseSuccess(response)) {

                        if (response.getData() != null) {

                            if (mLoadType == CONSTANT.LoadType.load_more) {
                                // Before the new rows are appended, an equal size means the server
                                // count is already reached; for example 20 rows held and count 20
                                // marks the list as ended.
                                if (knowledgePointLists.size() == response.getData().getCount()) {
                                    //                                无更多数据
                                    mBaseOnScrollListener.mIsEnd = true;
                                }

                            } else {
                                //                            数据清空
                                knowledgePointLists.clear();
                            }
//                           获取知识点数据列表
                            List<KnowledgePointList> list = response.getData().getList();


//                          数据添加
                            if (list != null) {
                                // A null list leaves the rows as they were, which after a clear
                                // means an empty list and the empty-state layout shown below.
                                knowledgePointLists.addAll(list);


                            }
                            // The empty layout covers the list whenever no rows remain, whether
                            // after a first load, a refresh or a filter change.
                            if (knowledgePointLists.size() > 0) {

                                mEmptyLayout.setVisibility(View.GONE);

                            } else {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                mEmptyTxt.setText(R.string.null_exam_score_message);


                            }
                            // The adapter is handed the same list object every time, so it always
                            // shows the fragment's current knowledgePointLists.
                            mKnowledgePointListAdapter.setData(knowledgePointLists);

                        }
                    } else {
                        //                     显示错误信息
                        BaseApplication.showToast(response.getErrMsg());

                    }
//                  加载结束
                    afterLoading();

                }

//                出错
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, KnowledgePointListResponse errorResponse) {
                    afterLoading();
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                }

                //                解析返回数据
                @Override
                protected KnowledgePointListResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    //            根据返回的json创建相应对象
                    return mGson.fromJson(rawJsonData, KnowledgePointListResponse.class);
                }
            };

            //            当前绑定信息存在时才请求
            if (BaseApplication.mCurrentBindInfo != null) {
                // Picking 全部考试 sends 0 as the exam id. Before any pick queryExam is null, so
                // mExamid is sent, and it is still 0. A subjectid of 0 means all subjects.
                HttpManager.getInstance().getKnowledgePointList1(BaseApplication.mUserNo, BaseApplication.mCurrentBindInfo.schId, BaseApplication.mCurrentBindInfo.stuNo, mSeId, "全部考试".equals(queryExam) ? allExamId : mExamid, subjectid, null, response);
            }
        }
    }

    /**
     * 加载结束
     */
    public void afterLoading() {
     // Clears the shared loading flag so the next getKnowledgePointList or getExamList call can
     // run; it is called on success, on error reply and on failure.
     mIsLoading = false;
//        隐藏进度框层
      hideProgressBar(mProgressLayout);


           // Only a load_more changes the footer: it shows the no-more-data text when mIsEnd is
           // set, otherwise it just stops the footer spinner.
           if(mLoadType == CONSTANT.LoadType.load_more) {
            if(mBaseOnScrollListener.mIsEnd){
               mPullToRefreshListView.endLoadMore(BaseApplication.getResString(R.string.common_no_more_data));
           }else {
               mPullToRefreshListView.stopLoadMore();
           }
        }
//        延迟结束下拉刷新状态
        if(mPullToRefreshListView != null){
            // The pull-to-refresh header is closed one second later on a new main-thread Handler;
            // the null check is repeated inside because the view may be gone by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mPullToRefreshListView != null){
                        mPullToRefreshListView.onRefreshComplete();
                        LogUtil.d("--onRefreshComplete afterloading");
                    }
                }
            }, 1000L);
        }
    }

    //接收订阅事件，当前不做处理
    public void onEventMainThread(Object event) {
        if (event instanceof UploadAvatarEvent) {
        } else if (event instanceof UpdateLoginStatusEvent) {
        }
    }
    /**
     * 显示 考试列表数据
     */
    public void showExamPop(View v) {
//       弹出框正在显示时点击则关闭
        if (mExamPopup != null && mExamPopup.isShowing()) {
//            背景透明度还原
            backgroundAlpha(1f);

        // 关闭 弹出框
            mExamPopup.dismiss();
            // Dismissing also fires the popup's dismiss listener, which restores the alpha and
            // both arrows as well.
            allexamTextView.setCompoundDrawables(null, null, drawableDown, null);
        } else {
//               背景透明度变化
            backgroundAlpha(0.4f);
//            箭头向上变化
            allexamTextView.setCompoundDrawables(null, null, drawableUp, null);
            // A new PopupWindow is built on every open around the shared popupLayout, and the exam
            // list is requested again each time.
            mExamPopup = initPopupWindowView("exam");
        //在v下方显示弹出框
            mExamPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
    }
    /**
     * 显示 科目列表数据
     */
    public void showSubjectPop(View v) {
        // Same toggle as showExamPop, applied to the subject popup and its label.
        if (mSubjectPopup != null && mSubjectPopup.isShowing()) {
            backgroundAlpha(1f);
            mSubjectPopup.dismiss();
            allsubjectTextView.setCompoundDrawables(null, null, drawableDown, null);
        } else {
            backgroundAlpha(0.4f);
            allsubjectTextView.setCompoundDrawables(null, null, drawableUp, null);
            mSubjectPopup = initPopupWindowView("subject");
            mSubjectPopup.showAsDropDown(v, mPopMargin, CommonUtil.dip2px(1));
        }
    }

    /**
     * 弹出层数据加载
     * @param type
     * @return
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public PopupWindow initPopupWindowView(String type) {
//      若是考试弹出框,去获取考试列表数据集合
         if ("exam".equals(type)) {
             // The exam reply arrives asynchronously, after examAdapter below has been assigned,
             // so its setData fills the adapter created on this open.
             getExamList();
            //适配器
            examAdapter = new QueryExamListAdapter();
            // The popup height is capped at half the screen: with 41 dp rows that measure 123 px
            // and a 1920 px screen, 8 rows give 984 px, which is at least 960 px, so the height
            // becomes 960 px; fewer rows use WRAP_CONTENT.
            listView.setAdapter(examAdapter);

        //   个数*高度大于手机屏幕的一半
            if (examAdapter != null && examAdapter.getCount() * CommonUtil.dip2px(41) >= BaseApplication.mScreenHeight / 2) {
//                弹出框高等于手机屏幕的一半
                listviewHeight = BaseApplication.mScreenHeight / 2;
//               否则为WRAP_CONTENT
            } else {
                listviewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
//            点击实现动作
            examAdapter.setActionCallBack(new QueryExamListAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Exam exam, int position) {
//                    关闭弹出框
                    mExamPopup.dismiss();
//                  （重置为第一次操作）
                    mLoadType = CONSTANT.LoadType.load_first;
                    // The header shows the picked exam, and queryExam/mExamid become the filter;
                    // load_first makes the reply replace the list and shows the progress overlay.
                    allexamTextView.setText(exam.examName);
//                    获取考试名称
                    queryExam = exam.examName;
//                    获取考试ID
                    mExamid = exam.examId;
                    getKnowledgePointList();
                }
            });
        } else if (type.equals("subject")) {

            //科目适配器
            subjectAdapter = new QuerySubjectListAdapter(mSubjecList);
            // The adapter gets the fixed table built in initView, so no request is needed before
            // showing subjects.
            listView.setAdapter(subjectAdapter);

//            个数*高度大于手机屏幕的一半
            if (subjectAdapter != null && subjectAdapter.getCount() * CommonUtil.dip2px(41) >= BaseApplication.mScreenHeight / 2) {
//                弹出框高等于手机屏幕的一半
                listviewHeight = BaseApplication.mScreenHeight / 2;
//               否则为WRAP_CONTENT
            } else {
                listviewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            subjectAdapter.setActionCallBack(new QuerySubjectListAdapter.ActionCallBack() {
                @Override
                public void onItemClick(List<KnowledgeSubject> subjects, int position) {
//                    关闭科目弹出框
                    mSubjectPopup.dismiss();
//                  （重置为第一次操作）
                    mLoadType = CONSTANT.LoadType.load_first;
                    // The name goes to the header and the id becomes subjectid for the next
                    // request; for example, picking "所有学科" sets subjectid back to 0.
                    allsubjectTextView.setText(subjects.get(position).getSubjectname());
//                    获取科目名称
                    querySubject=subjects.get(position).getSubjectname();
//                    获取科目id
                    subjectid=subjects.get(position).getSubjectid();
                    getKnowledgePointList();

                }
            });
        }
//        创建popup window
        PopupWindow popup = new PopupWindow(popupLayout, BaseApplication.mScreenWidth, listviewHeight);
        // The popup is set up to work with the soft keyboard: its input mode is set, and the
        // window resizes when the keyboard shows.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Being focusable lets the popup take key and touch focus, so the back key or an outside
        // tap closes it instead of reaching the list behind.
        popup.setFocusable(true);
//        设置背景，使点击外部时可以关闭
        popup.setBackgroundDrawable(new BitmapDrawable());

        //点击 外面消失
        popup.setOutsideTouchable(true);
        // Any dismissal, whether by a pick, an outside tap or a header tap, restores the window
        // alpha and puts both header arrows back to down, whichever popup was open.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
//         弹出层对象不为空时关闭
                if (mExamPopup!=null)
                mExamPopup.dismiss();
                if (mSubjectPopup != null)
                mSubjectPopup.dismiss();
                allsubjectTextView.setCompoundDrawables(null, null, drawableDown, null);
                allexamTextView.setCompoundDrawables(null, null, drawableDown, null);
            }
        });
        return popup;
    }

    /**
     * 获取考试名称列表
     */
    private void getExamList() {
        // Uses the same start/limit fields as the knowledge list, so loading exams resets the
        // window to the first page unless mLoadType is load_more.
        if (mLoadType == CONSTANT.LoadType.load_more) {
            //滚动加载更多
            start += pageSize;
        } else {
            //刷新
            start = 0;
            limit = pageSize;
        }
        //            是否正在加载
        mIsLoading = true;
        // Shares mIsLoading and afterLoading with the knowledge-point request, so finishing this
        // call also ends any pending refresh animation on the main list.
        ResponseHandlerInterface response = new BaseListJsonHandler<ExamListResponse>() {
            @Override
            public void onStart() {
                //                 显示进度条
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }
            }

            //                 请求成功
            @Override
            public void onSuccess( int statusCode,  Header[] headers,  String rawJsonResponse,  ExamListResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                if (CommonUtil.responseSuccess(response)) {

                    if (response.getData() != null) {
                        // Outside load_more the exam list is rebuilt on each reply, so the "全部考试"
                        // entry appears once at the top rather than once per open.
                        if (mLoadType != CONSTANT.LoadType.load_more) {
                            //                            数据清空
                            mExamList.clear();
                        }
                        List<Exam> list = response.getData().getList();
                        //                          数据添加，首项为“全部考试”
                        if (list != null) {
                            // The pseudo exam is added only when the server returns a list; with a
                            // null list, nothing is added.
                            mExamList.add(allExamItem);
                            mExamList.addAll(list);
                        }
                        examAdapter.setData(mExamList);
                    }
                } else {
                    //                     显示错误信息
                    BaseApplication.showToast(response.getErrMsg());
                }
                //                  加载结束
                afterLoading();
            }

            //                 出错
            @Override
            public void onFailure( int statusCode,  Header[] headers,  Throwable throwable,  String rawJsonData,  ExamListResponse errorResponse) {
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            //                解析返回数据
            @Override
            protected ExamListResponse parseResponse( String rawJsonData, boolean isFailure) throws Throwable {
                //            根据返回的json创建相应对象
                return mGson.fromJson(rawJsonData, ExamListResponse.class);
            }


        };

        List<Conds> conds = new ArrayList<Conds>();

//        当前绑定信息存在时才请求
        if (BaseApplication.mCurrentBindInfo != null) {
            // Requests the exam list with the current paging window and an empty condition list;
            // without bind info no request is sent.
            HttpManager.getInstance().getExamListv2(BaseApplication.mUserNo, BaseApplication.mCurrentBindInfo.schId, mSeId, start, limit, null, conds, response);
        }
    }


    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
            // Sets the activity window's alpha: 0.4 dims the screen behind an open popup, and 1
            // restores it.
            WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
     }


    /**
     * 界面销毁
     */
    @Override
    public void onDestroy() {
    //解除订阅者
        EventBus.getDefault().unregister(this);
        // Pairs with the register call in onCreate so the event bus no longer holds this fragment
        // after it is destroyed.
        super.onDestroy();
    }

    /**
     *  清除
     */
    @Override
    public void clear() {

    }

    /**
     * 初始化参数
     *
     * @param args
     */
    @Override
    public void initArgs(Bundle args) {
        // Reads the two ints written by add(); without arguments, mFragmentId and mSeId keep their
        // current values.
        if (args != null) {
            //fragment id
            mFragmentId = args.getInt("fragment_id");
            mSeId = args.getInt("se_id");
        }
    }


}
