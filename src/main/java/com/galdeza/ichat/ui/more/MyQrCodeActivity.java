/*
 * Shows a static QR business card: name, account, avatar, and a QR code for the same registration
 * link used by the invite screen, with the encoded phone and the codenum user id. Everything is
 * built once from onCreate. The code is neither saved nor shared, and only the back button reacts
 * to taps.
 */
package com.galdeza.ichat.ui.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.AppUtils;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.PixelUtil;

/** 我的二维码名片页面 **/
public class MyQrCodeActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * self is read from GaldezaApplication when the instance is constructed. The QR link instead
	 * reads the current user from UserDBManager.
	 */
	private User self = GaldezaApplication.getInstance().getCurrentUser();
	private ImageView ivMyQrCode;
	private int Width;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);

		// 初始化二维码宽度
		Width = PixelUtil.getWidth(this);

		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.my_qrcode));
		((TextView)findViewById(R.id.tv_my_nickname)).setText(self.getName());
		((TextView)findViewById(R.id.tv_my_account)).setText(self.account);
		((WebImageView)findViewById(R.id.iv_my_icon)).load(Constant.BuildIconUrl.getIconUrl(self.getWebIcon()), self.getDefaultIconRID());
		ivMyQrCode = (ImageView)findViewById(R.id.iv_my_qrcode);
		String mInvitecode;
		try {
			mInvitecode = (URLConstant.USER_TOREGISTERBYIE + "?phone="
					+ Des3.encode(UserDBManager.getManager().getCurrentUser()
							.getPhone(), "PLACEHOLDER_DES3_KEY_24B")
					+ "&codenum="
					+ UserDBManager.getManager().getCurrentUser().getId());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 1 decodes the logo at full size for the larger QR code below.
			options.inSampleSize = 1;
			Bitmap bmLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_about, options);
			
			// The QR code side is Width*2/3: a 1080 px wide screen gives 720 px.
			// AppUtils.toConformBitmap combines it with the logo.
			Bitmap mBitmap = AppUtils.toConformBitmap(
					BitmapUtil.createQrCode(mInvitecode, Width * 2 / 3,
							Width * 2 / 3), bmLogo);
			ivMyQrCode.setImageBitmap(mBitmap);
		} catch (Exception e) {
			// On failure the error is logged and the QR view stays empty. The name, account and
			// avatar set above still show.
			Log.e("MyQrCodeActivity", "Failed to create QR code", e);
			
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		}
	}

}
