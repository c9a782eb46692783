/*
 * Screen for adding contacts: it can go back, open the phone-contact import, open group creation,
 * or look up a user or group by a typed id. Lookups go through the shared HttpAPIRequester with
 * this activity as the responder. getRequestParams supplies the parameters by rereading both input
 * fields, and the result comes back through onSuccess or onFailed. onRequest shows a progress
 * dialog, and both outcomes hide it. Only a user lookup result leads anywhere; a group result just
 * hides the progress dialog.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.newgroup.CreateGroupActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * manage contact add ui
 */
public class AddCenterActivity extends CommonBaseActivity implements HttpAPIResponser,View.OnClickListener {

	private Button topBackBtn;
	private TextView titleTxt;
	private HttpAPIRequester requester;
	/**
	 * One Intent is reused for the phone-contact and create-group screens; only its target class is
	 * set before each launch.
	 */
	private Intent intent = new Intent();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_add_center);
		initViews();

	}
	public void initViews() {
		titleTxt = (TextView)findViewById(R.id.TITLE_TEXT);
		titleTxt.setText("添加");		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		topBackBtn = (Button)findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setOnClickListener(this);
		topBackBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.queryGroupButton).setOnClickListener(this);
		findViewById(R.id.createGroupBar).setOnClickListener(this);
		findViewById(R.id.queryUserButton).setOnClickListener(this);
		findViewById(R.id.add_phone_contact).setOnClickListener(this);
		requester = HttpAPIRequester.getInstance(); 
	}
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:	
			// Hides the soft keyboard of whichever view has focus before finishing, so it does not
			// stay on screen; with no focused view there is nothing to hide.
			InputMethodManager imm = 
				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    View focus = getCurrentFocus();
		    if (focus != null) {
		    	imm.hideSoftInputFromWindow(focus.getWindowToken(),
	                    InputMethodManager.HIDE_NOT_ALWAYS);
		    }
			this.finish();
			return ;
		case R.id.add_phone_contact:
			intent.setClass(getApplicationContext(), PhoneContactActivity.class);
			startActivity(intent);
			return;
		case R.id.createGroupBar:
			intent.setClass(getApplicationContext(), CreateGroupActivity.class);
			startActivity(intent);
			return;
		//this query user need userId
		case R.id.queryUserButton:
			String uid = ((EditText)this.findViewById(R.id.account)).getText().toString();
			// An empty field sends no request. The typed text is not passed here; it reaches the
			// request only through getRequestParams.
			if(StringUtils.isNotEmpty(uid)){
				requester.execute(new TypeReference<Friend>(){}.getType(), null, URLConstant.USER_DETAILED_URL, this);
			}
			break;
		case R.id.queryGroupButton: 
			String groupid = ((EditText)this.findViewById(R.id.groupId)).getText().toString();
			if(StringUtils.isNotEmpty(groupid)){
				requester.execute(new TypeReference<Group>(){}.getType(), null, URLConstant.GROUP_DETAILED_URL, this);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(Object data,List<?> list,Page page,String code,String url) {
		hideProgressDialog();
		if(URLConstant.USER_DETAILED_URL.equals(url)){
			// A null result shows a toast, and the instanceof check below then fails, so nothing
			// is opened.
			if(data==null) this.showToask("没有查询到相关结果");
			if (data instanceof Friend) {
				Intent intent = null;
				// If the returned user's keyId equals the logged-in user's keyId, the user's own
				// profile opens instead of the detail page for another user.
				if (((Friend)data).getKeyId().equals(GaldezaApplication.getInstance().
						getCurrentUser().keyId)) {
					intent = new Intent(this,MyProfileActivity.class); //自己身份信息  
				}else {
					intent = new Intent(this,UserDetailActivity.class);//朋友身份信息
				}
				intent.putExtra("friendId",((Friend)data).getId());
				// Tells the opened screen which activity launched it, by class name.
				intent.putExtra("LAST_ACTIVITY_NAME", AddCenterActivity.class.getName());
				this.startActivity(intent);
    		}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Fills the inherited apiParams on every request. userId and account both come from the
		// account field, and groupId comes from the group field, so all three are sent for either
		// lookup.
		apiParams.put("userId", ((EditText)this.findViewById(R.id.account)).getText().toString());
		apiParams.put("account", ((EditText)this.findViewById(R.id.account)).getText().toString());
		apiParams.put("groupId", ((EditText)this.findViewById(R.id.groupId)).getText().toString());
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		showProgressDialog("正在查询请稍后......");
	}
}
