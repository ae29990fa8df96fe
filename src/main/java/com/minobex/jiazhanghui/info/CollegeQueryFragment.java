/*
 * Builds a college search form where the user picks province, school type, property and specials
 * from bottom dialogs, then opens the college result list. The picks live in a QueryEvent that
 * either comes in through the argument bundle written by add, or is created in initQueryView with
 * a default province and the first specials entry. Each dialog pick updates the QueryEvent and its
 * TextView, then buildConditionStr rebuilds a slash-joined summary. The query button hands that
 * summary, the QueryEvent and the typed school name to CollegeFragment. The fragment is registered
 * on EventBus from onCreate to onDestroy, and every event delivered to onEventMainThread resets
 * the school-type arrow icon.
 */
package com.minobex.jiazhanghui.info;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

@EFragment(R.layout.college_query)
public class CollegeQueryFragment extends BaseFragment {

    /**
     * Tag passed to the activity when the fragment is added.
     */
    static final String TAG = "college_query";

    @ViewById(R.id.college_query_root)
    RelativeLayout mRootLayout;

    @ViewById(R.id.college_query_progress)
    RelativeLayout mProgressLayout;

    @ViewById(R.id.college_query_header_layout)
    RelativeLayout mConditionsLayout;

    @ViewById(R.id.college_query_header_condition)
    TextView mConditions;

    @ViewById(R.id.college_query_province_value)
    TextView mProvince;

    @ViewById(R.id.college_query_school_type_value)
    TextView mSchoolType;

    @ViewById(R.id.college_query_property_value)
    TextView mProperty;

    @ViewById(R.id.college_edit)
    EditText mSchoolEdit;

    @ViewById(R.id.college_query_specials_value)
    TextView mSpecials;

    @StringRes(R.string.select_all)
    String mAllStr;

    /**
     * onCreateView sets this from whether mRootLayout is still unbound, so initView fills the form
     * only on first creation and keeps the user's picks when the view is reused.
     */
    boolean mIsFirstLoad = true;

    /**
     * Recomputed as two thirds of the screen height each time a dialog is built.
     */
    int listviewHeight = 0;

    /**
     * Container view id the fragment was added to, used both to pop this fragment and to add
     * CollegeFragment into the same container.
     */
    private int mFragmentId;

    /**
     * Slash-joined summary of the selections without the leading slash; it keeps its last
     * non-empty value when every selection is cleared.
     */
    private String condition = "";

    /**
     * Initial school name from the arguments, overwritten by the edit box text when the query
     * button is tapped.
     */
    String schoolname;

    @Override
    public void initArgs(Bundle args) {
        // With null args every field keeps its default, so mQueryEvent stays null and
        // initQueryView builds a fresh one.
        if (args != null) {
            mFragmentId = args.getInt("fragment_id");
            mQueryEvent = (QueryEvent) args.getSerializable("query_event");
            schoolname = args.getString("name");
        }
    }

    /**
     * Instantiates the generated CollegeQueryFragment_ rather than this class, so the view
     * injection and click bindings apply; mCurrentActivity must be a BaseActivity or the cast
     * throws ClassCastException.
     */
    public static void add(int containerViewId, QueryEvent queryEvent, String name) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putString("name", name);
        args.putSerializable("query_event", queryEvent);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, CollegeQueryFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    @Override
    public void clear() {

    }

    Handler mHandler;

