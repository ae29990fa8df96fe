/*
 * Builds the grid from a MediaStore query of picture file paths. The adapter decodes each cell's
 * thumbnail when the cell is shown. Taps collect paths in mSelected, which stays apart from
 * Bimp.tempSelectBitmap until finish is pressed. The count on the finish button and the limit
 * check both add the two lists, so pictures chosen earlier also count against PublicWay.num.
 */
package com.minobex.jiazhanghui.camera;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;

import java.util.ArrayList;

/**
 * Lists the device's pictures, newest first. Tapping a cell selects or unselects it, as long as
 * the selection stays within PublicWay.num; finish adds the chosen pictures to
 * Bimp.tempSelectBitmap and opens the upload screen.
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * File paths from the DATA column in grid order, so a grid position indexes this list
	 * directly.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Paths tapped on this screen, in tap order; they are not in Bimp.tempSelectBitmap yet.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private TextView mFinishText;
	private AlbumAdapter mAdapter;
	/**
	 * A third of the screen width in pixels, the target side of a thumbnail: 360 on a screen 1080
	 * pixels wide.
	 */
	private int mThumbSize;

	public static void show() {
		Intent intent = new Intent(BaseApplication.mCurrentActivity, AlbumActivity.class);
		BaseApplication.mCurrentActivity.startActivity(intent);
		BaseApplication.mCurrentActivity.overridePendingTransition(R.anim.push_in_right, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		mThumbSize = getResources().getDisplayMetrics().widthPixels / 3;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves mPaths empty, so the grid is empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column the query asks for.
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}

		mFinishText = (TextView) findViewById(R.id.album_finish);
		// Called before any tap, so the button first shows the count already in
		// Bimp.tempSelectBitmap.
		updateFinishText();
		findViewById(R.id.album_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFinishText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected path becomes an ImageItem added after the pictures already chosen.
				// Then the upload screen opens and this one closes.
				for (String path : mSelected) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					Bimp.tempSelectBitmap.add(item);
				}
				TakePhotoDetailActivity.show();
				finish();
			}
		});

		GridView gridView = (GridView) findViewById(R.id.album_grid_view);
		mAdapter = new AlbumAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// A selected path can always be unselected. Adding one needs room: with 7 already
				// chosen, 2 selected here and a limit of 10, 9 < 10 lets one more in, but a tenth
				// tap is refused.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (Bimp.tempSelectBitmap.size() + mSelected.size() < PublicWay.num) {
					mSelected.add(path);
				} else {
					BaseApplication.showToast("最多只能上传" + PublicWay.num + "张照片");
					// Nothing changed, so the count and the grid are not refreshed.
					return;
				}
				updateFinishText();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reads e.g. "完成(3/10)": pictures already chosen plus those selected here, over the limit.
	 */
	private void updateFinishText() {
		mFinishText.setText(getString(R.string.finish) + "(" + (Bimp.tempSelectBitmap.size() + mSelected.size()) + "/" + PublicWay.num + ")");
	}

	/**
	 * Decodes the picture scaled down to about one cell.
	 */
	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// The first decode reads only the size. inSampleSize then doubles as long as the smaller
		// side, halved once more, would still be at least mThumbSize. For a 3000x4000 picture and
		// 360: 1500, 750 and 375 pass, 187 fails, so it is decoded at 1/8 as 375x500.
		while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= mThumbSize) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are filled again, and the thumbnail is decoded again on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			String path = mPaths.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(decodeThumb(path));
			// The check mark follows mSelected, so notifyDataSetChanged after a tap redraws it.
			convertView.findViewById(R.id.isselected).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	@Override
	public void initArgs() {
	}

	@Override
	public void clear() {
	}
}
