/*
 * Base activity for chat screens that shares the CIM listener registration, live-activity
 * tracking, progress dialog and toast of the other base screen, and adds an avatar-change flow. An
 * image click in the chat dialog opens a chooser whose album button starts a gallery pick (request
 * 9) and whose camera button starts a capture into temp.jpg (request 8). onActivityResult stores
 * the chosen image path in GaldezaApplication.cacheMap and opens TailoringActivity. When that
 * returns, the path under IMGTEMP_PATH_2 is decoded, and uploadImage writes the full image and a
 * thumbnail to the cache directory and uploads them through FileUploader, with this class as the
 * callback.
 */
package com.galdeza.ichat.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.GaldezaApplication.CacheMapKeys;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnCIMMessageListener;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.ChatCustomDialog;
import com.galdeza.ichat.component.ChatVideoView;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.TailoringActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.GlobalExceptionListener;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ChatBase extends FragmentActivity implements
		OnCIMMessageListener, ChatCustomDialog.OnOperationListener,
		FileUploader.OnUploadCallBack, HttpAPIResponser {

	private CustomProgressDialog progressDialog;

	Toast toast;

	View toaskView;

	public User self;

	public WeakReference<Activity> wrActivity;

	/**
	 * Number of uploads started by the last uploadImage: 1 without a thumbnail, 2 with one.
	 */
	public int uploadFileCount = 0;

	public int uploadFileCountTmp = 0;

	/**
	 * Upload key of the thumbnail; falls back to the full image key when no thumbnail was
	 * produced.
	 */
	public String thumbIconKey;

	public CustomDialog mDia;

	public HttpAPIRequester requester;

	public File tmpFile;
	public final static int PHOTORESOULT = 1000; // 裁剪结果
	/**
	 * One fixed file for camera output; deleted in onCreate and reused for every capture.
	 */
	public final static String IMAGE_FILE_LOCATION = Constant.CACHE_DIR
			+ "/temp.jpg";

	public ChatCustomDialog customDialog;

	/**
	 * Reset to false by uploadImage after its uploads are started.
	 */
	public boolean isSubmitToServer = false;

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();

	public ChatBase() {
		this.wrActivity = new WeakReference<Activity>(ChatBase.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册CIM消息监听器
		CIMConnectorManager.registerMessageListener(this, this);
		GlobalExceptionListener.getInstance().init(this);
		// Loaded from the database once per onCreate; uploadImage uses this user's icon as the
		// file name and upload key.
		self = UserDBManager.getManager().getCurrentUser();
		GaldezaApplication.aliveActivitys.add(wrActivity);
		// Removes any temp.jpg left by an earlier capture before this screen can take a new one.
		deletefile();
		toaskView = LayoutInflater.from(ChatBase.this).inflate(
				R.layout.toast_view, null);
		toast = Toast.makeText(ChatBase.this, "", Toast.LENGTH_LONG);
		toast.setView(toaskView);

		customDialog = new ChatCustomDialog(this);
		customDialog.setLayoutWh(this);
		customDialog.setOperationListener(this);
		mDia = new CustomDialog(this);
		// Avatar chooser: the left button opens the album and the right one the camera, both
		// handled by RegistOnOperationListener.
		mDia.setOperationListener(new RegistOnOperationListener());
		mDia.setTitle("选择头像");
		mDia.setMessage("拍照或者从相册选择?");
		mDia.setButtonsText("相册", "拍照");
		requester = HttpAPIRequester.getInstance();
	}

	/**
	 * 删除临时图片
	 */
	private void deletefile() {
		// A missing file is skipped, and any failure while deleting is swallowed.
		try {
			File file = new File(IMAGE_FILE_LOCATION);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消CIM消息监听器
		CIMConnectorManager.removeMessageListener(this);
		GaldezaApplication.aliveActivitys.remove(wrActivity);
		// Also closes the progress dialog so it does not outlive the activity.
		hideProgressDialog();
		apiParams.clear();

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onRestart() {

		// After a restart the CIM listener is registered again, as in onCreate.
		super.onRestart();

		// 注册CIM消息监听器
		CIMConnectorManager.registerMessageListener(this, this);
	}

	/**
	 * 显示对话框
	 * 
	 * @param content
	 */
	public void showProgressDialog(String content, boolean cancancelable) {
		progressDialog = new CustomProgressDialog(this);

		progressDialog.setMessage(content);
		progressDialog.show();
	}

	/**
	 * 显示对话框
	 * 
	 * @param content
	 */
	public void showProgressDialog(String content) {
		showProgressDialog(content, false);
	}

	/**
	 * 隐藏对话框
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean dialogIsShowing() {
		if (progressDialog != null && progressDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public void showToask(String hint) {
		TextView message = (TextView) toaskView.findViewById(R.id.toaskMessage);
		message.setText(hint);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	// ===========================Override=====================

	public void onConnectionFailed(Exception e) {

	}

	public void onConnectionClosed() {

	}

	public void onConnectionSucceed() {

	}

	public void onSentSucceed(MsgBody cimMsg) {

	}

	public void onSentFailed(Exception e, MsgBody cimMsg) {

	}

	public void onReplyReceived(MsgBody cimMsg) {

	}

	public void onMessageReceived(MsgBody cimMsg) {

	}

	@Override
	public void onUncaughtException(Throwable thread) {

	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {

	}

	/**
	 * 请求码：9 相册选图，8 拍照，PHOTORESOULT 裁剪完成
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9) {
			if (data != null) {
				Uri originalUri = data.getData();
				// A URI with no authority, such as a file URI, gives its path directly; other URIs
				// are resolved through the MediaStore DATA column.
				if (TextUtils.isEmpty(originalUri.getAuthority())) {
					// 从文件管理器中选取，直接使用文件路径
					GaldezaApplication.cacheMap.put(
							CacheMapKeys.IMGTEMP_PATH,
							originalUri.getPath());
					startPhotoZoom();
				} else {
					// data.getData()得到的是imageUri,path需要转换一下
					Cursor cursor = getContentResolver().query(originalUri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// A null cursor and an empty result both show the image-not-found toast, and
					// no crop is started.
					if (cursor == null) {
						Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 从相册选取
						if (!cursor.moveToFirst()) {
							cursor.close();
							Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						GaldezaApplication.cacheMap.put(
								CacheMapKeys.IMGTEMP_PATH, path);
						startPhotoZoom();
					}
				}
			}
		} else if (requestCode == 8) {
			// A cancelled capture stops here; otherwise the photo is in IMAGE_FILE_LOCATION, where
			// EXTRA_OUTPUT pointed the camera.
			if (resultCode != RESULT_OK) {
				return;
			}
			String pathTemp = ChatBase.IMAGE_FILE_LOCATION;
			GaldezaApplication.cacheMap.put(CacheMapKeys.IMGTEMP_PATH,
					pathTemp);
			startPhotoZoom();
		} else if (requestCode == ChatBase.PHOTORESOULT) {
			// 图片裁剪的回调
			if (GaldezaApplication.cacheMap.containsKey(CacheMapKeys.IMGTEMP_PATH_2)) {
				String path = (String) GaldezaApplication.cacheMap
						.get(CacheMapKeys.IMGTEMP_PATH_2);
				if (path != null && !path.equals("")) {
					try {
						Bitmap bmp = BitmapUtil.getBitmapFronPath(
								ChatBase.this, path);
						uploadImage(bmp);
						GaldezaApplication.cacheMap
								.remove(CacheMapKeys.IMGTEMP_PATH_2);// 裁剪完成，删除缓存的键值
					} catch (IOException e) {
						e.printStackTrace();
						showToask("上传失败");
					}
				}
			}
		}
	}

	public void startPhotoZoom() {
		// 图片截图
		Intent intent = new Intent(this, TailoringActivity.class);
		// Album, file and camera results all end here; the crop screen answers with PHOTORESOULT.
		startActivityForResult(intent, ChatBase.PHOTORESOULT);
	}

	private void takePhoto() {

		// 检查跳转前SDcard的状态
		String state = Environment.getExternalStorageState();
		// 判断SD卡存在无错
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showToask("请先插入内存卡！");
		} else {
			// tmpFile is created once per instance. If createNewFile fails, the error is shown and
			// the camera is still launched with that file's URI.
			if (tmpFile == null) {
				tmpFile = new File(ChatBase.IMAGE_FILE_LOCATION);
				if (!tmpFile.exists()) {
					try {
						tmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						showToask(e.getLocalizedMessage());
					}
				}
			}
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tmpFile));
			startActivityForResult(intent, 8);
		}
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
	}

	@Override
	public void onImageClic() {
		// The chat dialog closes before the avatar chooser opens.
		customDialog.dismiss();
		mDia.show();
	}

	class RegistOnOperationListener implements CustomDialog.OnOperationListener {

		@Override
		public void onLeftClick() {
			Intent getImageByalbum = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getImageByalbum.setType("image/*");
			startActivityForResult(getImageByalbum, 9);
			mDia.cancel();
		}

		@Override
		public void onRightClick() {
			takePhoto();
			mDia.cancel();

		}

	}

	private void uploadImage(Bitmap bmp) throws IOException {

		// Example: key "k" sets the application user's icon to "k_800", and the image is written
		// at quality 80 to CACHE_DIR/ plus self.getIcon(), which is read from self, not from the
		// application user.
		String iconKey = StringUtils.getUUID();
		GaldezaApplication.getInstance().getCurrentUser()
				.setIcon(iconKey + "_800");
		File file = new File(Constant.CACHE_DIR + "/" + self.getIcon());
		file.createNewFile();
		BitmapUtil.saveBitmap(bmp, file, 80);

		thumbIconKey = iconKey;
		// Both bitmaps are recycled right after this, so the later uploads read only files on
		// disk; the thumbnail upload reads CACHE_DIR/thumbIconKey.
		Bitmap bmpThumb = BitmapUtil.getThumbnail(bmp, thumbIconKey);
		if (bmpThumb != null) {
			bmpThumb.recycle();
		}
		bmp.recycle();

		showProgressDialog("正在上传头像,请稍候");
		// With no thumbnail there is one upload, and thumbIconKey points to the full image;
		// otherwise the full image and the thumbnail are uploaded separately.
		if (bmpThumb == null) {
			thumbIconKey = self.getIcon();
			uploadFileCount = 1;
			FileUploader.asyncUpload(self.getIcon(), file,
					this);
		} else {
			uploadFileCount = 2;
			FileUploader.asyncUpload(self.getIcon(), file,
					this);
			FileUploader.asyncUpload(
					thumbIconKey,
					new File(Constant.CACHE_DIR + "/"
							+ thumbIconKey), this);
		}

		isSubmitToServer = false;
	}

	@Override
	public void failed(Exception ex, String uuid) {
		hideProgressDialog();
		showToask("上传失败!");
	}

	/**
	 * 停止正在播放的视频
	 */
	protected void pauseVideo() {
		// App-wide weak reference to the playing video: it is stopped if still alive, then cleared
		// so the same view is not stopped again.
		WeakReference<ChatVideoView> videosReferences = GaldezaApplication.getInstance().videosReferences;
		if (videosReferences != null) {
			ChatVideoView videoView = videosReferences.get();
			if (videoView != null) {
				videoView.videoStop();
			}
			GaldezaApplication.getInstance().videosReferences = null;
		}
	}

}
