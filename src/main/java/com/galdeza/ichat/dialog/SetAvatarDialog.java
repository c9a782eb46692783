/*
 * Previews a new avatar and, when the user confirms, saves it to the server for the current user.
 * show() stores the thumbnail and full-size keys and loads both into the preview. The right button
 * dismisses the dialog, and changeUserAvatar() then puts both keys into apiParams and hands this
 * object to HttpAPIRequester. The requester reports through onRequest, onSuccess or onFailed and
 * reads the parameters back through getRequestParams().
 */
package com.galdeza.ichat.dialog;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;

import java.util.List;
import java.util.Map;

public class SetAvatarDialog extends BaseDialog implements View.OnClickListener, HttpAPIResponser {

	private String thumbIconKey;
	private String iconKey;
	private boolean isChanged = false;
	private WebImageView ivIcon;
	private Context context;
	private HttpAPIRequester requester;
	private User user;

	public SetAvatarDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_set_avatar);
		initView();
	}

	private void initView() {
		ivIcon = (WebImageView) findViewById(R.id.iv_icon);
		findViewById(R.id.dialogLeftBtn).setOnClickListener(this);
		findViewById(R.id.dialogRightBtn).setOnClickListener(this);
		requester = HttpAPIRequester.getInstance();
		user = GaldezaApplication.getInstance().getCurrentUser();
		// userId is fixed when the dialog is built, so a current user must already exist; a null
		// user throws here.
		apiParams.put("userId", user.getKeyId());
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String msg, String url) {
		hideProgressDialog();
		// Only a reply to USER_SAVE_INFO with msg "200" counts; any other success only hides the
		// progress.
		if (URLConstant.USER_SAVE_INFO.equals(url) && "200".equals(msg)) {
			showToask("修改成功");
			isChanged = true;
			GaldezaApplication.cacheBooleanMap.put("ischanged", isChanged);
			// Uses the thumbnail key that changeUserAvatar() put into apiParams and writes the
			// updated user to the local database, after the shared "ischanged" flag is set.
			user.setIcon((String) apiParams.get("icon"));
			UserDBManager.getManager().modifyProfile(user);
		}
	}

	public void show(String thumbIconKey, String iconKey) {
		// Resets the preview so an earlier avatar is not shown while the new images load; both
		// loads fall back to default_avatar.
		ivIcon.setImageResource(R.drawable.default_pic);
		this.thumbIconKey = thumbIconKey;
		this.iconKey = iconKey;
		ivIcon.load(Constant.BuildIconUrl.getIconUrl(thumbIconKey), R.drawable.default_avatar);
		ivIcon.load(Constant.BuildIconUrl.getIconUrl(iconKey), R.drawable.default_avatar);
		show();
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		showToask("修改失败");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在修改，请稍候", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogLeftBtn:
			this.cancel();
			break;
		case R.id.dialogRightBtn:
			this.cancel();
			changeUserAvatar();
			break;
		}
	}

	private void changeUserAvatar() {
		apiParams.put("bigPic", iconKey);
		apiParams.put("icon", thumbIconKey);
		requester.execute(new TypeReference<String>() {
		}.getType(), null, URLConstant.USER_SAVE_INFO, this);
	}

}
