/*
 * Binds a list of KnowledgeSubject entries to rows that show the subject name above a separator
 * view, and reuses rows through a ViewHolder kept in each row's tag. The list is held by reference
 * and replaced through setData, and it may be null, in which case the adapter reports no rows.
 * Clicking a row recolors its name with the select color and passes the whole list and the row
 * position to the registered ActionCallBack. Without a callback, clicks do nothing.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.KnowledgeSubject;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

@SuppressLint("RtlHardcoded")
public class QuerySubjectListAdapter extends BaseAdapter
{
    LayoutInflater mInflater;
    int count = 0;
    private List<KnowledgeSubject> mItems;
    ActionCallBack mActionCallBack;
    /**
     * Separator thickness for every row except the last: 1dp converted to pixels once, when the
     * adapter is built.
     */
    int spHeight = CommonUtil.dip2px(1);
    int mSelectColor = BaseApplication.getResColor(R.color.blueColor);
    int mUnselectColor = BaseApplication.getResColor(R.color.black_txt);

    public QuerySubjectListAdapter(List<KnowledgeSubject> item)
    {
        this.mItems = item;
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<KnowledgeSubject> items)
    {
        setData(items, true);
    }

    /**
     * With isRefresh false the list is swapped without notifying, so the caller must call
     * notifyDataSetChanged itself before the list next lays out, or row counts and contents can
     * disagree.
     */
    public void setData(List<KnowledgeSubject> items, boolean isRefresh)
    {
        this.mItems = items;
        if (isRefresh)
        {
            notifyDataSetChanged();
        }
    }

    public List<KnowledgeSubject> getData()
    {
        return mItems;
    }

    public Object getItem(int position)
    {
        // A null list gives null, but a position outside a non-null list is passed straight to
        // List.get.
        return mItems == null ? null : mItems.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered; the holder caches both child
        // lookups so recycled rows skip findViewById.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.new_dictionary_item,
                    null);

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.dictionary_item_name);
            viewHolder.sp = convertView.findViewById(R.id.dictionary_item_sp);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder != null)
        {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(final ViewHolder viewHolder, final int position,
            View view)
    {
        viewHolder.name.setText(mItems.get(position).getSubjectname());
        // The last row gets a 1-pixel separator instead of spHeight; with 5 items, position 4 gets
        // height 1 and positions 0 to 3 get spHeight.
        if (position == mItems.size()-1)
        {
            viewHolder.sp.getLayoutParams().height = 1;
        } else
        {
            viewHolder.sp.getLayoutParams().height = spHeight;
        }
        // A new listener is attached on every bind and replaces the one from the row's earlier
        // position, so the captured position and holder match the data now shown.
        view.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("ResourceAsColor")
			@Override
            public void onClick(View v)
            {
                if (mActionCallBack != null)
                {
                	viewHolder.name.setTextColor(mSelectColor);
                	mActionCallBack.onItemClick(mItems, position);
                }
            }
        });

    }

    public void setActionCallBack(ActionCallBack actionCallBack)
    {
        this.mActionCallBack = actionCallBack;
    }

    public interface ActionCallBack
    {
        public void onItemClick(List<KnowledgeSubject> data, int position);
    }

    static class ViewHolder
    {
        TextView name;
        View sp;

    }
}
