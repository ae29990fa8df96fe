/*
 * Feeds a ListView with school names from a List<School> and reports row taps through an optional
 * ActionCallBack. setData swaps in the list and notifies unless told not to. getView reuses rows
 * through a ViewHolder tag, and setConvertView fills a row and gives it a click listener bound to
 * that row's position and school.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.School;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {
    
    private List<School> mItems;
    LayoutInflater mInflater;
    ActionCallBack mActionCallBack;
    
    public SchoolListAdapter() {
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<School> items) {
        setData(items,true);
    }
    
    /**
     * With isRefresh false the list is swapped without notifying. The caller must notify before the
     * ListView next reads it.
     */
    public void setData(List<School> items,boolean isRefresh){
        this.mItems = items;
        if(isRefresh)
            notifyDataSetChanged();
    }
    public List<School> getData(){
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData calls.
        return position;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, which the lint suppression above covers; the holder is
            // stored as the tag so recycled rows skip findViewById.
            convertView = mInflater.inflate(R.layout.schoollist_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.school_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(viewHolder != null){
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }
    
    /**
     * A new listener is set on every bind, so a recycled row always reports the school it shows
     * now, not the one it was created for. With no callback set, taps do nothing.
     */
    public void setConvertView(ViewHolder viewHolder,final int position, View convertView){
        final School school = (School)getItem(position);
        viewHolder.title.setText(school.schName);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionCallBack!=null){
                    mActionCallBack.onItemClick(position, school);
                }
            }
        });

    }
    
    static class ViewHolder{
        TextView title;
    }
    
    public void setActionCallBack(ActionCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    public interface ActionCallBack {
        void onAvatorClick(long messageId);
        void onItemClick(int position,School school);

    }
    
}
