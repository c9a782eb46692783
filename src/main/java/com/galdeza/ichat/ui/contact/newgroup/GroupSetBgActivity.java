/*
 * Offers three ways to set a group's chat background. The user can pick a preset in
 * GroupBgListActivity, choose a gallery image (request 9) or take a photo (request 2) into a fixed
 * temp file. A gallery or camera result is copied into the cache under a new UUID name, and that
 * name is saved as the group's bgpic in the local database. A GroupChatEvent marked as
 * data-changed is then posted on EventBus. After a gallery or camera result, both this screen and
 * GroupInfoActivity.mActivity are finished.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class GroupSetBgActivity extends CommonBaseActivity implements View.OnClickListener{
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity mActivity;
	private LinearLayout chooseBgLayout,chooseFromPhotoLayout,takePhotoLayout;
	/**
	 * The camera writes to this fixed path, and onActivityResult reads the same path back.
	 */
	private static final String IMAGE_FILE_LOCATION = Constant.CACHE_DIR+ "/temp.jpg";//拍照临时文件
	/**
	 * Created on the first takePhoto call and reused for later ones.
	 */
	private File tmpFile;
	private String groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_group_set_bg);
		initView();
	}

	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("聊天背景");
		chooseBgLayout = (LinearLayout) findViewById(R.id.choosebg_layout);
		chooseFromPhotoLayout = (LinearLayout) findViewById(R.id.choosefromphoto_layout);
		takePhotoLayout = (LinearLayout) findViewById(R.id.takephoto_layout);
		chooseBgLayout.setOnClickListener(this);
		chooseFromPhotoLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		groupId = getIntent().getStringExtra("groupId");
	}
	
	private void takePhoto() {
		// The camera output file lives in storage that needs external media mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToask("请先插入内存卡！");
			return;
		}
		if (tmpFile == null) {
			tmpFile = new File(IMAGE_FILE_LOCATION);
			try {
				// If creating the file fails, a message is shown but the camera is still launched
				// with the file's URI.
				if (!tmpFile.exists()) {
					tmpFile.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
				showToask(e.getLocalizedMessage());
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write into the file, so case 2 reads the file and ignores
		// the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		startActivityForResult(intent, 2);
	}

	/**
	 * Copies srcPath to the cache path built from destPath and stores destPath itself, not the
	 * full path, as bgpic. Any exception, including one from a group missing in the database, is
	 * only printed, so no event is posted.
	 */
	private void saveGroupBg(String srcPath,String destPath) {
		try{
		File fileBg = new File(srcPath);
		File fileBgCache = new File(Constant.BuildIconUrl.getCacheIconPath(destPath));
		FileUtil.fileChannelCopy(fileBg, fileBgCache);
		Group group = GroupDBManager.getManager().queryGroup(groupId);
		group.setBgpic(destPath);
		GroupDBManager.getManager().updateGroup(group);
		// Listeners keyed on this groupId learn that the group's data changed and can reload the
		// background.
		GroupChatEvent event = new GroupChatEvent(groupId);
		event.setGroupDataChanged(true);
		EventBus.getDefault().post(event);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery request changes nothing and leaves both screens open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				String path2 = IMAGE_FILE_LOCATION;
				File f = new File(path2);
				if (f.exists()) {
					// An empty file is not saved, but both screens still close.
					if (f.length() > 0) {
						String orgImage = StringUtils.getUUID();
						saveGroupBg(path2,orgImage);
					}
					GroupInfoActivity.mActivity.finish();
					finish();
				} else {
					showToask("照相图片有误,请重试!");
					return;
				}
				break;
			case 9:
				if (data != null) {
					Uri uri = data.getData();
					String path;
					// A URI with an authority is resolved to a file path through the DATA column;
					// otherwise the URI's own path is used directly.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (null == cursor) {
							Toast.makeText(getApplicationContext(), "图片没找到",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A provider without the DATA column gives no path either.
						if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
							cursor.close();
							Toast.makeText(getApplicationContext(), "图片没找到",
									Toast.LENGTH_SHORT).show();
							return;
						}
						path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// The path string has already been read, so saving before the cursor
						// closes is fine.
						String orgImage = StringUtils.getUUID();
						saveGroupBg(path,orgImage);
						cursor.close();
					} else {
						path = uri.getPath();
						String orgImage = StringUtils.getUUID();
						saveGroupBg(path,orgImage);
					}
					// Group info is closed as well, so the user does not return to a stale group
					// info screen.
					GroupInfoActivity.mActivity.finish();
					finish();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.TOP_BACK_BUTTON :
			finish();
			break;
		case R.id.choosebg_layout :
			// The preset list receives the group id; this screen stays open underneath it.
			Intent intent = new Intent(this, GroupBgListActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.choosefromphoto_layout :
			// Request code 9 matches the gallery case in onActivityResult.
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intentFromGallery.setType("image/*"); // 设置文件类型
			startActivityForResult(intentFromGallery,9);
			break;
		case R.id.takephoto_layout :
			takePhoto();
			break;
		}
	}
}
