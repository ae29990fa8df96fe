/*
 * Binds a list of Subscribe items to rows of an adapter view, reusing each row's child views
 * through a ViewHolder stored as the row's tag. setData swaps in the caller's list, getView
 * inflates or recycles a row, and setConvertView fills it from the item's state and wires its
 * clicks. Clicks go to the single AdapterCallBack set through setAdatperCallBack. Picture and row
 * taps reach onAvatorClick. Action-button taps reach onActionClick only for a logged-in user.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.login.LoginActivity;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {
    private List<Subscribe> mItems;
    LayoutInflater mInflater;
    AdapterCallBack mActionCallBack;
    /**
     * Resolved once when the adapter is constructed, so BaseApplication must be ready before then.
     */
    int blueTextColor = BaseApplication.getResColor(R.color.blueTextColor);
    int lineHeight = CommonUtil.dip2px(1);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);

    public SubscribeAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<Subscribe> items) {
        setData(items, true);
    }

    /**
     * The caller's list is kept as the same object. With isRefresh false the views are not told to
     * redraw, so the caller must call notifyDataSetChanged later or the widget may keep a stale
     * count.
     */
    public void setData(List<Subscribe> items, boolean isRefresh) {
        mItems = items;
        if (isRefresh) {
            this.notifyDataSetChanged();
        }
    }

    public List<Subscribe> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; otherwise position must be inside the list or get
        // throws IndexOutOfBoundsException.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    static class ViewHolder {
        ImageView pic;
        TextView title;
        TextView summary;
        TextView price;
        TextView action;
        TextView unit;
        public View sp;
        ImageView icon;
        ImageView hasOrder;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means there is no row to recycle. One is inflated with no parent,
        // which is why the lint suppression is there, and its child views are cached in a
        // ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.subscribe_item, null);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.subscribe_item_pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.subscribe_item_title);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.subscribe_item_summary);
            viewHolder.price = (TextView) convertView.findViewById(R.id.subscribe_item_price);
            viewHolder.action = (TextView) convertView.findViewById(R.id.subscribe_item_action);
            viewHolder.sp = convertView.findViewById(R.id.subscribe_item_sp);
            viewHolder.unit = (TextView) convertView.findViewById(R.id.subscribe_item_unit);
            viewHolder.hasOrder = (ImageView) convertView.findViewById(R.id.has_buy_imag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    public void setConvertView(final ViewHolder viewHolder, final int position, final View view) {
        // getItem returns null when no list is set, so this expects a set list. Widgets are
        // refilled from the item because a recycled row still holds the previous item's values.
        final Subscribe subscribe = (Subscribe) getItem(position);
        viewHolder.title.setText(subscribe.name);
        viewHolder.price.setText(subscribe.price + "");
        viewHolder.summary.setText(subscribe.summary);
        // State 3 shows the price as free in black and hides the unit. Other states show the price
        // in blue next to "元/" and the unit; for example, price 30 and unit "月" give "30" and
        // "元/月".
        if (subscribe.state == 3) {
            viewHolder.price.setText("免费");
            viewHolder.price.setTextColor(BaseApplication.getResColor(R.color.blackColor));
            viewHolder.unit.setVisibility(View.GONE);
        } else {
            viewHolder.price.setTextColor(blueTextColor);
            viewHolder.unit.setVisibility(View.VISIBLE);
            viewHolder.unit.setText("元/" + subscribe.unit);
        }
        // Hidden first because a recycled row may still show the badge; only states 1 and 3 turn
        // it back on.
        viewHolder.hasOrder.setVisibility(View.GONE);
        // State 1 or 3 labels the action as viewing, 0 as ordering and 2 as renewing; only 0 and 2
        // also set the blue text and border styling.
        if (subscribe.state == 1 || subscribe.state == 3) {
            viewHolder.action.setText("查看");
            viewHolder.hasOrder.setVisibility(View.VISIBLE);
        } else if (subscribe.state == 0) {
            viewHolder.action.setText("订购");
            viewHolder.action.setTextColor(blueTextColor);
            viewHolder.action.setBackgroundResource(R.drawable.blue_border_corner);
        } else if (subscribe.state == 2) {
            viewHolder.action.setText("续订");
            viewHolder.action.setTextColor(blueTextColor);
            viewHolder.action.setBackgroundResource(R.drawable.blue_border_corner);
        }
        HttpManager.getInstance().loadCommonImage(viewHolder.pic, subscribe.img);
        // Listeners are replaced on every bind so each one captures this row's current item and
        // position, not those of an earlier item that used the same view.
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onAvatorClick(subscribe, position);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallBack != null) {
                    mActionCallBack.onAvatorClick(subscribe, position);
                }
            }
        });
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the callback is skipped and the login screen is shown instead.
                if (BaseApplication.checkLogin()) {
                    if (mActionCallBack != null) {
                        mActionCallBack.onActionClick(subscribe, position);
                    }
                } else {
                    LoginActivity.show();

                }
            }
        });
    }

    public void setAdatperCallBack(AdapterCallBack callback) {
        mActionCallBack = callback;
    }

    /**
     * onAvatorClick receives picture and row taps; onActionClick receives action-button taps from
     * logged-in users.
     */
    public interface AdapterCallBack {
        void onAvatorClick(Subscribe subscribe, int position);

        void onActionClick(Subscribe subscribe, int position);
    }

}
