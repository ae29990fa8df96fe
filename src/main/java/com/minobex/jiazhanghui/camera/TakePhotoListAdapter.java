/*
 * Feeds the photo history list: each row shows a TakePic's title, its creation time and an image
 * that HttpManager loads from its URL. The adapter keeps a reference to the list it is given, not
 * a copy. A caller that changes that list and calls setData again therefore sees the rows update.
 * Row clicks go to the optional AdapterCallBack with the item and its position.
 */
package com.minobex.jiazhanghui.camera;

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
import com.minobex.jiazhanghui.mode.TakePic;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class TakePhotoListAdapter extends BaseAdapter{
	
	int blueTextColor =  BaseApplication.getResColor(R.color.blueTextColor);
	int lineHeight=CommonUtil.dip2px(1);
	int grayTextColor= BaseApplication.getResColor(R.color.text_color_gray);
	private List<TakePic> mItems;
	LayoutInflater mInflater;
	/**
	 * May stay null, and clicks are then ignored.
	 */
	AdapterCallBack mActionCallBack;
	public interface AdapterCallBack{
		public void onAvatorClick(TakePic takePic ,int position);
	}
	public void setAdatperCallBack(AdapterCallBack actionCallBack){
		mActionCallBack=actionCallBack;
	}

	public TakePhotoListAdapter(){
		mInflater=LayoutInflater.from(BaseApplication.mContext);
	}

	@Override
	public int getCount() {
		// Zero while no data has been set, so the list view is empty before the first load.
		return (mItems==null ? 0 : mItems.size());
	}
	
	
	public void setData(List<TakePic> items){
		setData(items, true);
	}
	
	/**
	 * With isRefresh false the list is only stored, and the caller must call notifyDataSetChanged
	 * itself. The one-argument form always refreshes.
	 */
	public void setData(List<TakePic> items, boolean isRefresh){
		mItems=items;
		if(isRefresh){
			notifyDataSetChanged();
		}
	}
	
	public List<TakePic> getData(){
		return mItems;
	}
	
	@Override
	public Object getItem(int position) {
		return mItems==null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay tied to an item when the data changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Rows are recycled: a new row is inflated only when none is offered, and its child views
		// are looked up once and kept in the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.camera_photolist_item, null);
			viewHolder.pic =(ImageView) convertView.findViewById(R.id.camera_photolistitem_pic_pic);
			viewHolder.title=(TextView) convertView.findViewById(R.id.camera_photolistitem_pic_title);
			viewHolder.time =(TextView) convertView.findViewById(R.id.camera_photolistitem_pic_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(viewHolder!=null){
			setConvertView(viewHolder, position, convertView);
		}
		
		return convertView;
	}

	public void setConvertView(ViewHolder viewHolder, final int position, View view){
		final TakePic takePic = (TakePic) getItem(position);
		viewHolder.title.setText(takePic.title);
		viewHolder.time.setText("时间："+takePic.createTime);
		HttpManager.getInstance().loadCommonImage(viewHolder.pic,takePic.imgUrl);
		
		// The listener is replaced on every bind, so a recycled row reports the item and position
		// it now shows, not the ones it was first built for.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(null!=mActionCallBack){
					mActionCallBack.onAvatorClick(takePic,position);
				}
			}
		});
	}

	static class ViewHolder{
		ImageView pic;
		TextView title;
		TextView summary;
		TextView time;
	}

}
