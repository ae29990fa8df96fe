/*
 * Feeds the message list view, where each row shows a message's title, content, time and an unread
 * marker. A tap on a row's "more" view is handed to the registered ActionCallBack along with the
 * row position and message. The list given to setData is held by reference, so later changes to it
 * appear after the next notifyDataSetChanged.
 */
package com.minobex.jiazhanghui.profile;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	
	private List<Message> mItems;
	LayoutInflater mInflater = LayoutInflater.from(BaseApplication.mContext);	
	ActionCallBack mActionCallBack;
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be attached before any data arrives.
		return mItems == null ? 0 : mItems.size();
	}

	public void setData(List<Message> items){
		this.setData(items, true);
	}
	
	/**
	 * Passing false stores the list without notifying the view, for callers that will trigger the
	 * refresh themselves.
	 */
	public void setData(List<Message> items, boolean isRefresh){
		mItems = items;
		if (isRefresh)		
			this.notifyDataSetChanged();
	}
	
	public List<Message> getData(){		
		return mItems;
	}
	
	@Override
	public Object getItem(int pos) {
		// This only guards against a missing list; a position past the end still throws from
		// List.get.
		return mItems == null ? null : mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			holder.hasReadIcon = (ImageView)convertView.findViewById(R.id.message_list_item_has_read_icon);
			
			holder.title = (TextView)convertView.findViewById(R.id.message_list_item_title);
			holder.content = (TextView)convertView.findViewById(R.id.message_list_item_content);
			holder.createTime = (TextView)convertView.findViewById(R.id.message_list_item_create_time);
			holder.moreAction = (TextView)convertView.findViewById(R.id.message_list_item_more);
			holder.mBottomSp = (TextView)convertView.findViewById(R.id.message_list_item_bottom_sp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null){
			setConvertView(holder, position, convertView);	
		}
				
		return convertView;
	}
	
	
	
	public void setConvertView(ViewHolder holder, final int position, View convertView){
		final Message message = (Message)getItem(position);
		holder.title.setText(message.title);
		holder.content.setText(message.content);
		// isRead == 0 means the message is still unread
		holder.hasReadIcon.setVisibility(message.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
		holder.createTime.setText(message.createTime);
		// position and message are captured on each bind, so a recycled row gets a new listener
		// and always reports the item it currently shows.
		holder.moreAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionCallBack != null){
					mActionCallBack.onItemClick(position,message);
				}	
			}
		});
		
		// Only the last row shows the bottom spacer: with 5 items, position 4 shows it and
		// positions 0 to 3 hide it. Both branches are needed because a recycled row keeps whatever
		// visibility it had before.
		if (position == getCount() - 1){
			holder.mBottomSp.setVisibility(View.VISIBLE);
		}else{
			holder.mBottomSp.setVisibility(View.GONE);
		}		
	}
  
  	public void setActionCallBack(ActionCallBack actionCallBack){
  		mActionCallBack = actionCallBack;
  	}
  	
	public interface ActionCallBack{		
		public void onItemClick(int pos,Message message);
		public void onAvatorClick(long teachId);
	}
	
	static class ViewHolder{
		ImageView hasReadIcon;
		TextView moreAction;
		TextView title;
		TextView content;
		TextView createTime;
		TextView mBottomSp;
	}
}
