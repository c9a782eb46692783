/*
 * Shows a user's QR code in a dialog that closes on an outside touch. setFriend() looks for the
 * friend's avatar file on disk and builds a registration URL carrying the friend's key id.
 * createUserQrcode() encodes that URL as a square code of the width computed in the constructor.
 * When an avatar was found, it is painted shrunk and framed at the centre of the code.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.MD5FileNameGenerator;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.PixelUtil;

/**
 * 用户二维码弹窗
 */
public class QrcodeDialog extends Dialog implements android.view.View.OnClickListener{

	public QrcodeDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_qrcode);
		this.context=context;
		ivQrcode=(ImageView) findViewById(R.id.iv_qrcode);
		this.setCanceledOnTouchOutside(true);
		// Side length of the code: a third of PixelUtil.getWidth's value, so 1080 gives 360
		// pixels.
		width=PixelUtil.getWidth(getContext())/3;
	}
	
	private Context context;
	private Friend friend;
	private ImageView ivQrcode;
	private int width;
	
	public void setFriend(Friend friend){
		this.friend=friend;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the avatar at half width and half height; it is rescaled again before drawing.
		options.inSampleSize = 2;
		Bitmap userIcon=null;
        // 判断当前头像 是否存在
        if (Constant.BuildIconUrl.isExitIconFile(friend.getIcon())) {
            // The file name is the MD5 name the image loader's disk cache gives to the avatar's
            // URL.
            userIcon= BitmapFactory.decodeFile(Constant.CACHE_DIR + "/"
                    + new MD5FileNameGenerator().generate(Constant.BuildIconUrl.getIconUrl(friend.getIcon())));
        }
        try {
			// If building or setting the code throws, the exception is dropped and the image view
			// keeps what it showed before.
			String url=URLConstant.USER_TOREGISTERBYIE+"?codenum="+friend.getKeyId();
			Bitmap mBitmap=createUserQrcode(url, userIcon);
			ivQrcode.setImageBitmap(mBitmap);
		} catch (Exception e) {
		}
	}
	
	/**
     * 生成二维码 并自定义二维码图片
     * 
     */
    private Bitmap createUserQrcode(String info, Bitmap userIcon) {

        // Without an avatar the plain code is returned. Otherwise the avatar is scaled, rounded,
        // framed and drawn onto bg, which is returned in place of mBitmap.
        Bitmap mBitmap = BitmapUtil.createQrCode(info, width, width);

        if (userIcon != null) {
            Bitmap bg = Bitmap.createBitmap(mBitmap);

            Canvas canvas = new Canvas(bg);

            Paint paint = new Paint();

            int bgWidth = mBitmap.getWidth();
            int bgHeight = mBitmap.getHeight();

            int iconWidth = userIcon.getWidth();
            int iconHeight = userIcon.getHeight();
            Matrix matrix = new Matrix();
            // The same factor on both axes keeps the avatar's aspect ratio while its width becomes
            // a fifth of the code's: a 360-pixel code and a 180-pixel avatar give 0.4, so 72
            // pixels.
            matrix.postScale(bgWidth / 5.0f / iconWidth, bgWidth / 5.0f
                    / iconWidth);

            userIcon = Bitmap.createBitmap(userIcon, 0, 0, iconWidth,
                    iconHeight, matrix, true);

            // logo 圆角矩形，白色边框，再做圆角
            userIcon = BitmapUtil.getRoundedCornerBitmap(userIcon, 10);
            userIcon = BitmapUtil.addFrameBitmap(userIcon, 10, Color.WHITE);
            userIcon = BitmapUtil.getRoundedCornerBitmap(userIcon, 10);

            // Sizes are read again because the rounding and framing calls return new bitmaps.
            // Centring uses these sizes: a 92-pixel logo on a 360-pixel code is drawn at offset
            // 134.
            iconWidth = userIcon.getWidth();
            iconHeight = userIcon.getHeight();

            paint = new Paint();

            // 绘制logo

            canvas.drawBitmap(userIcon, Math.abs(bgWidth - iconWidth) / 2,
                    Math.abs(bgHeight - iconHeight) / 2, paint);

            paint = new Paint();

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = bg;
        }
        return mBitmap;

    }

	/**
	 * The switch has only a default branch, so any click is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
