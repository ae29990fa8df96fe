/*
 * A query form for major scores, with seven filter fields: major type, province, property, school
 * type, specials, batch and year. Each field opens a bottom dialog listing Dictionary entries.
 * Every pick is written into one shared QueryEvent, which either comes in through the argument
 * bundle with earlier choices or is built with defaults from the current address, the first year
 * and the first specials entry. After each pick buildConditionStr joins the chosen names into
 * condition. The query button closes this fragment and opens MajorScoreFragment in the same
 * container with that string and the QueryEvent.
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

@EFragment(R.layout.major_score_query)
public class MajorScoreQueryFragment extends BaseFragment {

    /**
     * Tag under which add registers the fragment with the current BaseActivity.
     */
    static final String TAG = "major_score_query";
    /**
     * Container id read by initArgs; backAction and MajorScoreFragment.add both use it, so the
     * result screen lands in the same container.
     */
    private int mFragmentId;

    /**
     * Label of the "all" entry put at the head of several lists; picking an entry with this name
     * sets that filter back to null.
     */
    @StringRes(R.string.select_all)
    String mAllStr;

    @ViewById(R.id.major_score_query_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.major_score_query_major_type_value)
    TextView mMajorType;
    @ViewById(R.id.major_score_query_property_value)
    TextView mProperty;
    @ViewById(R.id.major_score_query_province_value)
    TextView mProvince;
    @ViewById(R.id.major_score_query_school_type_value)
    TextView mSchoolType;
    @ViewById(R.id.major_score_query_specials_value)
    TextView mSpecials;
    @ViewById(R.id.major_score_query_batch_value)
    TextView mBatch;
    @ViewById(R.id.major_score_query_year_value)
    TextView mYear;
    @ViewById(R.id.major_score_query_header_condition)
    TextView mConditions;
    @ViewById(R.id.major_score_query_header_layout)
    RelativeLayout mConditionsLayout;

    @ViewById(R.id.major_score_query_progress)
    RelativeLayout mProgressLayout;

    Handler mHandler;
    LayoutInflater mInflater;

    /**
     * Current selections; a null field means no filter for that dimension and is left out of the
     * condition string.
     */
    QueryEvent mQueryEvent;
    /**
     * Set in onCreateView from whether a root layout was kept; initView fills the form only when
     * this is true.
     */
    boolean mIsFirstLoad = true;

    int mPopMargin = CommonUtil.dip2px(5);
    /**
     * Selected names joined by "/" with no leading slash; stays "" until some selection exists.
     */
    private String condition = "";
    /**
     * Lists are cached per field and loaded the first time their dialog opens, so an "all" entry
     * is inserted only on that first load.
     */
    List<Dictionary> mMajorTypeList = new ArrayList<Dictionary>();
    private Dialog mMajorTypePopup;
    private Dialog mProvincePopup;
    private Dialog mPropertyPopup;
    private Dialog mSchoolTypePopup;
    private Dialog mSpecialsPopup;
    private Dialog mBatchPopup;
    private Dialog mYearPopup;

    List<Dictionary> mProvinceList = new ArrayList<Dictionary>();
    List<Dictionary> mPropertyList = new ArrayList<Dictionary>();
    List<Dictionary> mSchoolTypeList = new ArrayList<Dictionary>();
    List<Dictionary> mSpecialsList = new ArrayList<Dictionary>();
    List<Dictionary> mBatchList = new ArrayList<Dictionary>();
    List<Dictionary> mYearList = new ArrayList<Dictionary>();

    /**
     * Packs the container id and query event under the keys initArgs reads, instantiates the
     * generated subclass MajorScoreQueryFragment_ and hands it to the current activity, which must
     * be a BaseActivity for the cast to hold.
     */
    public static void add(int id, QueryEvent queryEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_id", id);
        bundle.putSerializable("query_event", queryEvent);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, MajorScoreQueryFragment_.class.getName(),
                bundle);
        // 创建并显示
        ((BaseActivity) BaseApplication.mCurrentActivity).add(id, fragment, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created in onCreate, so the Handler is bound to the thread that runs the fragment
        // lifecycle.
        mHandler = new Handler();
        // 注册eventBus
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A non-null mRootLayout here means this instance already injected its views earlier, so
        // the form must not be filled again.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) { // 重用Layout，避免awware布局时再次更新这个view下的注解
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Click({ R.id.major_score_query_title_back, R.id.major_score_query_query, R.id.major_score_query_major_type_value,
            R.id.major_score_query_province_value, R.id.major_score_query_property_value,
            R.id.major_score_query_school_type_value, R.id.major_score_query_specials_value,
            R.id.major_score_query_batch_value, R.id.major_score_query_year_value })
    public void actionClick(View v) {
        // The seven value fields, passed to oncleanAll before the tapped field alone is passed to
        // onselect.
        TextView[] views = { mMajorType, mProperty, mProvince, mSchoolType, mSpecials, mYear, mBatch };
        switch (v.getId()) {
            case R.id.major_score_query_title_back:
                backAction(mFragmentId);
                break;
            case R.id.major_score_query_query:
                // This fragment is closed first, then the result fragment is added into the same
                // container id.
                backAction(mFragmentId);
                MajorScoreFragment.add(mFragmentId, condition, mQueryEvent);
                break;
            case R.id.major_score_query_major_type_value:
                // Each filter case follows the same order: clear all fields, mark the tapped one,
                // then toggle its dialog.
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mMajorType);
                showMajorTypePop(v);
                break;
            case R.id.major_score_query_province_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mProvince);
                showProvincePop(v);
                break;
            case R.id.major_score_query_property_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mProperty);
                showPropertyPop(v);
                break;
            case R.id.major_score_query_school_type_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mSchoolType);
                showSchoolTypePop(v);
                break;
            case R.id.major_score_query_specials_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mSpecials);
                showSpecialsPop(v);
                break;
            case R.id.major_score_query_batch_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mBatch);
                showBatchPop(v);
                break;
            case R.id.major_score_query_year_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mYear);
                showYearPop(v);
                break;
            default:
                break;
        }
    }

    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // setOnClickListener makes a view clickable even with a null listener, so taps on the
            // root are consumed instead of reaching views behind this fragment.
            mRootLayout.setOnClickListener(null);
            // initQueryView must come first because buildConditionStr reads fields of mQueryEvent
            // and needs it non-null.
            initQueryView();
            buildConditionStr();
        }
    }

    public void initQueryView() {
        // No event came through the arguments, so defaults are built.
        if (mQueryEvent == null) {
            mQueryEvent = new QueryEvent();
            // The province comes from the located address name, or from a fixed province name when
            // no address is known.
            if (!TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName)) {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince(BaseApplication.mCurrentAddress.provinceName);
            } else {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince("北京市");
            }
            // The built year list also becomes the cache for the year dialog; its first element is
            // the default year.
            mYearList = CommonUtil.buildYears();
            if (mYearList != null) {
                mQueryEvent.mSelectYear = mYearList.get(0);
            }
            // This list also serves the specials dialog; it gets no "all" entry, so its first real
            // entry is the default.
            mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University", "specials");
            if (mSpecialsList != null && mSpecialsList.size() > 0) {
                mQueryEvent.mSelectSpecials = mSpecialsList.get(0);
            }

            // Only the three defaulted fields get text here; the others keep the text from the
            // layout.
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
            // 设置dic selects
            if (mQueryEvent.mSelectMajorType != null) {
                mMajorType.setText(mQueryEvent.mSelectMajorType.name);
            }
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
     * Appends "/" plus the name of each non-null selection in a fixed order: major type, province,
     * property, school type, specials, batch, year. For example, with only province "P" and year
     * "Y" chosen, the buffer is "/P/Y" and condition becomes "P/Y".
     */
    private void buildConditionStr() {
        StringBuffer stringBuffer = new StringBuffer();
        if (mQueryEvent.mSelectMajorType != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectMajorType.name);
        }
        if (mQueryEvent.mSelectProvince != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectProvince.name);
        }
        if (mQueryEvent.mSelectProperty != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectProperty.name);
        }
        if (mQueryEvent.mSelectSchoolType != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectSchoolType.name);
        }
        if (mQueryEvent.mSelectSpecials != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectSpecials.name);
        }
        if (mQueryEvent.mSelectBatch != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectBatch.name);
        }
        if (mQueryEvent.mSelectYear != null) {
            stringBuffer.append("/").append(mQueryEvent.mSelectYear.name);
        }
        if (TextUtils.isEmpty(stringBuffer.toString())) {
            mConditionsLayout.setVisibility(View.GONE);
        } else {
            // substring(1) drops the leading slash added before the first name.
            condition = stringBuffer.substring(1);
            mConditions.setText(condition);
            mConditionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each show method toggles: if its dialog is showing it is dismissed, otherwise a new dialog
     * is built with a fresh adapter over the cached list and then shown.
     */
    public void showMajorTypePop(View view) {
        if (mMajorTypePopup != null && mMajorTypePopup.isShowing()) {
            mMajorTypePopup.dismiss();
        } else {
            // The dialog is stored before show, so the item callback built inside
            // initPopupWindowView can dismiss it through this field.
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
     * Builds the dialog for one filter; type picks the list source and the click callback. Major
     * type starts at half the screen height, the other types start at 0. Any list whose rows reach
     * two thirds of the screen is capped at that height.
     */
    public Dialog initPopupWindowView(final String type) {
        int popupHeight = 0;
        View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);
        ListView popupList = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
        final DictionaryAdapter dictionaryAdapter = new DictionaryAdapter();
        popupList.setAdapter(dictionaryAdapter);

        // Synthetic "all" entry with id 0 and mAllStr as both name and value; it is added to the
        // major type, property, school type and batch lists.
        final Dictionary allDictionary = new Dictionary(0, mAllStr, type, mAllStr);
        if ("Major".equals(type)) {
            popupHeight = BaseApplication.mScreenHeight / 2;
            // The cache check keeps the "all" entry from being inserted twice; major types come
            // from dictionary type "Major", key "type".
            if (mMajorTypeList == null || mMajorTypeList.size() == 0) {
                mMajorTypeList = DictionaryManager.getInstance().getDictionaryByType(type, "type");
                mMajorTypeList.add(0, allDictionary);
            }
            dictionaryAdapter.setData(mMajorTypeList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    // The "all" entry is recognised by its name, not by identity, so any entry
                    // whose name equals mAllStr clears the filter.
                    if (mAllStr.equals(dic.name)) {
                        mQueryEvent.mSelectMajorType = null;
                        mMajorType.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectMajorType = dic;
                        mMajorType.setText(mQueryEvent.mSelectMajorType.name);
                    }

                    // The dialog is dismissed before the condition is rebuilt; mMajorTypePopup
                    // already points to this dialog because showMajorTypePop assigned it before
                    // showing.
                    mMajorTypePopup.dismiss();

                    buildConditionStr();
                }
            });
        } else if (type.equals("province")) {
            if (mProvinceList == null || mProvinceList.size() == 0) {
                // Provinces come from buildCityList with no "all" entry, so a pick here always
                // sets a concrete province.
                mProvinceList = CommonUtil.buildCityList(type, null);
            }

            dictionaryAdapter.setData(mProvinceList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    mQueryEvent.mSelectProvince = dic;
                    mProvince.setText(mQueryEvent.mSelectProvince.name);

                    mProvincePopup.dismiss();

                    buildConditionStr();
                }
            });

        } else if (type.equals("property")) {
            if (mPropertyList == null || mPropertyList.size() == 0) {
                // Property, school type, specials and batch read the "University" dictionary;
                // school type uses key "type", which differs from major types because the
                // dictionary type differs.
                mPropertyList = DictionaryManager.getInstance().getDictionaryByType("University", type);
                mPropertyList.add(0, allDictionary);
            }

            dictionaryAdapter.setData(mPropertyList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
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
            if (mSchoolTypeList == null || mSchoolTypeList.size() == 0) {
                mSchoolTypeList = DictionaryManager.getInstance().getDictionaryByType("University", "type");
                mSchoolTypeList.add(0, allDictionary);
            }

            dictionaryAdapter.setData(mSchoolTypeList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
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
            if (mSpecialsList == null || mSpecialsList.size() == 0) {
                // Same source as the default set in initQueryView; with no "all" entry, a pick
                // always sets a concrete value.
                mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University", "specials");
            }

            dictionaryAdapter.setData(mSpecialsList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    mQueryEvent.mSelectSpecials = dic;
                    mSpecials.setText(mQueryEvent.mSelectSpecials.name);

                    mSpecialsPopup.dismiss();

                    buildConditionStr();
                }
            });
        } else if (type.equals("batch")) {
            if (mBatchList == null || mBatchList.size() == 0) {
                mBatchList = DictionaryManager.getInstance().getDictionaryByType("University", type);
                mBatchList.add(0, allDictionary);
            }

            dictionaryAdapter.setData(mBatchList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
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
            if (mYearList == null || mYearList.size() == 0) {
                mYearList = CommonUtil.buildYears();
            }

            dictionaryAdapter.setData(mYearList);
            dictionaryAdapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {
                @Override
                public void onItemClick(Dictionary dic, int position) {
                    // Year has no "all" entry; the label is set after the condition is rebuilt.
                    mQueryEvent.mSelectYear = dic;

                    mYearPopup.dismiss();

                    buildConditionStr();
                    mYear.setText(mQueryEvent.mSelectYear.name);
                }
            });

            dictionaryAdapter.setData(mYearList);
        }

        // 列表过长时限制弹窗高度为屏幕的2/3
        if (dictionaryAdapter.getCount() * CommonUtil.dip2px(35) >= BaseApplication.mScreenHeight * 2 / 3) {
            // Worked example: with a 1920 px screen and 35dp equal to 105 px, 13 rows give 1365
            // px, which is at least 1280, so the height becomes 1280. With 5 rows the height stays
            // at the starting value.
            popupHeight = BaseApplication.mScreenHeight * 2 / 3;
        }

        // The dialog is anchored to the bottom with width 0 and the computed height, using the
        // look_share_show style.
        return buildAlertDialog(popupLayout, 0, popupHeight, Gravity.BOTTOM, R.style.look_share_show);
    }

    /**
     * greenrobot EventBus refuses to register a subscriber that has no onEvent method, so this
     * method lets registration in onCreate succeed; events are delivered on the main thread and
     * ignored.
     */
    public void onEventMainThread(Object event) {

    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate so the bus holds no reference after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void clear() {
    }

    @Override
    public void initArgs(Bundle bundle) {
        // With a null bundle the id stays 0 and mQueryEvent stays null, so initQueryView builds
        // defaults.
        if (bundle != null) {
            mFragmentId = bundle.getInt("fragment_id");
            mQueryEvent = (QueryEvent) bundle.getSerializable("query_event");
        }
    }
}
