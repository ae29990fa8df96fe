/*
 * Binds a list of College objects to list rows. getView inflates a row only when no recycled view
 * is given and keeps the row's child views in a ViewHolder on its tag. setConvertView then fills
 * the texts, rebuilds the specials tags and attaches the click handler. fillSpecials lays tags out
 * in a RelativeLayout by running width, starting a new row once the next tag would pass the screen
 * width less mMarginRight, and clicks go to the callback set by setAdatperCallBack.
 */
package com.minobex.jiazhanghui.info;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.custom.CustomTextView;
import com.minobex.jiazhanghui.mode.College;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.List;

public class CollegeAdapter  extends BaseAdapter{
    private List<College> mItems;
	/**
	 * These sizes are converted from dp to pixels once, when the adapter is built, and are shared
	 * by every row's tag layout.
	 */
	int lineHeight = CommonUtil.dip2px(1);//线的高度
	String allCountryStr = BaseApplication.getResString(R.string.college_item_all_country);
	int mAttrItemMargin = CommonUtil.dip2px(10);
	int mMarginRight = CommonUtil.dip2px(60);
	int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
	int mAttrPaddingTop = CommonUtil.dip2px(2);
	int mAttrPaddingLeft = CommonUtil.dip2px(5);
	int mAttrMinWidth = CommonUtil.dip2px(50);
	int mSelectColorIndex = 0 ;
	LayoutInflater mInflater;
	public CollegeAdapter()
	{
		this.mInflater = LayoutInflater.from(BaseApplication.mContext);
	}
	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the list shows empty until setData is called.
		return mItems == null?0:mItems.size();
	}

	public void setData(List<College> items)
	{
		setData(items,true);
	}
	
	/**
	 * The list is held by reference and not copied, so the caller's later edits show only after a
	 * refresh. Passing isRefresh as false leaves notifyDataSetChanged to the caller.
	 */
	public void setData(final List<College> items , boolean isRefresh)
	{
		mItems = items;
		if(isRefresh)
			this.notifyDataSetChanged();
	}
	
	public List<College> getData()
	{
		return mItems;
	}

	@Override
	public Object getItem(int position)
	{
		return mItems == null?null:mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder ; 
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.college_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.college_item_title);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.college_item_rank);
			viewHolder.subRank = (TextView) convertView.findViewById(R.id.college_item_sub_rank);
			viewHolder.category = (RelativeLayout) convertView.findViewById(R.id.college_item_category_layout);
			viewHolder.district = (TextView) convertView.findViewById(R.id.college_item_district);
			viewHolder.sp =  convertView.findViewById(R.id.college_item_sp);
			
			// Keeping the holder in the tag lets a recycled convertView skip the findViewById
			// lookups on later binds.
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(viewHolder!=null)
		setConvertView(viewHolder , position , convertView);
		return convertView; 
	}
	
	public void setConvertView(ViewHolder viewHolder , final int position , View view)
	{
		final College college = (College)getItem(position);
		viewHolder.title.setText(college.schName);
		// The texts are built by concatenation and need college.type, province and property to be
		// non-null, otherwise binding throws a NullPointerException.
		viewHolder.subRank.setText(college.type.text+college.rankCollegetype);
		viewHolder.rank.setText(allCountryStr+college.rankCountry);
		viewHolder.district.setText(college.province.getText()+"/"+college.property.text);
		if(!TextUtils.isEmpty(college.specials))
		{
			// One comma-separated string, for example "a,b,c", becomes three tags.
			fillSpecials(viewHolder.category,college.specials.split(","));
		}else
		{//复用的条目清除上一项的特色专业
			viewHolder.category.removeAllViews();
		}
		
		// Each bind replaces the old listener with a new one, so a recycled row reports the
		// college and position it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks do nothing until setAdatperCallBack supplies a callback.
				if(mActionCallBack!=null)
				{
					mActionCallBack.onItemClick(college,position);
				}
			}
		});
	}
	
	/***
	 * 添加特色专业标签，一行放不下时换到下一行
	 * @param layout 
	 * @param names
	 */
	public void fillSpecials(RelativeLayout layout , String[] names)
	{
		// Clearing first matters because rows are recycled; without it, tags from the previous
		// binding would stay in the layout.
		layout.removeAllViews();
		int len = names.length;
		int preId = 0;
		// This is the running row width in pixels. With a 20px margin and a 600px limit, 100px
		// tags give 140 after the first tag, then 260, 380 and 500. The fifth tag would make 620 >
		// 600, so it wraps below the first tag and the count restarts at 120.
		int haveAddWidth = mAttrItemMargin;//已经添加的宽度
		int lastRowId = 0;
		for(int i=0;i<len;i++)
		{
			CustomTextView view = buildAttrTextView(names[i],i);
			view.setBackgroundResource(R.drawable.gray_border_box);
			view.setTextColor(grayTextColor);
			int viewWidth = view.getViewWidth();
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if( i == 0 )
			{
				haveAddWidth =  mAttrItemMargin + viewWidth + haveAddWidth;
				// lastRowId holds the first tag of the current row; a wrapping tag is placed BELOW
				// it and becomes the new row start.
				lastRowId = view.getId();
				lps.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
			}else 
			{//在同一行中，屏幕不够的情况
				if( haveAddWidth+viewWidth+mAttrItemMargin> BaseApplication.mScreenWidth - mMarginRight)
				{
					lps.addRule(RelativeLayout.BELOW, lastRowId);
					lps.setMargins(mAttrItemMargin, mAttrItemMargin, mAttrItemMargin, 0);
					lastRowId = view.getId();
					haveAddWidth = viewWidth+mAttrItemMargin;
				}else
				{//在同一行中，屏幕够的情况
					haveAddWidth =  mAttrItemMargin +viewWidth+ haveAddWidth;
					lps.addRule(RelativeLayout.RIGHT_OF, (preId));
					// i*10 is the previous tag's id, because buildAttrTextView gives index i the
					// id (i+1)*10. For example, the tag at index 2 (id 30) aligns its bottom to id
					// 20.
					lps.addRule(RelativeLayout.ALIGN_BOTTOM, (i*10));
					lps.setMargins(0, 0, mAttrItemMargin, 0);
				}
			}
			layout.addView(view,lps);
			preId = view.getId();
		}
	}
	
	/**
	 * Ids start at 10 and step by 10 per index, and fillSpecials relies on this. The width is the
	 * measured text width, raised to at least mAttrMinWidth.
	 */
	public CustomTextView buildAttrTextView(String str,int i)
	{
		CustomTextView view = new CustomTextView(BaseApplication.mContext);
		view.setCustomText(str, mAttrPaddingLeft * 2);//加上左右内边距
		view.setTextSize(14);
		view.setPadding(mAttrPaddingLeft, mAttrPaddingTop, mAttrPaddingLeft, mAttrPaddingTop);
		view.setId((i+1)*10);
		view.setGravity(Gravity.CENTER);
		int viewWidth = view.getViewWidth();
		viewWidth = Math.max(mAttrMinWidth, viewWidth);//设置最小长度
		view.setWidth(viewWidth);
		return view;
	}
	
	
	 public interface AdapterCallBack
     {
         void onItemClick(College college , int position);
     }
	 
	 AdapterCallBack mActionCallBack;
	 public void setAdatperCallBack(AdapterCallBack actionCallBack)
	 {
	     this.mActionCallBack =  actionCallBack;
	 }
	  
	 static class ViewHolder
	{
		TextView title ;
		TextView rank ;
		TextView subRank ;
		TextView district ;
		public View sp ;
		RelativeLayout category ;
	}
}
