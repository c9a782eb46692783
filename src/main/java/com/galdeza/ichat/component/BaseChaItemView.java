/*
 * An abstract chat row that offers a long-press menu through its own OptionsDialog and carries out
 * the chosen action. Each long click resets the copy, forward, save_face and save_video items. It
 * then shows or hides them by the message's type string and content JSON, and opens the dialog.
 * The choice comes back through onItemClick. The message and position fields are read on every
 * long click and item click, so they must hold this row's current values before then.
 */
package com.galdeza.ichat.component;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.ForwardActivity;
import com.galdeza.ichat.ui.more.animemoji.CollectionFaceDBManager;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ToastManager;

import java.io.File;

import org.apache.commons.io.FileUtils;

public abstract class BaseChaItemView extends RelativeLayout implements OptionsDialog.OnOperationListener,View.OnLongClickListener{
	protected Context context;
	protected BaseMessage message;
	protected OptionsDialog optionsDialog;
	protected ChatListView.OnMessageDeleteListenter OnMessageDeleteListenter;
	protected int position;
	
	public BaseChaItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initview(context);
	}

	public BaseChaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	public BaseChaItemView(Context context) {
		super(context);
		initview(context);
	}
	
	/**
	 * Every constructor ends here, so each row builds its own dialog and registers itself as that
	 * dialog's listener.
	 */
	private void initview(Context context) {
		this.context=context;
		optionsDialog=new OptionsDialog(context);
		optionsDialog.setOperationListener(this);
	}
	
	/**
	 * Finds the downloaded file at VIDEO_DIR/<md5>/<md5>, where md5 is the hash of the full URL
	 * built from the "sight" key for type "8" and the "video" key otherwise. It copies that file
	 * into EXPORT_VIDEO_DIR under the same name.
	 */
	protected void saveVideo() {
		try {
			JSONObject json = JSONObject.parseObject(message.getContent());
			String iconString;
			if (message.getMsgType().equals("8")) {
				iconString = json.getString("sight");
			}else {
				iconString = json.getString("video");
			}
			String imgName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(iconString));
			File videoFile = new File(Constant.VIDEO_DIR+File.separator+imgName, imgName);
			File exportFile = new File(Constant.EXPORT_VIDEO_DIR,videoFile.getName());
			// An export that already exists is kept and still reported as saved. A missing source
			// or any other exception shows the failure toast instead.
			if(!exportFile.exists()){
				FileUtils.copyFile(videoFile, exportFile);
			}
			ToastManager.getManager().show("视频已保存在"+Constant.EXPORT_VIDEO_DIR+"目录下");
		} catch (Exception e) {
			ToastManager.getManager().show("视频保存失败");
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// The dialog is reused, so these items are reset before this message decides whether to
		// show them.
		optionsDialog.hide(R.id.save_face);
		optionsDialog.hide(R.id.save_video);
		optionsDialog.show(R.id.copy);
		optionsDialog.show(R.id.forward);
		String msgType = message.getMsgType();
		// Copy stays visible only for type "0".
		if (!"0".equals(msgType)) {
			optionsDialog.hide(R.id.copy);
		}
		// Type "5" ends with both copy and forward hidden.
		if (msgType.equals("5")) {
			optionsDialog.hide(R.id.forward);
		} else if ("6".equals(msgType)) {
			optionsDialog.hide(R.id.copy);
			JSONObject json = JSONObject.parseObject(message.getContent());
			// Content with both "type" and "value" (dice, rock-paper-scissors) keeps forward, and
			// ForwardActivity draws a new value; it gets no save_face. Content with itemId and
			// gifGroupId gets forward only.
			if (!json.containsKey("type")||!json.containsKey("value")) {//非颜表情
				if (json.containsKey("itemId")&&json.containsKey("gifGroupId")) {
					optionsDialog.show(R.id.forward);
				}else {
					optionsDialog.show(R.id.forward);
					optionsDialog.show(R.id.save_face);
				}
			}
		} else if(msgType.equals("9")||msgType.equals("8")){
			JSONObject json = JSONObject.parseObject(message.getContent());
			String iconString;
			if (msgType.equals("8")) {
				iconString = json.getString("sight");
			}else {
				iconString = json.getString("video");
			}
			String imgName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(iconString));
			File imgFile = new File(Constant.VIDEO_DIR+File.separator+imgName, imgName);
			if (imgFile.exists()) {
				optionsDialog.show(R.id.save_video);
			}
		}else if(msgType.equals("11")){
			// Type "11" opens no menu, but the resets above have run and the long click is still
			// consumed.
			return true;
		}
		optionsDialog.show();
		return true;
	}
	
	@Override
	public void onItemClick(View v) {
		// Dismissed on every choice, including ids the switch does not handle.
		optionsDialog.dismiss();
		switch (v.getId()) {
		case R.id.copy:
			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboardManager.setText(message.getContent());
			break;
		case R.id.save_face:
			CollectionFaceDBManager.getManager().saveFaceByMessage(message.getContent());
			break;
		case R.id.save_video:
			saveVideo();
			break;
		case R.id.forward:
			// The forward screen gets the raw content and the type string as extras.
			Intent intent = new Intent(context, ForwardActivity.class);
			intent.putExtra("forward_content", message.getContent());
			intent.putExtra("forward_type", message.getMsgType());
			context.startActivity(intent);
			break;
		case R.id.delete:
			// Requires setOnMessageDeleteListenter to have been called. It hands back whatever
			// position this row holds.
			OnMessageDeleteListenter.onDelete(position);
			break;
		}
	}

	public void setOnMessageDeleteListenter(ChatListView.OnMessageDeleteListenter onMessageDeleteListenter) {
		OnMessageDeleteListenter = onMessageDeleteListenter;
	}

}
