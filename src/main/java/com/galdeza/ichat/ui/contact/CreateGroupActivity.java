/*
 * Creates a chat group from a name, an optional summary and an optional picture. The gallery pick
 * (request 9) goes to AppTools.startPhotoZoom, and the cropped bitmap (request 11) is saved to the
 * cache directory and previewed. Submitting validates the name and fires a create request. On a
 * "200" reply the server's Group replaces the draft, the saved icon is uploaded under the returned
 * icon key, the group is stored locally and the follow-up screen opens. After the upload,
 * complete() renames the cached file to match the icon URL.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.group.CreateGroupActivity1;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class CreateGroupActivity extends CommonBaseActivity implements
		FileUploader.OnUploadCallBack, View.OnClickListener, HttpAPIResponser {
	EditText name, summary;
	ImageView icon;
	/**
	 * Filled from the form before the request and read by getRequestParams. It is replaced
	 * wholesale by the server's Group in onSuccess.
	 */
	Group newGroup = new Group();
	HttpAPIRequester requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		initViews();
	}

	private void initViews() {
		name = (EditText) findViewById(R.id.name);
		summary = (EditText) findViewById(R.id.summary);
		icon = (ImageView) findViewById(R.id.icon);

		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("创建群");

		((Button) findViewById(R.id.TOP_RIGHT_BUTTON)).setText("提交");
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setBackgroundResource(R.drawable.top_button_right_highlight_selector);
		((Button) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setOnClickListener(this);

		findViewById(R.id.iconSwitch).setOnClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconSwitch:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 设置文件类型
			intentFromGallery.setType("image/*");
			// Request code 9 is handled in onActivityResult.
			startActivityForResult(intentFromGallery, 9);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			doCreate();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交信息.
	 */
	private void doCreate() {
		// The summary is copied before validation and may be empty; only the name is required.
		newGroup.summary = summary.getText().toString();
		if (StringUtils.isEmpty(name.getText())) {
			showToask("请填写名称");
		} else {
			newGroup.name = name.getText().toString();
			newGroup.founderId = UserDBManager.getManager().getCurrentUser().keyId;
			// getRequestParams supplies name, founderId and summary from newGroup, so these must
			// be assigned before this call. The reply is parsed as a Group.
			requester.execute(new TypeReference<Group>() {
			}.getType(), null, URLConstant.GROUP_CREATE_URL);
		}
	}

	/**
	 * The cropped icon file. It stays null when no picture was chosen, and onSuccess then skips
	 * the upload.
	 */
	File file;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 返回值处理 */
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				AppTools.startPhotoZoom(this, data.getData());// 图库
				break;
			/* 裁减图片 */
			case 11:
				// 取得裁减后的图片
				if (data != null) {
					// The crop result arrives as a bitmap in the "data" extra. It is written to a
					// UUID-named file in the cache directory, then decoded back from that file for
					// the preview.
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						file = new File(Constant.CACHE_DIR + "/"
								+ StringUtils.getUUID());
						file = FileUtil.saveFile(file, photo);
						Bitmap bm = BitmapFactory.decodeFile(file
								.getAbsolutePath());
						icon.setImageBitmap(bm);
					}
				}
				break;
			default:
				break;
			}
		}

		// Reached for every result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		hideProgressDialog();
		if ("200".equals(code)) {
			showToask("创建成功!");
			// Switching to the server's Group means its keyId and icon key are used for the
			// upload, the local save and the next screen.
			newGroup = ((Group) data);
			if (file != null) {
				// The activity finishes right after starting the upload, so complete() may run on
				// a finished activity.
				FileUploader.asyncUpload(newGroup.icon, file, this);
			}
			GroupDBManager.getManager().saveGroup(newGroup);
			GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP,
					true);
			Intent intent = new Intent(this, CreateGroupActivity1.class);
			// Despite the "groupId" key, the whole Group object is passed.
			intent.putExtra("groupId", newGroup);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("name", newGroup.name);
		apiParams.put("founderId", newGroup.founderId);
		apiParams.put("summary", newGroup.summary);
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在创建,请稍后......");
	}

	@Override
	public void complete(String key, File file) {
		try {
			// Names the uploaded file after the MD5 of the group's icon URL, so the cached copy
			// matches the URL it would be fetched from. An IOException is only printed.
			FileUtils.moveFile(file,
					new File(Constant.CACHE_DIR + "/"
							+ MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(newGroup.icon))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void failed(Exception e, String key) {

	}
}
