/*
 * Shows the pictures already uploaded for one record, picked by the sp_id argument, and reflects
 * the review state the server reports for it. add() packs the container id and sp_id into
 * arguments, which initArgs reads back. initView attaches the grid and, 300 ms later, getuploadpic
 * requests the record's details through HttpManager. A successful reply replaces imgUrlStrings and
 * imgkeys, which GridAdapter reads directly, and its status value picks which state views appear.
 * The re-upload action hands those same URL and key lists, plus mspId, to TakePhotoDetailActivity.
 */
package com.minobex.jiazhanghui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.loopj.android.http.ResponseHandlerInterface;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.base.CONSTANT;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.mode.response.UploadPicDetailResponse;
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

/**
 * 已上传图片查看界面
 */
@EFragment(R.layout.camera_upload_state)
public class TakePhotoPassOrNotFragment extends BaseFragment {
    private GridAdapter adapter;
    ArrayList<Bitmap> imglist;
    @ViewById(R.id.order_list_progress)
    RelativeLayout mProgressLayout;
    @ViewById(R.id.upload_gridview)
    GridView noScrollgridview;
    static final String TAG = "takephotopassornotfragment";
    @ViewById(R.id.relative_root)
    RelativeLayout mRootLayout;
    @ViewById(R.id.line_wait)
    LinearLayout line_wait;
    @ViewById(R.id.camera_state_txt)
    TextView statetext;
    @ViewById(R.id.repic_action)
    TextView repic_action;
    @ViewById(R.id.order_list_empty_layout)
    RelativeLayout mEmptyLayout;
    LayoutInflater mInflater;
    @ViewById(R.id.retavie_fail)
    RelativeLayout relative_fail;
    CONSTANT.LoadType mLoadType;
    Handler mHandler;
    String tipsString;
    @ViewById(R.id.camera_state_pic)
    ImageView stateImageView;
    List<String> imgUrlStrings = new ArrayList<>();
    List<String> imgkeys = new ArrayList<>();
    @ViewById(R.id.camera_state_tips)
    TextView failresult;
    int status;
    int mspId;
    boolean mIsFirstLoad = true;
    ImageItem takePhoto;