    QueryEvent mQueryEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        // Paired with the unregister in onDestroy so the fragment receives events for its whole
        // lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating the dialog layouts in initPopupWindowView.
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        mIsFirstLoad = mRootLayout == null;
        // On a repeat call the root is still bound, so it is detached by clearing its old parent's
        // children before it is returned and attached again.
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }

        return mRootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The four lists are loaded lazily on the first opening of their dialog and then reused;
     * school type and property get a leading "all" entry.
     */
    List<Dictionary> mSchoolTypeList = new ArrayList<Dictionary>();

    List<Dictionary> mProvinceList = new ArrayList<Dictionary>();

    List<Dictionary> mPropertyList = new ArrayList<Dictionary>();

    List<Dictionary> mSpecialsList = new ArrayList<Dictionary>();

    @Click({R.id.college_query_title_back, R.id.college_query_query, R.id.college_query_province_value, R.id.college_query_school_type_value, R.id.college_query_property_value, R.id.college_query_specials_value})
    public void actionClick(View view) {
        // Each field tap first clears the highlight on all four value views, then highlights the
        // tapped one before opening its dialog.
        final TextView[] views = {mProperty, mProvince, mSchoolType, mSpecials};
        switch (view.getId()) {
            case R.id.college_query_title_back:
                backAction(mFragmentId);
                break;
            case R.id.college_query_query:
                // The typed name replaces schoolname; this fragment is popped before
                // CollegeFragment is added into the same container.
                if (mSchoolEdit.getText() != null) {
                    schoolname = mSchoolEdit.getText().toString();
                }
                backAction(mFragmentId);
                CollegeFragment.add(mFragmentId, condition, mQueryEvent, schoolname);
                break;
            case R.id.college_query_province_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mProvince);
                showProvincePop(view);
                break;
            case R.id.college_query_school_type_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mSchoolType);
                showSchoolTypePop(view);
                break;
            case R.id.college_query_property_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mProperty);
                showPropertyPop(view);
                break;
            case R.id.college_query_specials_value:
                BaseApplication.oncleanAll(views);
                BaseApplication.onselect(mSpecials);
                showSpecialsPop(view);
                break;
            default:
                break;
        }
    }

    /**
     * With no QueryEvent, province defaults to the one matching the current address, or to a fixed
     * name when none is known; specials defaults to its first entry; school type and property stay
     * null, meaning all. With an existing event, each non-null pick is copied to its view and null
     * ones leave the layout text as is.
     */
    public void initQueryView() {
        if (mQueryEvent == null) {
            mQueryEvent = new QueryEvent();
            if (!TextUtils.isEmpty(BaseApplication.mCurrentAddress.provinceName)) {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince(BaseApplication.mCurrentAddress.provinceName);
                
            } else {
                mQueryEvent.mSelectProvince = CityManager.getInstance().getLocationProvince("北京市");
            }
            // Also fills the specials cache, so the specials dialog skips the reload.
            mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University",
                    "specials");
            if (mSpecialsList != null && mSpecialsList.size() > 0) {
                mQueryEvent.mSelectSpecials = mSpecialsList.get(0);
            }
            if (mQueryEvent.mSelectProvince != null) {
                mProvince.setText(mQueryEvent.mSelectProvince.name);
            }
            if (mQueryEvent.mSelectSpecials != null) {
                mSpecials.setText(mQueryEvent.mSelectSpecials.name);
            }
        } else {
            if (mQueryEvent.mSelectSchoolType != null) {
                mSchoolType.setText(mQueryEvent.mSelectSchoolType.name);
            }
            if (mQueryEvent.mSelectProvince != null) {
                mProvince.setText(mQueryEvent.mSelectProvince.name);
            }
            if (mQueryEvent.mSelectProperty != null) {
                mProperty.setText(mQueryEvent.mSelectProperty.name);
            }
            if (mQueryEvent.mSelectSpecials != null) {
                mSpecials.setText(mQueryEvent.mSelectSpecials.name);
            }

        }


    }

    private Dialog mSchoolTypePopup;

    public void showSchoolTypePop(View v) {
        // A second tap while the dialog is open dismisses it; otherwise a new dialog and adapter
        // are built, reusing only the cached list.
        if (mSchoolTypePopup != null && mSchoolTypePopup.isShowing()) {
            mSchoolTypePopup.dismiss();
        } else {
            mSchoolTypePopup = initPopupWindowView("school");
            mSchoolTypePopup.show();
        }
    }

    private Dialog mProvincePopup;

    public void showProvincePop(View v) {
        if (mProvincePopup != null && mProvincePopup.isShowing()) {
            mProvincePopup.dismiss();
        } else {
            mProvincePopup = initPopupWindowView("province");
            mProvincePopup.show();
        }
    }

    private Dialog mPropertyPopup;

    public void showPropertyPop(View v) {
        if (mPropertyPopup != null && mPropertyPopup.isShowing()) {
            mPropertyPopup.dismiss();
        } else {
            mPropertyPopup = initPopupWindowView("property");
            mPropertyPopup.show();
        }
    }

    private Dialog mSpecialsPopup;

    public void showSpecialsPop(View v) {
        if (mSpecialsPopup != null && mSpecialsPopup.isShowing()) {

            mSpecialsPopup.dismiss();
        } else {
            mSpecialsPopup = initPopupWindowView("specials");
            mSpecialsPopup.show();
        }
    }

    /**
     * type must be "school", "province", "property" or "specials". Any other value gives an empty
     * list with no item callback. height is set only for "school" or when the cap below applies,
     * and stays 0 otherwise.
     */
    public Dialog initPopupWindowView(String type) {

        // Example for a 1920 px screen: "school" starts at 960; if dip2px(35) returns 105, 13
        // entries give 1365 ≥ 1280, so the cap below sets 1280.
        int height = 0;

        View popupLayout = mInflater.inflate(R.layout.dictionary_popup, null, false);
        ListView listView = (ListView) popupLayout.findViewById(R.id.dictionary_popup_list);
        listviewHeight = (BaseApplication.mScreenHeight * 2) / 3;
        DictionaryAdapter adapter = new DictionaryAdapter();
        listView.setAdapter(adapter);
        listView.getLayoutParams();
        // Synthetic "all" entry with id 0; the item callbacks detect it by comparing its name with
        // mAllStr.
        Dictionary all = new Dictionary(0, mAllStr, type, mAllStr);
        if (type.equals("school")) {
            height = BaseApplication.mScreenHeight / 2;
            // The "all" entry is inserted only when the list is first loaded, so reopening the
            // dialog adds no duplicate.
            if (mSchoolTypeList == null || mSchoolTypeList.size() == 0) {
                mSchoolTypeList = DictionaryManager.getInstance().getDictionaryByType("University",
                        "type");
                mSchoolTypeList.add(0, all);
            }

            adapter.setData(mSchoolTypeList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary dictionary, int position) {
                    // Choosing "all" stores null, so buildConditionStr leaves school type out of
                    // the summary.
                    if (mAllStr.equals(dictionary.name)) {
                        mQueryEvent.mSelectSchoolType = null;
                        mSchoolType.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectSchoolType = dictionary;
                        mSchoolType.setText(mQueryEvent.mSelectSchoolType.name);
                    }
                    mSchoolTypePopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("province")) {

            // The province list gets no "all" entry, so a province pick always stores a value.
            if (mProvinceList == null || mProvinceList.size() == 0) {
                mProvinceList = CommonUtil.buildCityList(type, null);
            }

            adapter.setData(mProvinceList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary dictionary, int position) {
                    mQueryEvent.mSelectProvince = dictionary;
                    mProvince.setText(mQueryEvent.mSelectProvince.name);
                    mProvincePopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("property")) {
            if (mPropertyList == null || mPropertyList.size() == 0) {
                mPropertyList = DictionaryManager.getInstance().getDictionaryByType("University",
                        "property");
                mPropertyList.add(0, all);
            }
            adapter.setData(mPropertyList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary dictionary, int position) {
                    if (mAllStr.equals(dictionary.name)) {
                        mQueryEvent.mSelectProperty = null;
                        mProperty.setText(mAllStr);
                    } else {
                        mQueryEvent.mSelectProperty = dictionary;
                        mProperty.setText(mQueryEvent.mSelectProperty.name);
                    }
                    mPropertyPopup.dismiss();
                    buildConditionStr();
                }
            });
        } else if (type.equals("specials")) {
            // Specials also has no "all" entry; the list may already be filled by initQueryView.
            if (mSpecialsList == null || mSpecialsList.size() == 0) {
                mSpecialsList = DictionaryManager.getInstance().getDictionaryByType("University",
                        "specials");
            }
            adapter.setData(mSpecialsList);
            adapter.setActionCallBack(new DictionaryAdapter.ActionCallBack() {

                @Override
                public void onItemClick(Dictionary dictionary, int position) {
                    mQueryEvent.mSelectSpecials = dictionary;
                    mSpecials.setText(mQueryEvent.mSelectSpecials.name);
                    mSpecialsPopup.dismiss();
                    buildConditionStr();
                }
            });
        }

        // Cap the popup at two thirds of the screen when the list is long
        if (adapter.getCount() * CommonUtil.dip2px(35.0F) >= (BaseApplication.mScreenHeight * 2) / 3) {
            height = (BaseApplication.mScreenHeight * 2) / 3;
        }

        return this.buildAlertDialog(popupLayout, 0, height, Gravity.BOTTOM, R.style.look_share_show);
    }

    private void buildConditionStr() {
        // Order is province, property, school type, specials, batch, year, each with a leading
        // "/". For example, province A and specials B give "/A/B", which substring(1) turns into
        // "A/B".
        StringBuffer stringBuffer = new StringBuffer();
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
            // When nothing is selected, only the header is hidden; condition is not reset.
            mConditionsLayout.setVisibility(View.GONE);
        } else {
            condition = stringBuffer.substring(1);
            mConditions.setText(condition);
            mConditionsLayout.setVisibility(View.VISIBLE);
        }
    }


    @AfterViews
    public void initView() {
        // On first load only: the root gets a null click listener, which still marks it clickable
        // so taps do not reach views beneath. initQueryView runs before buildConditionStr so the
        // summary shows the defaults.
        if (mIsFirstLoad) {
            mRootLayout.setOnClickListener(null);
            initQueryView();
            mSchoolEdit.setText(schoolname);
            buildConditionStr();
        }
    }


    public void onEventMainThread(Object object) {
        // Bounds must be set explicitly because setCompoundDrawables draws nothing for a drawable
        // without bounds.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_xiala_01);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSchoolType.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onDestroy() {
        // Without this the EventBus would keep a reference to the destroyed fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
