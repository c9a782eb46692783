/*
 * Lets the user report either a video or a group by ticking up to seven fixed reasons and adding
 * optional free text, then confirming in a dialog. onCreate reads the intent extras that choose
 * between the two report kinds. The right title button only opens the dialog. onRightClick builds
 * the reason text with getReport, fills the inherited apiParams map and starts the request. The
 * result callbacks either finish the screen or re-enable the button that onRightClick disabled.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.wiget.ContainsEmojiEditText;

import java.util.List;
import java.util.Map;

/**
 * 群举报
 * 
 */
public class GroupReportActivity extends CommonBaseActivity implements
		View.OnClickListener, HttpAPIResponser,CustomDialog.OnOperationListener {
	/**
	 * The seven boxes match, in order, the seven fixed reason labels joined by getReport; row
	 * lin_lN toggles box N.
	 */
	private CheckBox mCheck1;
	private CheckBox mCheck2;
	private CheckBox mCheck3;
	private CheckBox mCheck4;
	private CheckBox mCheck5;
	private CheckBox mCheck6;
	private CheckBox mCheck7;

	private ContainsEmojiEditText mEdt;

	private HttpAPIRequester mRequester;
	private Button mBtnRight;

	/**
	 * Read once when the activity object is created; its id is sent with both report kinds.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	private String groupId;
	private boolean isFromVideo;
	/**
	 * Holds the "videoId" extra and is used only for video reports.
	 */
	private String objectId;
	private CustomDialog customDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_report);
		groupId = getIntent().getStringExtra("groupId");
		isFromVideo = getIntent().getBooleanExtra("isFromVideo",false);
		objectId = getIntent().getStringExtra("videoId");
		// A group report cannot go out without a group id, so the screen closes; video reports
		// skip this check.
		if (!isFromVideo && groupId == null) {
			showToask("该群不存在");
			finish();
		}
		initView();
	}

	private void initView() {
		mRequester = HttpAPIRequester.getInstance();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("选择原因");

		mBtnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		mBtnRight.setBackgroundResource(R.drawable.icon_okright);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("确  定");
		mBtnRight.setOnClickListener(this);

		findViewById(R.id.lin_l1).setOnClickListener(this);
		findViewById(R.id.lin_l2).setOnClickListener(this);
		findViewById(R.id.lin_l3).setOnClickListener(this);
		findViewById(R.id.lin_l4).setOnClickListener(this);
		findViewById(R.id.lin_l5).setOnClickListener(this);
		findViewById(R.id.lin_l6).setOnClickListener(this);
		findViewById(R.id.lin_l7).setOnClickListener(this);

		mCheck1 = (CheckBox) findViewById(R.id.check_1);
		mCheck2 = (CheckBox) findViewById(R.id.check_2);
		mCheck3 = (CheckBox) findViewById(R.id.check_3);
		mCheck4 = (CheckBox) findViewById(R.id.check_4);
		mCheck5 = (CheckBox) findViewById(R.id.check_5);
		mCheck6 = (CheckBox) findViewById(R.id.check_6);
		mCheck7 = (CheckBox) findViewById(R.id.check_7);
		mEdt = (ContainsEmojiEditText) findViewById(R.id.edt_1);
		
		// The dialog is built once and reused; its message depends on isFromVideo, which onCreate
		// reads before calling initView.
		customDialog = new CustomDialog(this);
		customDialog.setTitle("提示");
		if(isFromVideo)
		customDialog.setMessage("确定举报该视频?");
		else 
		customDialog.setMessage("确定举报该群?");
		customDialog.setButtonsText("取消", "确定");
		customDialog.setOperationListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.lin_l1:
			// Tapping anywhere on the row flips the box, not only the box itself.
			mCheck1.setChecked(mCheck1.isChecked() ? false : true);
			break;
		case R.id.lin_l2:
			mCheck2.setChecked(mCheck2.isChecked() ? false : true);
			break;
		case R.id.lin_l3:
			mCheck3.setChecked(mCheck3.isChecked() ? false : true);
			break;
		case R.id.lin_l4:
			mCheck4.setChecked(mCheck4.isChecked() ? false : true);
			break;
		case R.id.lin_l5:
			mCheck5.setChecked(mCheck5.isChecked() ? false : true);
			break;
		case R.id.lin_l6:
			mCheck6.setChecked(mCheck6.isChecked() ? false : true);
			break;
		case R.id.lin_l7:
			mCheck7.setChecked(mCheck7.isChecked() ? false : true);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// Nothing is sent here; the request goes out only after the user confirms, in
			// onRightClick.
			customDialog.show();
			break;
		}
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		// Both endpoints share the same handling: "200" closes the screen, while "1000" or any
		// other code shows a message and re-enables the right button so the user can retry.
		if (URLConstant.GROUP_INFORM.equals(url)) {
			if ("200".equals(code)) {
				showToask("举报成功");
				finish();
			} else if (code.equals("1000")) {
				showToask("参数错误!");
				mBtnRight.setEnabled(true);
			} else {
				showToask("举报失败,请重试!");
				mBtnRight.setEnabled(true);
			}
		}else if (url.equals(URLConstant.VIDEOREPORT)) {
			if ("200".equals(code)) {
				showToask("举报成功");
				finish();
			} else if (code.equals("1000")) {
				showToask("参数错误!");
				mBtnRight.setEnabled(true);
			} else {
				showToask("举报失败,请重试!");
				mBtnRight.setEnabled(true);
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Any network failure re-enables the button that onRightClick disabled.
		showToask("网络连接失败");
		mBtnRight.setEnabled(true);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the shared map that onRightClick clears and fills just before execute.
		return apiParams;
	}
	
	/**
	 * Joins the labels of the checked boxes in order 1 to 7, then the trimmed free text, separated
	 * by "、", and returns null when no box is checked and the text is blank. For example, boxes 2
	 * and 4 plus the text "spam" give "广告骚扰、谣言、spam".
	 */
	private String getReport(){
		// Null means nothing has been added yet, so the first item gets no leading separator.
		String r = null;
		if(mCheck1.isChecked()){
			r="色情低俗";
		}
		
		if(mCheck2.isChecked()){
			if(r==null) r="广告骚扰";
			else r+="、广告骚扰";
		}
		if(mCheck3.isChecked()){
			if(r==null) r="政治敏感";
			else r+="、政治敏感";
		}
		if(mCheck4.isChecked()){
			if(r==null) r="谣言";
			else r+="、谣言";
		}
		if(mCheck5.isChecked()){
			if(r==null) r="欺诈骗钱";
			else r+="、欺诈骗钱";
		}
		if(mCheck6.isChecked()){
			if(r==null) r="违法(暴力恐怖、违禁品等)";
			else r+="、违法(暴力恐怖、违禁品等)";
		}
		if(mCheck7.isChecked()){
			if(r==null) r="侵权举报(诽谤、抄袭、冒用...)";
			else r+="、侵权举报(诽谤、抄袭、冒用...)";
		}
		
		// Text made only of whitespace counts as empty and is not added.
		if(mEdt.getText().toString().trim().length()>0){
			if(r==null) r=mEdt.getText().toString().trim();
			else r+="、"+mEdt.getText().toString().trim();
		}
		return r;
	}

	@Override
	public void onLeftClick() {
		customDialog.cancel();
	}

	@Override
	public void onRightClick() {
		// The dialog closes first, so an empty selection only shows the message and leaves the
		// button enabled.
		customDialog.cancel();
		String s = getReport();
		if(s!=null){
		if(isFromVideo){
		// The map is shared between requests, so it is cleared first; video reports send the text
		// under "report", group reports under "content".
		apiParams.clear();
		apiParams.put("videoId", objectId);
		apiParams.put("userId", user.getId());
		apiParams.put("report", s);
		mRequester.execute(URLConstant.VIDEOREPORT, this);
		}else{
		apiParams.clear();
		apiParams.put("userId", user.getId());
		apiParams.put("groupId", groupId);
		apiParams.put("content", s);
		mRequester.execute(URLConstant.GROUP_INFORM, this);
		}
		// The button stays disabled until onSuccess or onFailed, which blocks a second submission
		// while a request is pending.
		mBtnRight.setEnabled(false);}
		else showToask("举报内容不能为空");
	}
}
