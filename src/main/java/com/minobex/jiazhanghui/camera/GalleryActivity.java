package com.minobex.jiazhanghui.camera;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.king.photo.util.Bimp;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;

/**
 * Shows the selected picture at the "ID" extra full screen. Delete removes it from the selection;
 * either button goes back to the upload screen, which refreshes its grid on resume.
 */
public class GalleryActivity extends BaseActivity {
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		((ImageView) findViewById(R.id.gallery01)).setImageBitmap(Bimp.tempSelectBitmap.get(mIndex).getBitmap());
		findViewById(R.id.gallery_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.remove(mIndex);
				finish();
			}
		});
		findViewById(R.id.send_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initArgs() {
		mIndex = getIntent().getIntExtra("ID", 0);
	}

	@Override
	public void clear() {
	}
}
