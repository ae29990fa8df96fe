/*
 * Lets the user pick admission-count query conditions (province, property, school type, specials,
 * batch, year) from bottom dialogs, then opens EnterCountFragment with them. add() packs the
 * container id and an optional QueryEvent into arguments, initArgs reads them back, and
 * onCreateView reuses a root view already bound from earlier so that initView seeds defaults only
 * on the first load. A click on a value field passes all six fields to BaseApplication.oncleanAll
 * and the clicked one to onselect, then toggles a dialog built by initPopupWindowView. The
 * dialog's item callback writes the choice into the shared mQueryEvent, updates the field and
 * rebuilds the slash-joined condition string. The query button calls backAction and passes that
 * string and mQueryEvent to EnterCountFragment.
 */
package com.minobex.jiazhanghui.info;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.DictionaryAdapter;
import com.minobex.jiazhanghui.event.QueryEvent;
import com.minobex.jiazhanghui.manager.CityManager;
import com.minobex.jiazhanghui.manager.DictionaryManager;
import com.minobex.jiazhanghui.mode.Dictionary;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * 录取查询条件组合
 */
@EFragment(R.layout.enter_count_query)
public class EnterCountQueryFragment extends BaseFragment {
    /**
     * Tag passed to BaseActivity.add when this screen is added.
     */
    static final String TAG = "enter_count_query";
    /**
     * The argument keys must match the ones initArgs reads. event may be null, in which case
     * initQueryView builds one with defaults.
     */
    public static void add(int containerViewId, QueryEvent event) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putSerializable("query_event", event);

