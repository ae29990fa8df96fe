/*
 * Shows the outcome of a payment for one Order and offers the next step. add packs the order and
 * the container id into arguments, initArgs reads them back into mFragmentId and mOrder, and
 * initView fills the views from mOrder only on the first view build. A paid order gets success
 * styling and a button leading to the order detail. Any other status gets failure styling and a
 * button that reopens payment for the same order.
 */
package com.minobex.jiazhanghui.subscribe;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.BaseFragment;
import com.minobex.jiazhanghui.mode.Order;
import com.minobex.jiazhanghui.profile.OrderDetailFragment;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.pay_result)
public class PayResultFragment extends BaseFragment {
    private final static String TAG = "pay_result";

    /**
     * Requires BaseApplication.mCurrentActivity to be a BaseActivity, otherwise the cast throws
     * ClassCastException. The keys "obj" and "fragment_id" must match those read in initArgs.
     */
    public static void add(int containerViewId, Order order) {
        Bundle args = new Bundle();
        args.putSerializable("obj", order);
        args.putInt("fragment_id", containerViewId);
        Fragment fragment = Fragment.instantiate(BaseApplication.mContext, PayResultFragment_.class
                .getName(), args);
        ((BaseActivity) BaseApplication.mCurrentActivity).add(containerViewId, fragment, TAG);
    }

    private int mFragmentId;
    private Order mOrder;
    @ViewById(R.id.pay_result_layout)
    RelativeLayout mRootLayout;

    @ViewById(R.id.pay_result_title)
    TextView mTitle;

    @ViewById(R.id.pay_result_order_title)
    TextView mOrderTitle;

    @ViewById(R.id.pay_result_order_desc)
    TextView mOrderDesc;

    @ViewById(R.id.pay_result_order_no)
    TextView mOrderNo;

    @ViewById(R.id.pay_result_order_price)
    TextView mOrderPrice;

    @ViewById(R.id.pay_result_order_num)
    TextView mOrderNum;

    @ViewById(R.id.pay_result_order_stu_no)
    TextView mStuNo;

    @ViewById(R.id.pay_result_action)
    TextView mResultAction;
    boolean mIsFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mRootLayout is null only before the first inflation, so this records whether initView
        // must fill the views. Later, the kept root is detached from its old parent, because a
        // view that already has a parent cannot be added to another one, and it is returned for
        // reuse. On the first call null is returned and the @EFragment layout is inflated instead.
        mIsFirstLoad = (mRootLayout == null);
        if (mRootLayout != null) {
            ((ViewGroup) mRootLayout.getParent()).removeAllViews();
        }
        return mRootLayout;
    }

    /**
     * Loaded when the fragment object is constructed, so BaseApplication.mContext must already be
     * set by then.
     */
    Drawable successIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_succeed);

    Drawable failedIcon = BaseApplication.mContext.getResources().getDrawable(R.drawable.icon_failed);

    @SuppressWarnings("deprecation")
    @AfterViews
    public void initView() {
        if (mIsFirstLoad) {
            // Setting even a null listener marks the root clickable, so taps on its empty areas
            // stop at this layout instead of reaching views behind it.
            mRootLayout.setOnClickListener(null);
            if (mOrder != null) {
                // Only payStatus 1 counts as paid; 0 or any other value takes the failure branch.
                if (mOrder.payStatus == 1) {
                    mTitle.setText(R.string.pay_result_success);
                    mOrderTitle.setText(R.string.pay_result_success_title);
                    mOrderTitle.setTextColor(BaseApplication.getResColor(R.color.blueColor));
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its minimum size first; without bounds the icon would not show.
                    successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
                    mOrderTitle.setCompoundDrawables(successIcon, null, null, null);
                    // Keeps at most two decimals and drops trailing zeros: 12.50 prints as "12.5",
                    // 12.0 as "12".
                    DecimalFormat df = new DecimalFormat("#.##");
                    mOrderDesc.setText("支付金额：" + df.format(mOrder.price) + "元");
                    mResultAction.setBackgroundResource(R.drawable.blue_bg_corner_view);
                    mResultAction.setText(R.string.pay_result_see_detail);
                } else {
                    mTitle.setText(R.string.pay_result_fail);
                    mOrderTitle.setText(R.string.pay_result_fail_title);
                    mOrderDesc.setText(R.string.pay_result_fail_desc);
                    mOrderTitle.setTextColor(BaseApplication.getResColor(R.color.text_color_black));
                    failedIcon.setBounds(0, 0, failedIcon.getMinimumWidth(), failedIcon.getMinimumHeight());
                    mOrderTitle.setCompoundDrawables(failedIcon, null, null, null);
                    mResultAction.setBackgroundResource(R.drawable.orange_bg_corner_view);
                    mResultAction.setText(R.string.pay_result_repay);
                }
                // init data
                mOrderNo.setText("订单号：" + mOrder.orderNo);
                // Unlike the paid amount above, the total uses the plain string form of price.
                // mOrder.service must be non-null for the quantity line.
                mOrderPrice.setText("订单金额：" + mOrder.price + "元");
                mOrderNum.setText("订购数量：" + mOrder.num + mOrder.service.unit);
            }

        }
    }

    @Click({R.id.pay_result_back, R.id.pay_result_action})
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.pay_result_back:
                backAction(mFragmentId);
                break;
            case R.id.pay_result_action:
                // Assumes mOrder is set. The same payStatus test as initView chooses between
                // opening the order detail, by orId and the service's state, and paying again with
                // this order.
                if (mOrder.payStatus == 1) {
                    OrderDetailFragment.add(mFragmentId, mOrder.orId, mOrder.service.state);
                } else {
                    PayFragment.add(mFragmentId, mOrder);
                }
                break;
        }

    }

    @Override
    public void clear() {
        // do nothing
    }

    @Override
    public void initArgs(Bundle args) {
        if (args != null) {
            // Missing keys fall back to the Bundle defaults, 0 and null.
            mFragmentId = args.getInt("fragment_id");
            mOrder = (Order) args.getSerializable("obj");
        }
    }
}
