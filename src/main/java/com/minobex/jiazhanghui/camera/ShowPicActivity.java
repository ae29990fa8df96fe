package com.minobex.jiazhanghui.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.event.InitCameraEvent;
import com.minobex.jiazhanghui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the shot held by Mytemppic. Delete drops it and add keeps it, both going back to the
 * camera (InitCameraEvent restarts its preview); submit keeps it and opens the upload screen.
 */
public class ShowPicActivity extends BaseActivity {

	public static void show() {
		Intent intent = new Intent(BaseApplication.mCurrentActivity, ShowPicActivity.class);
		BaseApplication.mCurrentActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic);
		byte[] data = Mytemppic.getInstance().getData();
		// The shot is shown scaled down until its longer side fits the screen's longer side.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSide) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		((ImageView) findViewById(R.id.showpic_img)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, opts));

		findViewById(R.id.showpic_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new InitCameraEvent());
				finish();
			}
		});
		findViewById(R.id.showpic_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keep();
				EventBus.getDefault().post(new InitCameraEvent());
				finish();
			}
		});
		findViewById(R.id.showpic_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keep();
				TakePhotoDetailActivity.show();
				finish();
			}
		});
	}

	/**
	 * Writes the shot to a file and adds it to the selection, unless the selection is full.
	 */
	private void keep() {
		if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
			BaseApplication.showToast("最多只能上传" + PublicWay.num + "张照片");
			return;
		}
		File file = new File(getCacheDir(), "shot_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Mytemppic.getInstance().getData());
		} catch (IOException e) {
			LogUtil.d(e, "save shot failed");
			return;
		}
		ImageItem item = new ImageItem();
		item.setImagePath(file.getPath());
		Bimp.tempSelectBitmap.add(item);
		Mytemppic.getInstance().setData(null);
	}

	@Override
	public void initArgs() {
	}

	@Override
	public void clear() {
	}
}
