/*
 * Shows the current user's own profile by reusing UserDetailActivity's screen with isSelf set. It
 * hides the operate bar and adds an Edit button that opens MyProfileEditActivity. The photo grid
 * is filled from locally stored user images. On resume, an app-wide "ischanged" flag triggers one
 * reload of the full user info. A RESULT_OK result for request code 13 reloads the photos.
 */
package com.galdeza.ichat.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.db.UserImageDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

public class MyProfileActivity extends UserDetailActivity {
	private  Button btnEdite;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first: the views looked up below and the inherited
		// userImageList, photoAdapter and gvPhoto come from the base screen.
		super.onCreate(savedInstanceState);
		isSelf = true;
		requester = HttpAPIRequester.getInstance();
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_profile_operate).setVisibility(View.GONE);
		
		btnEdite = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		btnEdite.setVisibility(View.VISIBLE);
		btnEdite.setText("编辑");
		btnEdite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this,MyProfileEditActivity.class);
				startActivity(intent);
			}
		});
		
		initUserImageData();
	}

	private void initUserImageData() {
		// Clearing before adding replaces the list, so repeated calls don't duplicate photos. The
		// grid is hidden when it has no items.
		userImageList.clear();
		userImageList.addAll(UserImageDBManager.getManager().queryList());
		photoAdapter.notifyDataSetChanged();
		
		if(photoAdapter.getCount() < 1) {
			gvPhoto.setVisibility(View.GONE);
		}else {
			gvPhoto.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check avoids unboxing a missing flag. The flag is cleared before the request,
		// so each change leads to one refetch.
		if (GaldezaApplication.getInstance().cacheBooleanMap.get("ischanged") != null
				&& GaldezaApplication.getInstance().cacheBooleanMap
						.get("ischanged")){
			// 如果信息有更新，则重新调一次接口
			GaldezaApplication.getInstance().cacheBooleanMap.put("ischanged",
					false);
			apiParams.clear();
			// userId and thisUserId are both the current user's id, asking for the user's own full
			// info.
			apiParams.put("userId", UserDBManager.getManager()
					.getCurrentUser().getId());
			apiParams.put("thisUserId", UserDBManager.getManager()
					.getCurrentUser().getId());
			requester.execute(new TypeReference<String>() {
			}.getType(), null, URLConstant.USER_ALL_INFO, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result with request code 13 reloads the photos. super still receives
		// every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 13:
				initUserImageData();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
