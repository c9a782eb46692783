/*
 * Shows one animated or static emoji taken from a chat message, sized from its w and h fields. It
 * either links the emoji to its emoji group or offers save and forward actions. onCreate reads the
 * serialized message from the intent and closes the screen if it is missing. initViews then
 * branches on whether both itemId and gifGroupId are present. With both, the group is shown from
 * the local FaceGroup table or fetched with QUERY_FACE_ITEM_DETAIL and handled in onSuccess;
 * otherwise an overflow button opens a dialog whose positions map to save and forward.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.component.WebGifImageView;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.ForwardActivity;
import com.galdeza.ichat.util.PixelUtil;

import java.util.List;
import java.util.Map;

public class DynamicFaceDetailActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser {

	private Button btnDownload;
	private WebGifImageView ivFaceGif;
	private WebImageView ivFaceGroupIcon;
	private TextView tvFaceGroupName;
	private BaseMessage baseMessage;
	private ImageView btnRight;
	private ChooseWayDialog chooseDialog;
	private View layoutGroup;
	private HttpAPIRequester requester;
	private String iconKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed read or cast leaves baseMessage null, which the check below turns into
		// finish().
		try {
			baseMessage = (BaseMessage) getIntent().getSerializableExtra(
					"message");
		} catch (Exception e) {
		}
		if (baseMessage == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_emoji_dynamic_detail);
		initViews();
	}

	private void initViews() {
		$(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		$(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		ivFaceGif = (WebGifImageView) $(R.id.iv_dynamic_face);
		ivFaceGroupIcon = (WebImageView) $(R.id.iv_face_group);
		tvFaceGroupName = (TextView) $(R.id.tv_face_group_name);
		btnDownload = (Button) $(R.id.btn_emojiDownload);
		layoutGroup = $(R.id.layout_face_group);
		btnDownload.setOnClickListener(this);
		JSONObject json = JSONObject
				.parseObject(baseMessage.getContent());
		iconKey = json.getString("image");
		ViewGroup.LayoutParams params = ivFaceGif
				.getLayoutParams();
		// Half the stored size is converted from dp, e.g. a w of 200 gives 100 dp; a missing or
		// non-numeric w or h makes parseInt throw here.
		params.width = PixelUtil.dp2px(this, (Integer.parseInt(json.getString("w"))) / 2);
		params.height = PixelUtil.dp2px(this, (Integer.parseInt(json.getString("h"))) / 2);
		ivFaceGif.setLayoutParams(params);
		
		if(json.containsKey("stype") && json.getString("stype").equals("gif")){
			// GIFs are loaded from the key with _gif appended; static faces use the bare key.
			ivFaceGif.load(iconKey+"_gif");
		}else{
			ivFaceGif.displayImage(iconKey);	
		}
		
		// Both keys must be present to show the group section; the group id is looked up as a
		// string key in the local table first, and the network is used only when that lookup
		// returns null.
		if (json.containsKey("itemId")
				&& json.containsKey("gifGroupId")) {
			int gifGroupId = json.getIntValue("gifGroupId");
			FaceGroup group = FaceGroupDBManager.getManager()
					.queryById(gifGroupId + "");
			if (group != null) {
				setFaceGroupData(group);
			} else {
				requester = HttpAPIRequester.getInstance();
				// apiParams is cleared so only gifGroupId is sent; getRequestParams hands this
				// same map to the requester.
				apiParams.clear();
				apiParams.put("gifGroupId", gifGroupId);
				requester.execute(URLConstant.QUERY_FACE_ITEM_DETAIL, this);
			}
		} else {
			$(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
			btnRight = (ImageView) $(R.id.TOP_RIGHT_IMAGEVIEW);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setImageResource(R.drawable.ic_over_flow);
			btnRight.setOnClickListener(this);
		}
	}

	private void setFaceGroupData(FaceGroup group) {
		layoutGroup.setVisibility(View.VISIBLE);
		ivFaceGroupIcon.load(Constant.BuildIconUrl.getIconUrl(group.getIcon()),
				R.drawable.default_pic);
		tvFaceGroupName.setText(group.getName());
		// Only a download flag of 1 changes the label; otherwise the button keeps its layout text.
		if (group.isDownload() == 1)
			btnDownload.setText("已下载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		// Opens the group's detail screen by gifGroupId; the empty catch swallows a parse failure
		// so the tap then does nothing.
		case R.id.btn_emojiDownload:
			try {
				JSONObject json = JSONObject
						.parseObject(baseMessage.getContent());
				Intent intent = new Intent(this, EmojiDetailActivity.class);
				intent.putExtra("groupId", json.getString("gifGroupId"));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			showChooseDialog();
			break;
		default:
			break;
		}
	}

	private void saveFace(){
		CollectionFaceDBManager.getManager().saveFaceByMessage(baseMessage.getContent());
	}
	
	private void forward() {
		Intent intent = new Intent(this, ForwardActivity.class);
		intent.putExtra("forward_content", baseMessage.getContent());
		intent.putExtra("forward_type", baseMessage.getMsgType());
		startActivity(intent);
	}

	private void showChooseDialog() {
		// The dialog is built once and reused; callback positions 0 and 1 follow the order of the
		// labels passed to setData, save then forward.
		if (chooseDialog == null) {
			chooseDialog = new ChooseWayDialog(this);
			chooseDialog.setWayBack(new ChooseWayDialog.ChooseBack() {
				@Override
				public void wayback(int position) {
					switch (position) {
					case 0:
						saveFace();
						break;
					case 1:
						forward();
						break;
					default:
						break;
					}
				}
			});
			chooseDialog.setData("保存表情", "转发", null);
		}
		chooseDialog.show();
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Only a 200 answer to the group detail request fills the section; any other answer, and
		// onFailed, leave it hidden. The fetched group is not written to the local table here.
		if (url.equals(URLConstant.QUERY_FACE_ITEM_DETAIL)
				&& code.equals("200")) {
			JSONObject json = JSONObject.parseObject(data.toString());
			layoutGroup.setVisibility(View.VISIBLE);
			ivFaceGroupIcon.load(Constant.BuildIconUrl.getIconUrl(json
					.getString("icon")), R.drawable.default_pic);
			tvFaceGroupName.setText(json.getString("name"));
		}

	}

	@Override
	public void onFailed(Exception exception, String url) {

	}

	@Override
	public void onRequest(String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
}
