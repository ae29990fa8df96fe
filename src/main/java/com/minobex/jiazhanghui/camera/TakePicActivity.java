/*
 * Shows a live camera preview on a SurfaceView and, when the capture button is pressed, takes a
 * JPEG picture whose bytes go into the Mytemppic instance before ShowPicActivity opens.
 * SurfaceCallback owns the Camera: surfaceCreated opens and configures it, surfaceChanged starts
 * an autofocus, and surfaceDestroyed releases it and sets the field back to null, so the capture
 * click checks for null before using it. The activity is registered with EventBus from onCreate
 * until onDestroy, and an InitCameraEvent reruns initCamera. A label shows the selected-picture
 * count against PublicWay.num, and the "position" intent extra decides where the back button
 * leads.
 */
package com.minobex.jiazhanghui.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.king.photo.util.PublicWay;
import com.king.photo.util.Res;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.event.InitCameraEvent;
import com.minobex.jiazhanghui.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({ "HandlerLeak","InflateParams"})
@EActivity(R.layout.my_camera_view)
public class TakePicActivity extends BaseActivity{

	// Bound by the generated TakePicActivity_ subclass, which show() starts; they can be used from
	// the @AfterViews method init onward.
	@ViewById(R.id.surfaceView) SurfaceView surfaceView;
	@ViewById(R.id.fragment_root) public FrameLayout mRootLayout;
	@ViewById(R.id.buttonLayout) View layout;
	@ViewById(R.id.camera_complete) TextView comTextView;
	@ViewById(R.id.camera_tishi) ImageView tishiView;
	LayoutInflater inflater;
	// Open only between surfaceCreated and surfaceDestroyed; null before that, after that, or when
	// opening failed.
	private Camera camera;
	// Filled by initCamera from the camera's current settings and edited again in surfaceChanged.
	private Camera.Parameters parameters = null;//相机参数
	boolean flag;
	// Created in onCreate on the main thread; the autofocus timer sends it a message whose what is
	// 18.
	Handler handler;
	Timer mTimer;
	Intent intent;
	Bundle bundle = null;//声明一个Bundle对象，用来存储数据
	// Defaults to 1 and is replaced in init by the numeric "position" extra; only the value 3
	// changes what the back button does.
	int position = 1;//设置判断是哪个页面调用的相机
	// Starts the generated TakePicActivity_ from BaseApplication.mCurrentActivity, which must hold
	// a running activity.
	public static void show(){
		Intent intent = new Intent(BaseApplication.mCurrentActivity, TakePicActivity_.class);
		BaseApplication.mCurrentActivity.startActivity(intent);
	}
	int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From here until the unregister in onDestroy, posted events reach onEventMainThread.
		EventBus.getDefault().register(this);
		Res.init(this);
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			};
		};
	}
	
	
	@Override
	public void clear() {
		
	}
	
	@Override
	public void initArgs() {
		
	}
	
	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	// Because the parameter type is Object, EventBus calls this on the main thread for every event
	// posted; only an InitCameraEvent acts.
	public void onEventMainThread(Object object){
		if(object instanceof InitCameraEvent){
			initCamera();
		}
	}
	
	@AfterViews
	public void init(){
		// Older Android versions need the push-buffer type for a camera preview surface; the
		// callback added below drives the camera's open and release.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(176, 144);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		inflater = LayoutInflater.from(this);
		
		// With 2 pictures already selected and PublicWay.num at 9, the label reads the "finish"
		// string followed by "(2/9)".
		comTextView.setText(new StringBuilder(String.valueOf(Res.getString("finish"))).append("(").append(Bimp.tempSelectBitmap.size()).append("/").append(PublicWay.num).append(")").toString());
		mRootId = mRootLayout.getId();
		Intent intent1 = getIntent();
		
		if(intent1.getStringExtra("position")!=null){
			// A value that is not an integer throws NumberFormatException here; a missing extra
			// leaves position at 1.
			position = Integer.parseInt(intent1.getStringExtra("position"));
		}
	}
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
			
			
			// Does nothing when surfaceCreated could not open the camera. Otherwise relies on
			// parameters already being filled by initCamera there, which runs before surfaceChanged.
			if (camera == null) {
				return;
			}
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFrameRate(5);
			parameters.setPictureSize(width, height);
			parameters.setJpegQuality(100);
			// Only a successful focus does anything: it schedules message 18 on a new Timer thread
			// 500 ms later, reapplies initCamera, and cancels the focus so continuous focusing can
			// resume.
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {// 延迟 500 毫秒发送消息
									@Override
									public void run() {
										Message message = new Message();
										message.what = 18;
										handler.sendMessage(message);
									}
								}, 500);
						initCamera();
						camera.cancelAutoFocus();
					}
				}
			});
		}

		/**
		 * 打开摄像头
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Any failure opening or configuring the camera is only printed, and camera may
				// stay null. The takepicture click and surfaceChanged check for that.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				// Rotates the preview to match the current display rotation as computed by
				// getPreviewDegree.
				camera.setDisplayOrientation(getPreviewDegree(TakePicActivity.this));
				initCamera();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 释放摄像头
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Frees the camera for other apps; clearing the field makes the capture click skip
				// takePicture.
				camera.release();
				camera = null;
			}
		}
	}
	
	
	// Requires an open camera. Continuous-picture focus is asked only of a camera that supports
	// it. Calling cancelAutoFocus after switching to continuous-picture mode lets continuous
	// focusing resume after a one-shot autoFocus.
	private void initCamera(){
		parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		if(parameters.getSupportedFocusModes().contains(parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
			parameters.setFocusMode(parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		camera.startPreview();
		camera.cancelAutoFocus();
	}
	
	
	@SuppressWarnings("deprecation")
	@Click({R.id.camera_tishi,R.id.camera_album,R.id.takepicture,R.id.camera_back})
	public void imageClick(View v){
		switch (v.getId()) {
		case R.id.camera_back:
			
			// Position 3 opens TakePhotoDetailActivity without calling finish on this activity.
			if(position==3){
				TakePhotoDetailActivity.show();
			}else{
				finish();
			}
			break;
		case R.id.camera_album:
			AlbumActivity.show();
			break;
		case R.id.takepicture:
			if(camera != null){
				// Null shutter and raw callbacks mean only the JPEG data reaches
				// MyPictureCallback.
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		case R.id.camera_tishi:
					// The hint icon switches to camera_light while the dialog is up and to
					// camera_light_on once "sure" is tapped.
					tishiView.setBackgroundResource(R.drawable.camera_light);
					RelativeLayout popLayout = (RelativeLayout) inflater.inflate(R.layout.camera_dialog, null);
					TextView txt = (TextView) popLayout.findViewById(R.id.txt1);
					final TextParser textParser = new TextParser();
					// Two runs in one TextView: a blue lead phrase and a black remainder, both 15
					// dp converted to pixels.
					textParser.append("请上传已答题且评分的试卷", CommonUtil.dip2px(15), BaseApplication.getResColor(R.color.blueColor));
					textParser.append("，我们将根据试卷所得分数进行分析并生成报告。", CommonUtil.dip2px(15), BaseApplication.getResColor(R.color.black_txt));
					textParser.parse(txt);
					final Dialog dialog = new AlertDialog.Builder(this).create();
					// show() comes first because it builds the dialog's own window content;
					// setContentView afterwards replaces that with the custom layout.
					dialog.show();
					dialog.getWindow().setContentView(popLayout);
					TextView sure = (TextView) popLayout.findViewById(R.id.sure);
					sure.setOnClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
								dialog.dismiss();
								tishiView.setBackgroundResource(R.drawable.camera_light_on);
						}
					});
			break;
		}
	}
	
	
	private final class MyPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The label counts the picture just taken, e.g. 2 selected of 9 shows "(3/9)";
				// once the size is above PublicWay.num the label is left as it was.
				if(Bimp.tempSelectBitmap.size()<=PublicWay.num){
					comTextView.setText(new StringBuilder(String.valueOf(Res.getString("finish"))).append("(").append(Bimp.tempSelectBitmap.size()+1).append("/").append(PublicWay.num).append(")").toString());
				}
				// Hands the raw JPEG bytes to ShowPicActivity through the shared Mytemppic
				// instance rather than through the intent.
				Mytemppic.getInstance().setData(data);
				ShowPicActivity.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Writes the bytes to a file named by the current time to the second plus ".jpg" in a Minobex
	// folder on external storage; two calls within the same second write the same file, the later
	// replacing the earlier.
	public static void saveToSDCard(byte[] data) throws IOException {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = new StringBuilder().append(format.format(date)).append(".jpg").toString();
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Minobex/");
		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			// mkdir creates only this last folder level, so the external storage root must already
			// exist.
			fileFolder.mkdir();
		}
		File jpgFile = new File(fileFolder, fileName);
		FileOutputStream outputStream = new FileOutputStream(jpgFile); 
		outputStream.write(data);
		outputStream.close();
	}

	/**
	 * 按任意键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, including volume keys, closes the screen; returning false reports the event as
		// not handled.
		finish();
		return false;
	}
	
	/**
	 * 修复预览旋转90度bug
	 * @param  activity
	 * @return 相机预览应旋转的角度
	 */
	public static int getPreviewDegree(Activity activity) {
		  // Maps display rotation to the clockwise preview angle: ROTATION_0 gives 90, ROTATION_90
		  // gives 0, ROTATION_180 gives 270, ROTATION_270 gives 180; any other value keeps 0.
		  int degree = 0;
		  // 获得手机的方向
		  int rotation = activity.getWindowManager().getDefaultDisplay()
		    .getRotation();
		  // 根据手机的方向计算相机预览画面应该选择的角度
		  switch (rotation) {
		    case Surface.ROTATION_0:
		      degree = 90;
		      break;
		    case Surface.ROTATION_90:
		      degree = 0;
		      break;
		    case Surface.ROTATION_180:
		      degree = 270;
		      break;
		    case Surface.ROTATION_270:
		      degree = 180;
		      break;
		  }
		  return degree;
		}
}
