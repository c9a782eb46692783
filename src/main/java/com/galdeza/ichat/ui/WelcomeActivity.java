package com.galdeza.ichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

/**
 * 启动界面（launcher）。已登录过且未退出的用户直接进入主界面（GaldezaApplication 已在自动登录）；
 * 否则提供登录和注册。退出登录、被挤下线后都回到这里；被挤下线时提示一次。
 */
public class WelcomeActivity extends CommonBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GaldezaApplication.isKickOff && GaldezaApplication.getInstance().getCurrentUser() != null
				&& PreferencesUtils.getBooleanFromSPMap(this, "UserLogin")) {
			startActivity(HomeActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.welcome_login).setOnClickListener(this);
		findViewById(R.id.welcome_register).setOnClickListener(this);
		if (GaldezaApplication.isKickOff) {
			GaldezaApplication.isKickOff = false;
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle("下线通知");
			dialog.setMessage("您的账号已在其他设备登录，请重新登录");
			dialog.setButtonText("知道了");
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.welcome_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
}