    /**
     * The Bundle keys "fragment_id" and "sp_id" must match those read in initArgs. The fragment is
     * built from the generated TakePhotoPassOrNotFragment_ class and added to the activity
     * BaseApplication holds as current, which must therefore be a BaseActivity or the cast fails.
     */
    public static void add(int containerViewId, int spId) {
        Bundle args = new Bundle();
        args.putInt("fragment_id", containerViewId);
        args.putInt("sp_id", spId);

        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, TakePhotoPassOrNotFragment_.class.getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TakePhotoPassOrNotFragment.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before any view work because initView posts the delayed load on this handler.
        mHandler = new Handler();
        // Registration is paired with the unregister in onDestroy; onEventMainThread below is the
        // subscriber method EventBus finds on this class.
        EventBus.getDefault().register(this);
        adapter = new GridAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initView() {
        // Setting even a null listener makes the root clickable, so taps on its empty area stop at
        // this layer instead of reaching views underneath.
        mRootLayout.setOnClickListener(null);

        // The adapter reads the outer imgUrlStrings field on every call, so nothing needs copying
        // into it when the list is later replaced.
        adapter = new GridAdapter(getActivity());
        imglist = new ArrayList<>();
        noScrollgridview.setAdapter(adapter);
        // The detail request starts on the handler's thread 300 ms after views are bound, not
        // immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getuploadpic();
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("--mBaseLayout==" + mRootLayout);
        // A root that is already bound means the view was built before; it is detached from its
        // old parent so it can be returned again, since a view can have only one parent.
        mIsFirstLoad = mRootLayout == null;
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    private void getuploadpic() {
        // mIsLoading is cleared again in afterLoading, which both onSuccess and onFailure call.
        mIsLoading = true;
        ResponseHandlerInterface response = new BaseListJsonHandler<UploadPicDetailResponse>() {
            @Override
            public void onStart() {
                // The progress layout appears only when the load type is load_first.
                if (mLoadType == CONSTANT.LoadType.load_first) {
                    showProgressBar(mProgressLayout);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  UploadPicDetailResponse response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                if (CommonUtil.responseSuccess(response)) {

                    if (response.getData() != null) {
                        tipsString = response.getData().tip;
                        // The fields now point at the response's own lists; both the grid and the
                        // re-upload action use them from here on.
                        imgUrlStrings = response.getData().imgUrls;
                        imgkeys = response.getData().imgKeys;
                        LogUtil.d("imgkeys", imgkeys);
                        status = response.getData().status.key;
                        // Setting the adapter again makes the grid rebuild with the size of the
                        // new URL list.
                        noScrollgridview.setAdapter(adapter);

                        // Each known status changes different views: 0 only sets the state text; 1
                        // also hides the waiting row; 2 hides that row, shows the failure block
                        // and the re-upload action, and puts the tip into the failure text. Any
                        // other value leaves the views as they were.
                        if (status == 0) {
                            statetext.setText(tipsString);
                        } else if (status == 1) {
                            line_wait.setVisibility(View.GONE);
                            statetext.setText(tipsString);
                        } else if (status == 2) {
                            line_wait.setVisibility(View.GONE);
                            relative_fail.setVisibility(View.VISIBLE);
                            repic_action.setVisibility(View.VISIBLE);
                            failresult.setText(tipsString);
                        }

                    }
                } else {
                    // Even an unsuccessful response falls through to afterLoading, so the progress
                    // layout is always hidden.
                    BaseApplication.showToast(response.getErrMsg());
                }
                afterLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  UploadPicDetailResponse errorResponse) {
                // Progress is hidden before the base handler deals with the failure.
                afterLoading();
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            protected UploadPicDetailResponse parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                // Both success and failure bodies are parsed into the same response type with the
                // inherited Gson instance.
                return mGson.fromJson(rawJsonData, UploadPicDetailResponse.class);
            }
        };
        // The request is keyed by the current user number, the fixed value 1 and the record id
        // from the arguments.
        HttpManager.getInstance().UploadPicDetail(BaseApplication.mUserNo, 1, mspId, response);
    }

    public void afterLoading() {
        mIsLoading = false;
        hideProgressBar(mProgressLayout);
    }

    @Click({R.id.camera_upload_back, R.id.repic_action})
    public void action(View view) {
        switch (view.getId()) {
            case R.id.camera_upload_back:
                // The list is null when the response carried no imgUrls, hence the check before
                // clearing.
                if (imgUrlStrings != null) {
                    imgUrlStrings.clear();
                }
                backAction(mFragmentId);
                break;
            case R.id.repic_action:
                //再传图片
                if (Bimp.tempSelectBitmap.size() > 0) {
                    Bimp.tempSelectBitmap.clear();
                }
                // The casts require ArrayList instances; the initial fields are, and lists taken
                // from a response must be too.
                TakePhotoDetailActivity.show((ArrayList<String>) imgUrlStrings, (ArrayList<String>) imgkeys, mspId);
                break;

            default:
                break;
        }
    }

    /**
     * One ImageView per URL in the outer imgUrlStrings, so its size and order follow the last
     * response.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * -1 stands for no selection; it is only stored and returned here, never used by getView.
         */
        private int selectedPosition = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        public int getCount() {
            // A null list gives an empty grid, for example when the response had no imgUrls.
            return imgUrlStrings == null ? 0 : imgUrlStrings.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a fresh full-width view 80 dp high,
            // stretched to fit, and starts its own image load.
            ImageView mImageView = new ImageView(getActivity());
            mImageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, CommonUtil.dip2px(80)));
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            HttpManager.getInstance().loadCommonImage(mImageView, imgUrlStrings.get(position));
            return mImageView;
        }
    }


    /**
     * Holds the list reference it is given, without copying it.
     */
    public class UploadEvent {
        private List<String> mMsg;

        public UploadEvent(List<String> imgUrlStrings) {
            mMsg = imgUrlStrings;
        }

        public List<String> getMsg() {
            return mMsg;
        }
    }

    /**
     * Empty handler; it exists so the EventBus registration in onCreate finds a subscriber method.
     */
    public void onEventMainThread(Object object) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The shared list is emptied before the fragment goes away.
        if (imgUrlStrings != null) {
            imgUrlStrings.clear();
        }
        super.onDestroy();
    }

    @Override
    public void initArgs(Bundle args) {
        // Keys match those written by add; missing keys give 0.
        mFragmentId = args.getInt("fragment_id");
        mspId = args.getInt("sp_id");
    }

}
