/*
 * Collects up to ten exam-paper photos in the shared Bimp.tempSelectBitmap list. Each new photo is
 * uploaded to Qiniu storage with a token fetched at start, and the comma-joined storage keys are
 * then sent to the app server through camerafileUpload. When initArgs finds a "msg" extra, the
 * screen enters re-upload mode: it downloads the earlier pictures and stores each server key as
 * the item's imagePath, so unchanged pictures are not uploaded again. Each commit click resets the
 * counters and the imgKeys buffer, and afterQiniu compares those counters with the list size to
 * decide when every upload has finished.
 */
package com.minobex.jiazhanghui.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.photo.util.Bimp;
import com.king.photo.util.FileUtils;
import com.king.photo.util.ImageItem;
import com.king.photo.util.Res;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.minobex.jiazhanghui.R;
import com.minobex.jiazhanghui.base.BaseActivity;
import com.minobex.jiazhanghui.base.BaseApplication;
import com.minobex.jiazhanghui.base.HttpManager;
import com.minobex.jiazhanghui.base.HttpManager.LoadImageViewResponse;
import com.minobex.jiazhanghui.manager.SubscribeManager;
import com.minobex.jiazhanghui.mode.Subscribe;
import com.minobex.jiazhanghui.mode.response.PictureUploadResponse;
import com.minobex.jiazhanghui.mode.response.QiniuTokenResponse;
import com.minobex.jiazhanghui.subscribe.SubscribeFragment;
import com.minobex.jiazhanghui.utils.CommonUtil;
import com.minobex.jiazhanghui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TakePhotoDetailActivity extends BaseActivity {

	private PopupWindow pop = null;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private View parentView;
	public static Bitmap bimap;

	TextView commit;
	String content;

	/**
	 * Receives "key," for each kept or uploaded picture, so the text always ends in a comma that
	 * is cut off before mKeys is built.
	 */
	StringBuffer imgKeys;
	RelativeLayout mRelativeLayout;
	String mKeys;

	ImageView setbackImageView;
	/**
	 * reQiniuCount counts finished uploads in re-upload mode and upQiniuCount counts them in fresh
	 * mode; both are reset on each commit click.
	 */
	int reQiniuCount;
	int upQiniuCount;

	/**
	 * imgurList holds the earlier pictures' URLs and imgurlkey holds their storage keys, matched
	 * by index.
	 */
	List<String> imgurList;
	List<String> imgurlkey;

	/**
	 * True once initArgs has read a "msg" extra; it selects the re-upload path in commit and
	 * afterQiniu.
	 */
	boolean whereFlag;
	Bitmap cameraBitmap;
	int msplitId = 0;
	String mUpToken;

	/**
	 * Number of selected pictures that reuse an existing key in re-upload mode; added to
	 * reQiniuCount to detect completion.
	 */
	int num;
	int restNum;

	/**
	 * Running number placed in each storage key; it is not reset per click, so two keys made in
	 * the same millisecond still differ.
	 */
	int count;

	private LinearLayout ll_popup;

	/**
	 * Opens the screen with earlier pictures; a non-null "msg" list is what switches initArgs and
	 * onNewIntent into re-upload mode, and "splitId" is sent back with the submission.
	 */
	public static void show(ArrayList<String> imgUrlStrings,ArrayList<String> imgkeys,int mspId) {
		Intent intent = new Intent(BaseApplication.mCurrentActivity,TakePhotoDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putStringArrayListExtra("msg", imgUrlStrings);
		intent.putStringArrayListExtra("pickey", imgkeys);
		intent.putExtra("splitId", mspId);
		BaseApplication.mCurrentActivity.startActivity(intent);

	}

	/**
	 * Opens the screen with no extras, so it starts in fresh-upload mode; the launcher check
	 * chooses between CLEAR_TOP and clearing the stack first.
	 */
	public static void show() {
		Intent intent = new Intent(BaseApplication.mCurrentActivity, TakePhotoDetailActivity.class);
		if(BaseApplication.isActivityInLauncher(TakePhotoDetailActivity.class.getName(), 1))
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else
			BaseApplication.clearStack(1);
		BaseApplication.mCurrentActivity.startActivity(intent);
		BaseApplication.mCurrentActivity.overridePendingTransition(R.anim.push_in_right,R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LogUtil.d("onCreate"+msplitId);
		// Copied from the application here and again in onResume, because fileUpload updates
		// BaseApplication.restNum after a submission.
		restNum = BaseApplication.restNum;
		LogUtil.d("onCreatehahahaahah"+msplitId+"this:"+this);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.icon_addpic_unfocused);
		parentView = getLayoutInflater().inflate(R.layout.takephoto, null);
		setContentView(parentView);
		Init();

	}

	@SuppressLint("ResourceAsColor")
	public void Init() {	
		content  = BaseApplication.mContext.getString(R.string.takepic_commit);

		TextView mTiyanTxt = (TextView) findViewById(R.id.takephoto_tiyanNum);
		TextView mTishiTxt = (TextView) findViewById(R.id.takephoto_tishitxt);
		setbackImageView = (ImageView) findViewById(R.id.setting_back);
		commit = (TextView) findViewById(R.id.takephoto_commit);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.takephoto_root);		
		// The token request starts before any listener is set; until its response arrives, commit
		// shows the slow-network toast instead of uploading.
		getToken();

		// Container id passed to SubscribeFragment.add1, TakePhotoListFragment.add1 and remove, so
		// those fragments are placed over this layout.
		mRootId = mRelativeLayout.getId();
		pop = new PopupWindow(this);
		imgKeys = new StringBuffer();

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);	
		TextParser textParser = new TextParser();
		// The hint is built from three styled runs; the highlighted 10 is the same cap that
		// GridAdapter.getCount applies.
		textParser.append("可继续上传本次考试其他试卷，每次最多可上传",CommonUtil.dip2px(11),BaseApplication.getResColor(R.color.text_color_gray));
		textParser.append("10",CommonUtil.dip2px(12),BaseApplication.getResColor(R.color.blueColor));
		textParser.append("张照片",CommonUtil.dip2px(11),BaseApplication.getResColor(R.color.text_color_gray));
		textParser.parse(mTishiTxt);

		// When isFree is 0, the remaining count and a subscribe link are shown; any other value
		// shows the unlimited text instead.
		if(BaseApplication.isFree == 0)
		{
			TextParser textParser1 = new TextParser();
			textParser1.append("新用户免费体验剩余",CommonUtil.dip2px(13),BaseApplication.getResColor(R.color.text_color_gray));
			textParser1.append(restNum+"", CommonUtil.dip2px(14), BaseApplication.getResColor(R.color.orangeColor));
			textParser1.append("次。", CommonUtil.dip2px(13), BaseApplication.getResColor(R.color.text_color_gray));
			textParser1.append("继续订购", CommonUtil.dip2px(13), BaseApplication.getResColor(R.color.blueColor),new OnClickListener() {
				public void onClick(View v) {
					SubscribeFragment.add1(mRootId);
				}
			});
			textParser1.parse(mTiyanTxt);
		}
		else
		{
			mTishiTxt.setTextColor(BaseApplication.getResColor(R.color.text_color_gray));
			mTiyanTxt.setText("免费使用特权，不限次数哦～");
		}		
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focusable and outside-touchable, lets a tap outside
		// the popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button cameraButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button albumButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the background, camera, album or cancel each closes the popup and clears the
		// slide-in animation that the grid click started on ll_popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TakePicActivity.show();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting here means a retry after a failed upload counts from zero again.
				num = upQiniuCount = reQiniuCount = 0;
				imgKeys.setLength(0);

				// The quota check runs before the token check, and neither path opens the progress
				// dialog.
				if(restNum <= 0 && BaseApplication.isFree == 0)
				{
					BaseApplication.showToast("免费次数已用完，继续使用请前往订购哦!");
					SubscribeFragment.add1(mRootId);
					return;
				}
									
				else if(mUpToken == null)
				{
					BaseApplication.showToast("网速有点慢，请稍后再试一次");
					return;
				}

				// This local count only records uploads started in this click and hides the field
				// of the same name used by uploadImg.
				int count = 0;
				mRootFragmentId = mRelativeLayout.getId();
				if(Bimp.tempSelectBitmap.size() > 0) 
					showProgressDialog("", "正在上传请稍后...", 0);
				else
					BaseApplication.showToast("您还没拍摄或选择照片哦～");
				// With an empty list only the toast above appears and nothing is uploaded.
				if (Bimp.tempSelectBitmap != null
						&& Bimp.tempSelectBitmap.size() > 0) {
					if(whereFlag) {
						// Pictures already on the server reuse their key; new ones are uploaded first
						for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
							// imagePath holds a server key for downloaded pictures and a local
							// path for new ones. Example: keys [a,b], selection [a,/x.jpg] gives
							// num 1 and one upload, and afterQiniu submits once 1 + reQiniuCount
							// reaches 2.
							if (imgurlkey.contains(Bimp.tempSelectBitmap.get(i).imagePath)) {
								num++;
								imgKeys.append(Bimp.tempSelectBitmap.get(i).imagePath + ",");
								LogUtil.d("mmmmnum;;" + imgKeys);
							} else {
								uploadImg(Bimp.tempSelectBitmap.get(i).imagePath);
								count++;
							}
						}
						// Nothing new was added but some originals were removed, so the kept keys
						// are submitted directly. Example: 3 originals, 2 kept gives "a,b," cut to
						// "a,b".
						if (num == Bimp.tempSelectBitmap.size()&& imgurList.size() > num) {
							mKeys = imgKeys.substring(0, imgKeys.length() - 1);
							fileUpload();
						}
						// The same pictures and the same number as before means nothing changed,
						// so the dialog is closed and nothing is sent.
						if (count == 0&& Bimp.tempSelectBitmap.size() == imgurList.size()) {
							if (mProgressDialog != null) {
								dissmissProgressDialog();
							}
							BaseApplication.showToast("修改图片后才能上传噢！");
						}
						// Keeps re-upload mode from falling through into the fresh-upload loop
						// below.
						return;
					}

					// Fresh mode uploads every picture; afterQiniu submits when upQiniuCount
					// equals the list size.
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						uploadImg(Bimp.tempSelectBitmap.get(i).imagePath);
					}
				}
			}
		});
		albumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumActivity.show();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		final Builder builder = new AlertDialog.Builder(this);
		// The builder is created once and reused on every click; only the positive button finishes
		// the screen.
		setbackImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.setMessage("确定要退出上传拍照吗？")
				.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				}).setNegativeButton("取消",null);
				AlertDialog ad = builder.create();
				ad.show();
			}
		});

		noScrollgridview = (GridView) findViewById(R.id.takePhoto_gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell at index size is the trailing add cell, which opens the popup. Other
				// cells open GalleryActivity with the tapped index as "ID".
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(TakePhotoDetailActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(TakePhotoDetailActivity.this,GalleryActivity.class);
					intent.putExtra("position", "2");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});




	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		// One extra cell for the "add" button, at most 10 cells
		@Override
		public int getCount() {
			// Example: with 4 pictures there are 5 cells; with 10 or more there are exactly 10,
			// with no add cell.
			return (Bimp.tempSelectBitmap.size() < 10)? Bimp.tempSelectBitmap.size() + 1  : 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.deletimg = (ImageView) convertView.findViewById(R.id.item_grida_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Views are recycled through ViewHolder, so both the image and the delete icon's
			// visibility are set on every call.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				holder.deletimg.setVisibility(View.GONE);
				if (position == 10)
					holder.image.setVisibility(View.GONE);
			} else {
				holder.deletimg.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			holder.deletimg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// If the removed picture's imagePath is an original key, that key is dropped
					// from imgurlkey. imgurList is left as is, so the commit checks still compare
					// against the original count. Bimp.max is decreased together with the list.
					if (Bimp.tempSelectBitmap.size() > 0) {
						if(imgurlkey.size() != 0)
							for (int i = 0; i < imgurlkey.size(); i++) {
								if (imgurlkey.get(i).equals(Bimp.tempSelectBitmap.get(position).imagePath)) {
									imgurlkey.remove(i);
								}
							}
						Bimp.tempSelectBitmap.remove(position);
						Bimp.max--;
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			// A TAKE_PICTURE message makes the grid redraw from the shared list.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case TAKE_PICTURE:
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};


		public String getString(String s) {
			String path = null;
			if (s == null)
				return "";
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
			return path;
		}


		private static final int TAKE_PICTURE = 0x000001;

		/**
		 * Starts the system camera with request code TAKE_PICTURE.
		 */
		public void photo() {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Stores the returned "data" thumbnail under a millisecond file name and adds it
				// only while fewer than 10 pictures are held; the new item gets a bitmap but no
				// imagePath.
				if (Bimp.tempSelectBitmap.size() < 10 && resultCode == RESULT_OK) {
					String fileName = String.valueOf(System.currentTimeMillis());
					Bitmap bm = (Bitmap) data.getExtras().get("data");
					FileUtils.saveBitmap(bm, fileName);

					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					Bimp.tempSelectBitmap.add(takePhoto);
				}
				break;
			}
		}
		
		public void clear() {}

		public class ViewHolder {
			public ImageView image;
			public ImageView deletimg;
		}
	}

	/**
	 * Sends mKeys with type 1 and msplitId. On success it closes the dialog, and the history
	 * fragment opens in the root container 500 ms later.
	 */
	public void fileUpload() {
		BaseJsonHandler<PictureUploadResponse> response = new BaseJsonHandler<PictureUploadResponse>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	String rawJsonResponse, PictureUploadResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					if (mProgressDialog != null)
						dissmissProgressDialog();
					BaseApplication.showToast("上传成功！");
					Subscribe subscribe = (Subscribe)SubscribeManager.getInstance().queryById("pjsc");
					// For users whose isFree is not 1, the server's remindTimes is written to the
					// stored "pjsc" Subscribe and to BaseApplication.restNum, so onResume shows
					// the new count.
					if(BaseApplication.isFree != 1)
					{
						subscribe.remindTimes = response.getData().remindTimes;
						SubscribeManager.getInstance().insertOrUpdate(subscribe);
						BaseApplication.restNum = response.getData().remindTimes;

					}

					new Handler().postDelayed(new Runnable() 
					{
						public void run() {
							TakePhotoListFragment.add1(mRootId);	
						}
					}, 500);								
				} else {
					if (mProgressDialog != null)
						dissmissProgressDialog();
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
				if (mProgressDialog != null)
					dissmissProgressDialog();
				// The toast shows the HTTP status code; the base handler still receives the
				// failure afterwards.
				BaseApplication.showToast("上传图片失败:" + statusCode);
				super.onFailure(statusCode, headers, responseBytes, throwable);
			}

			@Override
			protected PictureUploadResponse parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData,PictureUploadResponse.class);
			}
		};
		LogUtil.d("123"+mKeys);
		HttpManager.getInstance().camerafileUpload(mKeys,1,msplitId,response);
	}

	/**
	 * Requests an upload token for BaseApplication.mUserNo. Only a successful response sets
	 * mUpToken; an error response shows its message and leaves the token null.
	 */
	public void getToken(){
		BaseJsonHandler<QiniuTokenResponse> response = new BaseJsonHandler<QiniuTokenResponse>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, QiniuTokenResponse response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				if (CommonUtil.responseSuccess(response)) {
					mUpToken = response.getUpToken();
				} else {
					BaseApplication.showToast(response.getErrMsg());
				}
			}

			@Override
			protected QiniuTokenResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return mGson.fromJson(rawJsonData, QiniuTokenResponse.class);
			}
		};
		HttpManager.getInstance().getQiniuToken(BaseApplication.mUserNo, response);
	}

	public void uploadImg(String mFilePath) {		
		// A new UploadManager is created per picture, and all uploads run in parallel without
		// waiting on each other.
		UploadManager uploadManager = new UploadManager();			
		LogUtil.d("msplit"+msplitId);
		// The storage key is built from the current time in milliseconds and a running count, e.g.
		// "shot_page_2_1700000000000_3.jpg".
		final String keyParam = "shot_page_2_"+System.currentTimeMillis()+"_"+(count++)+".jpg";

		uploadManager.put(mFilePath, keyParam, mUpToken,	new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				LogUtil.d("qiniu key=="+key+",info="+info+",response== "+response);
				// Only a completion whose key matches the requested key and whose response is OK
				// is counted. Any other completion ends the upload with a message.
				if(keyParam.equals(key) && response != null && info.isOK()){
					// Keys are appended in completion order, so mKeys follows upload finish order
					// rather than grid order.
					imgKeys.append(key+",");
					afterQiniu();
				}else{
					// A failed upload is not counted, so the counter in afterQiniu cannot reach
					// the list size for this click; a new commit click resets everything.
					dissmissProgressDialog();
					BaseApplication.showToast("上传图片失败，请重试");
				}
			}
		}, null);
	}

	// Submits the collected keys once every pending Qiniu upload has finished
	public synchronized void afterQiniu(){
		// Example in fresh mode: with 3 pictures, the third success makes upQiniuCount 3 and
		// submits "k1,k2,k3". In re-upload mode, num already holds the kept keys.
		if(!whereFlag){
			upQiniuCount++;
			if(upQiniuCount == Bimp.tempSelectBitmap.size()){
				mKeys = imgKeys.substring(0, imgKeys.length() - 1);
				fileUpload();
			}
		}
		else{
			reQiniuCount++;
			if(num + reQiniuCount == Bimp.tempSelectBitmap.size()){
				mKeys = imgKeys.substring(0, imgKeys.length() - 1);
				LogUtil.d("mkkkk"+mKeys);
				fileUpload();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the top fragment from mFragmentStack if any remain, otherwise it finishes
		// the screen; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFragmentStack.size() > 0)	remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
			else finish();
		}
		return false;
	}

	@Override
	public void clear() {
		// Empties the static selection list shared with the grid and the camera and album screens.
		Bimp.tempSelectBitmap.clear();

	}

	@Override
	public void initArgs() {
		// Both lists start empty, so fresh mode has empty imgurlkey for the delete listener and
		// the commit checks.
		imgurList = new ArrayList<String>();
		imgurlkey =  new ArrayList<String>();
		if (getIntent().getStringArrayListExtra("msg") != null) {
			// whereFlag is set to true here and is never set back to false in this class.
			whereFlag = true;
			imgurList = getIntent().getStringArrayListExtra("msg");
			LogUtil.d("sssss"+imgurList);
			imgurlkey = getIntent().getStringArrayListExtra("pickey");
			LogUtil.d("rrrrr"+imgurlkey);

			msplitId = getIntent().getIntExtra("splitId", 0);  
			LogUtil.d("mmmmmm"+msplitId);

			// imgurlkey is read by the same index, so it must hold at least as many entries as
			// imgurList. Downloaded items are appended to whatever Bimp.tempSelectBitmap already
			// holds, in download-finish order.
			for (int i = 0; i < imgurList.size(); i++) {
				final ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(imgurlkey.get(i));
				HttpManager.getInstance().downLoadImage
				(imgurList.get(i), new LoadImageViewResponse() {

					@Override
					public void loadFinish(Bitmap bitmap) {
						takePhoto.setBitmap(bitmap);
						Bimp.tempSelectBitmap.add(takePhoto);
						adapter.notifyDataSetChanged();
					}
				});
			}

		}
	}

	/**
	 * The screen is singleTop: a re-upload asked from the history shown inside it arrives here, and
	 * the screen turns to that submission's pictures.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents without "msg" leave the current state untouched.
		if (intent.getStringArrayListExtra("msg") != null) {
			setIntent(intent);
			// Removes every fragment, top first, so the upload grid is visible again before the
			// new pictures load.
			while (mFragmentStack.size() > 0)
				remove(mRootId, mFragmentStack.get(mFragmentStack.size() - 1));
			initArgs();
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d("onResume()hahahaahah");	
		// Picks up the count changed by fileUpload and redraws the grid from the static list,
		// which other screens can change.
		restNum = BaseApplication.restNum;
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	



}
