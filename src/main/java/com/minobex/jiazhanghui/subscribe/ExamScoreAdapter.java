/*
 * List adapter for exam scores: each row holds the exam's title and a score table built in code.
 * The table starts with a header row for subject, subjective, objective and total, then adds one
 * row per ExamScoreItem, with four cells of equal weight in each row. The first item in the list
 * is highlighted: its title is blue and prefixed with the new-exam text, and its header row is
 * blue with white text. Other items have a gray title and a dark gray header. Colors and pixel
 * sizes are read from BaseApplication resources once, when the adapter is built.
 */
package com.minobex.jiazhanghui.subscribe;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.mode.DicMap;
import com.minobex.jiazhanghui.mode.ExamScore;
import com.minobex.jiazhanghui.mode.ExamScoreItem;
import com.minobex.jiazhanghui.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ExamScoreAdapter extends BaseAdapter{
    /**
     * Null until setData is called; getCount then returns 0 and getItem returns null.
     */
    private List<ExamScore> mItems;

    /**
     * Pixel sizes are converted from dp once per adapter, not for each row.
     */
    int lineHeight = CommonUtil.dip2px(1);
    int grayTextColor = BaseApplication.getResColor(R.color.text_color_gray);
    String newExamTitleStr = BaseApplication.getResString(R.string.new_exam_title);

    int margin = CommonUtil.dip2px(1);
    int bgBlueColor = BaseApplication.getResColor(R.color.blueColor);
    int bgDarkGrayColor = BaseApplication.getResColor(R.color.title_sp_line);
    int bgGrayColor = BaseApplication.getResColor(R.color.common_bg);
    int grayColor = BaseApplication.getResColor(R.color.text_color_gray);
    int blackColor = BaseApplication.getResColor(R.color.text_color_black);
    int whiteColor = BaseApplication.getResColor(R.color.whiteColor);
    /**
     * Height in pixels of the header row (index 0); data rows use rowHeight.
     */
    int headerHeight = CommonUtil.dip2px(25);
    int rowHeight = CommonUtil.dip2px(40);
    int namePadding = CommonUtil.dip2px(10);
    int timePadding = CommonUtil.dip2px(10);

    LayoutInflater mInflater;

    AdapterCallBack mActionCallBack;

    public ExamScoreAdapter() {
        // Inflates from the application context held in BaseApplication.
        mInflater = LayoutInflater.from(BaseApplication.mContext);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void setData(List<ExamScore> items) {
        setData(items, true);
    }

    /**
     * Keeps the list reference as given; with needRefresh false the caller must call
     * notifyDataSetChanged itself before the list shows the change.
     */
    public void setData(List<ExamScore> items, boolean needRefresh) {
        mItems = items;
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }

    public List<ExamScore> getData() {
        return mItems;
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException; null is returned only when
        // no data is set.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // New rows are inflated once and keep their holder in the view tag; recycled rows fetch it
        // back from the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.exam_score_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.exam_score_item_title);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.exam_score_item_subList);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (null != viewHolder) {
            setConvertView(viewHolder, position, convertView);
        }
        return convertView;
    }

    public void setConvertView(ViewHolder viewHolder, final int position, View convertView) {
        final ExamScore exam = (ExamScore) getItem(position);
        // For position 0 and an exam named "Midterm", the title becomes newExamTitleStr +
        // "(Midterm)".
        if (position == 0) {
            // The color is set in both branches because a recycled row may carry the blue color
            // from position 0.
            viewHolder.title.setTextColor(BaseApplication.getResColor(R.color.blueColor));
            StringBuffer name = new StringBuffer();
            name.append(newExamTitleStr).append("(").append(exam.name).append(")");
            viewHolder.title.setText(name.toString());
        } else {
            viewHolder.title.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
            viewHolder.title.setText(exam.name);
        }
        buildLinearLayout(viewHolder.linearLayout, exam.detail,position);
    }

    public void buildLinearLayout(LinearLayout layout, List<ExamScoreItem> items,int position) {
        // Recycled rows still hold the previous item's table, so it is cleared first; a null
        // detail list leaves the table empty, with no header row.
        layout.removeAllViews();
        if (null == items) {
            return;
        }

        List<ExamScoreItem> totalItems = new ArrayList<ExamScoreItem>();
        totalItems.clear();
        // header row
        ExamScoreItem item = new ExamScoreItem();
        item.subject = new DicMap(-1, "学科");
        item.zgScore = "主观题";
        item.kgScore = "客观题";
        item.kmScore = "总分";
        totalItems.add(item);
        totalItems.addAll(items);
        // A detail list of three subjects gives size 4: a header row at index 0 and data rows at
        // indexes 1 to 3.
        int size = totalItems.size();
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            layout.addView(buildRow(totalItems.get(i), position, i), lp);
        }
    }

    public LinearLayout buildRow(ExamScoreItem item,int position,int index) {
        LinearLayout tr = new LinearLayout(BaseApplication.mContext);
        int row_height = 0;
        int textColor = 0;
        // The header row's colors depend on the list position; data rows always get a gray
        // background and gray text.
        if (index == 0) {
            if (position == 0) {
                tr.setBackgroundColor(bgBlueColor);
                textColor = whiteColor;
            } else {
                tr.setBackgroundColor(bgDarkGrayColor);
                textColor = blackColor;
            }
            row_height = headerHeight;
        } else {
            tr.setBackgroundColor(bgGrayColor);
            textColor = grayColor;
            row_height = rowHeight;
        }
        String nameStr = "";
        // A missing subject shows an empty name cell instead of failing.
        if (item.subject != null) {
            nameStr = item.subject.text;
        }
        // Each cell has weight 1, so the four columns share the row width equally; the default
        // horizontal orientation places them side by side.
        tr.addView(buildTextView(index, nameStr, namePadding, textColor, row_height, 1));
        tr.addView(buildTextView(index, item.zgScore, timePadding, textColor, row_height, 1));
        tr.addView(buildTextView(index, item.kgScore, namePadding, textColor, row_height, 1));
        tr.addView(buildTextView(index, item.kmScore, namePadding, textColor, row_height, 1));
        return tr;
    }

    public TextView buildTextView(int index, String value, int padding, int color, int height, int weight) {
        TextView tv = new TextView(BaseApplication.mContext);
        // The height passed in is headerHeight or rowHeight, so every cell in a row matches that
        // row's height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.weight = weight;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setPadding(padding, 0, padding, 0);
        tv.setText(value);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(lp);
        // Each cell draws its own box drawable, which forms the table's grid.
        tv.setBackgroundResource(R.drawable.textview_box);
        tv.setTextColor(color);
        return tv;
    }

    public void setAdatperCallBack(AdapterCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    static class ViewHolder {
        TextView title;
        TextView desc;
        LinearLayout linearLayout;
    }
    
    public interface AdapterCallBack {
        public void onActionClick(String url, int id);

        public void onAvatorClick(int sex, int type, int imgId);
    }
}