        // The generated EnterCountQueryFragment_ subclass is instantiated rather than this class,
        // because AndroidAnnotations puts the view binding and click wiring for the annotated
        // members there.
        Fragment f = Fragment.instantiate(BaseApplication.mContext, EnterCountQueryFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, f, TAG);
    }

    /**
     * With no bundle, mFragmentId stays 0 and mQueryEvent stays null, so initQueryView falls back
     * to its defaults.
     */
    @Override
    public void initArgs(Bundle b) {
        if (b != null) {
            mFragmentId = b.getInt("fragment_id");
            mQueryEvent = (QueryEvent) b.getSerializable("query_event");
        }
    }
    @ViewById(R.id.enter_count_query_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.enter_count_query_province_value)
    TextView mProvince;
    @ViewById(R.id.enter_count_query_property_value)
    TextView mProperty;
    @ViewById(R.id.enter_count_query_school_type_value)
    TextView mSchoolType;
    @ViewById(R.id.enter_count_query_specials_value)
    TextView mSpecials;
    @ViewById(R.id.enter_count_query_batch_value)
    TextView mBatch;
    @ViewById(R.id.enter_count_query_year_value)
    TextView mYear;

    @ViewById(R.id.enter_count_query_header_layout)
    RelativeLayout mConditionsLayout;
    @ViewById(R.id.enter_count_query_header_condition)
    TextView mConditions;

    @ViewById(R.id.enter_count_query_progress)
    RelativeLayout mProgressLayout;

    @StringRes(R.string.select_all)
    String mAllStr;

    /**
     * One dialog per condition. Each is rebuilt on every open and kept only so that the next click
     * on the same field, or the item callback, can dismiss it.
     */
    private Dialog mMajorTypePopup;
    private Dialog mProvincePopup;
    private Dialog mPropertyPopup;
    private Dialog mSchoolTypePopup;
    private Dialog mSpecialsPopup;
    private Dialog mBatchPopup;
    private Dialog mYearPopup;
    /**
     * Container view id, used both to leave through backAction and to host EnterCountFragment.
     */
    private int mFragmentId;

    Handler mHandler;
    LayoutInflater mInflater;
    /**
     * True until a root view already exists when onCreateView runs; initView skips reseeding when
     * it is false.
     */
    boolean mIsFirstLoad = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // Registered before super.onCreate and unregistered in onDestroy, so the subscription
        // spans the fragment's whole life.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }
    /**
     * Selection state shared by every dialog callback, buildConditionStr and the query action. A
     * null field here means "no filter" for that condition.
     */
    QueryEvent mQueryEvent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null root means the views were bound on an earlier pass. It is detached from its
        // old parent (removeAllViews also drops any siblings there) so it can be attached again,
        // and the old selections stay on screen.
        mIsFirstLoad = mRootLayout == null;// 已有视图时复用，不再初始化
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void clear() {
    }

    @Click({ R.id.enter_count_query_title_back,
            R.id.enter_count_query_query,
            R.id.enter_count_query_province_value,
            R.id.enter_count_query_property_value,
            R.id.enter_count_query_school_type_value,
            R.id.enter_count_query_specials_value,
            R.id.enter_count_query_batch_value,
            R.id.enter_count_query_year_value,
    })
    public void actionClick(View view) {
        // All six value fields, reset together before the clicked one is marked. Their order in
        // the array does not matter.
        TextView[] textViews = new TextView[] { mBatch, mProperty, mProvince, mSchoolType, mSpecials, mYear };
        switch (view.getId()) {
            case R.id.enter_count_query_title_back:
                backAction(mFragmentId);
                break;
            // backAction runs before EnterCountFragment.add, and both use the same container.
            // condition is whatever buildConditionStr last produced.
            case R.id.enter_count_query_query:
                backAction(mFragmentId);
                EnterCountFragment.add(mFragmentId, condition, mQueryEvent);
                break;
            case R.id.enter_count_query_province_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mProvince);
                showProvincePop(view);
                break;
            case R.id.enter_count_query_property_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mProperty);
                showPropertyPop(view);
                break;
            case R.id.enter_count_query_school_type_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mSchoolType);
                showSchoolTypePop(view);
                break;
            case R.id.enter_count_query_specials_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mSpecials);
                showSpecialsPop(view);
                break;
            case R.id.enter_count_query_batch_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mBatch);
                showBatchPop(view);
                break;
            case R.id.enter_count_query_year_value:
                BaseApplication.oncleanAll(textViews);
                BaseApplication.onselect(mYear);
                showYearPop(view);
                break;
            default:
                break;
        }
    }

    @AfterViews
    public void initView() {
        // Runs after view binding. When a reused view is returned this block is skipped, so
        // selections are not overwritten by defaults.
        if (mIsFirstLoad) {// 默认获取一次
            // A null listener still makes the root clickable, because View.setOnClickListener sets
            // it clickable. Taps on empty areas are therefore consumed here instead of reaching
            // views underneath.
            mRootLayout.setOnClickListener(null);
            initQueryView();
            buildConditionStr();
        }
    }

    /**
     * With no incoming event, only province, year and specials get defaults. Property, school type
     * and batch stay null, which buildConditionStr leaves out.
     */
    public void initQueryView() {
        if (mQueryEvent == null) {
            mQueryEvent = new QueryEvent();
            // The current location's province is used when known, otherwise the fixed fallback
            // name. getLocationProvince maps the name to a Dictionary entry.
            if (!TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName)) {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince(BaseApplication.mCurrentAddress.provinceName);
            } else {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince("北京市");
            }
            // mYearList and mSpecialsList are cached here, so the year and specials dialogs reuse
            // these lists instead of reloading them.
            mYearList = CommonUtil.buildYears();
            if (mYearList != null) {
                mQueryEvent.mSelectYear = mYearList.get(0);
            }
            mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University", "specials");
            if (mSpecialsList != null && mSpecialsList.size() > 0) {
                mQueryEvent.mSelectSpecials = mSpecialsList.get(0);
            }
            if (mQueryEvent.mSelectProvince != null) {
                mProvince.setText(mQueryEvent.mSelectProvince.name);
            }
            if (mQueryEvent.mSelectYear != null) {
                mYear.setText(mQueryEvent.mSelectYear.name);
            }
            if (mQueryEvent.mSelectSpecials != null && mQueryEvent.mSelectSpecials.name != null) {
                mSpecials.setText(mQueryEvent.mSelectSpecials.name);
            }
        } else {
            // An event passed in through add is mirrored into the fields. A null selection leaves
            // its field showing the layout's text.
            if (mQueryEvent.mSelectProvince != null) {
                mProvince.setText(mQueryEvent.mSelectProvince.name);
            }
            if (mQueryEvent.mSelectProperty != null) {
                mProperty.setText(mQueryEvent.mSelectProperty.name);
            }
            if (mQueryEvent.mSelectSchoolType != null) {
                mSchoolType.setText(mQueryEvent.mSelectSchoolType.name);
            }
            if (mQueryEvent.mSelectSpecials != null) {
                mSpecials.setText(mQueryEvent.mSelectSpecials.name);
            }
            if (mQueryEvent.mSelectBatch != null) {
                mBatch.setText(mQueryEvent.mSelectBatch.name);
            }
            if (mQueryEvent.mSelectYear != null) {
                mYear.setText(mQueryEvent.mSelectYear.name);
            }
        }
    }
    /**
     * Slash-joined selection names without a leading slash. If every selection is null, the
     * previous value is kept, because the empty branch does not reset it.
     */
    private String condition = "";
    /**
     * Appends "/name" for each non-null selection in a fixed order: major type, province,
     * property, school type, specials, batch, year. substring(1) then drops the first slash.
     * Example: province A, batch B and year Y build "/A/B/Y", which becomes "A/B/Y".
     */
    private void buildConditionStr() {
        StringBuffer conditions = new StringBuffer();
        if (mQueryEvent.mSelectMajorType != null) {
            conditions.append("/").append(mQueryEvent.mSelectMajorType.name);
        }
        if (mQueryEvent.mSelectProvince != null) {
            conditions.append("/").append(mQueryEvent.mSelectProvince.name);
        }
        if (mQueryEvent.mSelectProperty != null) {
            conditions.append("/").append(mQueryEvent.mSelectProperty.name);
        }
        if (mQueryEvent.mSelectSchoolType != null) {
            conditions.append("/").append(mQueryEvent.mSelectSchoolType.name);
        }
        if (mQueryEvent.mSelectSpecials != null) {
            conditions.append("/").append(mQueryEvent.mSelectSpecials.name);
        }
        if (mQueryEvent.mSelectBatch != null) {
            conditions.append("/").append(mQueryEvent.mSelectBatch.name);
        }
        if (mQueryEvent.mSelectYear != null) {
            conditions.append("/").append(mQueryEvent.mSelectYear.name);
        }
        // Both branches leave the header layout GONE. The text is still stored in condition and
        // mConditions for the query action.
        if (TextUtils.isEmpty(conditions.toString())) {
            mConditionsLayout.setVisibility(View.GONE);
        } else {
            condition = conditions.substring(1);
            mConditions.setText(condition);
            mConditionsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 专业类型弹窗
     */
    public void showMajorTypePop(View view) {
        // Toggle: an open dialog is dismissed, otherwise a new one is built and shown. The other
        // show methods follow the same pattern with their own type key.
        if (mMajorTypePopup != null && mMajorTypePopup.isShowing()) {
            mMajorTypePopup.dismiss();
        } else {
            mMajorTypePopup = initPopupWindowView("Major");
            mMajorTypePopup.show();
        }
    }
    public void showProvincePop(View view) {
        if (mProvincePopup != null && mProvincePopup.isShowing()) {
            mProvincePopup.dismiss();
        } else {
            mProvincePopup = initPopupWindowView("province");
            mProvincePopup.show();
        }
    }
    public void showPropertyPop(View view) {
        if (mPropertyPopup != null && mPropertyPopup.isShowing()) {
            mPropertyPopup.dismiss();
        } else {
            mPropertyPopup = initPopupWindowView("property");
            mPropertyPopup.show();
        }
    }
    public void showSchoolTypePop(View view) {
        if (mSchoolTypePopup != null && mSchoolTypePopup.isShowing()) {
            mSchoolTypePopup.dismiss();
        } else {
            mSchoolTypePopup = initPopupWindowView("school");
            mSchoolTypePopup.show();
        }
    }
    public void showSpecialsPop(View view) {
        if (mSpecialsPopup != null && mSpecialsPopup.isShowing()) {
            mSpecialsPopup.dismiss();
        } else {
            mSpecialsPopup = initPopupWindowView("specials");
            mSpecialsPopup.show();
        }
    }
    public void showBatchPop(View view) {
        if (mBatchPopup != null && mBatchPopup.isShowing()) {
            mBatchPopup.dismiss();
        } else {
            mBatchPopup = initPopupWindowView("batch");
            mBatchPopup.show();
        }
    }
    public void showYearPop(View view) {
        if (mYearPopup != null && mYearPopup.isShowing()) {
            mYearPopup.dismiss();
        } else {
            mYearPopup = initPopupWindowView("years");
            mYearPopup.show();
        }
    }

    /**
     * Option caches, one per dialog. A null or empty list is reloaded on the next open and a
     * non-empty one is reused. Because of that, the "all" entry inserted at index 0 is added only
     * once.
     */
    List<Dictionary> mProvinceList = new ArrayList<>();
    List<Dictionary> mPropertyList = new ArrayList<>();
    List<Dictionary> mSchoolTypeList = new ArrayList<>();
    List<Dictionary> mSpecialsList = new ArrayList<>();
    List<Dictionary> mBatchList = new ArrayList<>();
    List<Dictionary> mYearList = new ArrayList<>();

    /**
     * type chooses the option source and the callback: "province", "property", "school",
     * "specials", "batch" or "years". Any other key leaves the adapter without data.
     */
    public Dialog initPopupWindowView(final String type) {
        int height = 0;
        View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);
        ListView list = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
        DictionaryAdapter adapter = new DictionaryAdapter();
        list.setAdapter(adapter);
        // Sentinel entry with id 0 whose name equals mAllStr. Only the property, school-type and
        // batch lists get it, so province, specials and year always hold a concrete choice.
        final Dictionary allDictionary = new Dictionary(0, mAllStr, type, mAllStr);
        if (type.equals("province")) {
            if (mProvinceList == null
                    || mProvinceList.size() == 0) {
                mProvinceList = CommonUtil.buildCityList(type, null);
            }
            adapter.setData(mProvinceList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    // mProvincePopup is read when an item is clicked. By then showProvincePop has
                    // stored the returned dialog in it.
                    mQueryEvent.mSelectProvince = dic;
                    mProvince.setText(mQueryEvent.mSelectProvince.name);
                    mProvincePopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("property")) {
            if (mPropertyList == null
                    || mPropertyList.size() == 0) {
                mPropertyList = DictionaryManager.getInstance().getDictionaryByType("University", "property");
                // The insert happens only inside the reload branch, so reopening the dialog does
                // not add a duplicate "all" row.
                mPropertyList.add(0, allDictionary);
            }
            adapter.setData(mPropertyList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    // The sentinel is matched by name, not identity. Picking it stores null, so
                    // the condition drops out of buildConditionStr and the field shows mAllStr.
                    if (mAllStr.equals(dic.name)) {
                        mQueryEvent.mSelectProperty = null;
                        mProperty.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectProperty = dic;
                        mProperty.setText(mQueryEvent.mSelectProperty.name);
                    }
                    mPropertyPopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("school")) {
            if (mSchoolTypeList == null
                    || mSchoolTypeList.size() == 0) {
                mSchoolTypeList = DictionaryManager.getInstance().getDictionaryByType("University", "type");
                mSchoolTypeList.add(0, allDictionary);
            }
            adapter.setData(mSchoolTypeList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    if (mAllStr.equals(dic.name)) {
                        mQueryEvent.mSelectSchoolType = null;
                        mSchoolType.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectSchoolType = dic;
                        mSchoolType.setText(mQueryEvent.mSelectSchoolType.name);
                    }
                    mSchoolTypePopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("specials")) {
            if (mSpecialsList == null
                    || mSpecialsList.size() == 0) {
                mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University", "specials");
            }
            adapter.setData(mSpecialsList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    mQueryEvent.mSelectSpecials= dic;
                    mSpecials.setText(mQueryEvent.mSelectSpecials.name);
                    mSpecialsPopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("batch")) {
            if (mBatchList == null
                    || mBatchList.size() == 0) {
                mBatchList = DictionaryManager.getInstance().getDictionaryByType("University", "batch");
                mBatchList.add(0, allDictionary);
            }
            adapter.setData(mBatchList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    if (mAllStr.equals(dic.name)) {
                        mQueryEvent.mSelectBatch = null;
                        mBatch.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectBatch = dic;
                        mBatch.setText(mQueryEvent.mSelectBatch.name);
                    }
                    mBatchPopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if ("years".equals(type)) {
            if (mYearList == null
                    || mYearList.size() == 0) {
                mYearList = CommonUtil.buildYears();
            }
            adapter.setData(mYearList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    mQueryEvent.mSelectYear = dic;
                    // The dialog is dismissed and the condition rebuilt before the field text is
                    // set. Neither step depends on the other.
                    mYearPopup.dismiss();
                    buildConditionStr();
                    mYear.setText(mQueryEvent.mSelectYear.name);
                }
            });
            adapter.setData(mYearList);
        }
        // Example: with mScreenHeight 1920, maxHeight is 1280. If dip2px(35) gives 105, then 13
        // rows (1365 px) cap the dialog at 1280, while 12 rows (1260 px) pass a height of 0.
        final int maxHeight = BaseApplication.mScreenHeight * 2 / 3;//最大高度
        // 条目总高度达到最大高度时限高，否则高度传0
        if (adapter.getCount() * CommonUtil.dip2px(35) >= maxHeight) {
            height = maxHeight;
        }

        return buildAlertDialog(popupLayout, 0, height, Gravity.BOTTOM, R.style.look_share_show);
    }

    /**
     * EventBus 2 finds subscriber methods by this name, and an Object parameter matches every
     * posted event. The body ignores them.
     */
    public void onEventMainThread(Object object) {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
