/*
 * Scans a QR code from a photo taken with the camera app or picked from the gallery.
 * onActivityResult gets the image Uri, decode downsamples the image and runs zxing over its
 * pixels, and onScanned routes the text. A group code fills apiParams with its inviterId and
 * groupId and starts a GROUP_QR request with this activity as responder. The requester reads those
 * params through getRequestParams, and onSuccess or onFailed then opens the join screen or shows a
 * hint. Any other text goes to ContentScanActivity.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.ContentScanActivity;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.contact.newgroup.ConfirmAddToGroupActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机拍的或相册选的图片用 zxing 解码。群二维码（GROUP_QR?inviterId=..&groupId=..）先向
 * GROUP_QR 取群信息再进 ConfirmAddToGroupActivity；其余内容交给 ContentScanActivity（链接在那里打开）。
 */
public class CaptureActivity extends Activity implements View.OnClickListener, HttpAPIResponser {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** 解码前把图缩到最长边不超过它 */
	private static final int MAX_SIDE = 1200;

	private File photoFile;
	private TextView hintTv;
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("扫一扫");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.btn_capture_camera).setOnClickListener(this);
		findViewById(R.id.btn_capture_album).setOnClickListener(this);
		hintTv = (TextView) findViewById(R.id.tv_capture_hint);
		// The camera writes here and onActivityResult reads the same file back, so both must use
		// this path; each shot overwrites the last.
		photoFile = new File(getCacheDir(), "capture.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_capture_camera:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// the camera is another app: it writes the private file through the app's provider
			camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.btn_capture_album:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			album.setType("image/*");
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the hint unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// For the camera, the image is read from photoFile, where EXTRA_OUTPUT told it to write.
		// The gallery's choice comes as the result Uri, and a missing one counts as no code.
		Uri uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(photoFile) : data == null ? null : data.getData();
		String text = uri == null ? null : decode(uri);
		if (text == null) {
			hintTv.setText("未发现二维码");
		} else {
			onScanned(text);
		}
	}

	/** 图中二维码的文字；读不了图或没有二维码时为 null */
	private String decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the size, so no pixels are allocated.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample size until the longer side fits MAX_SIDE. A 4000x3000 image goes
			// 4000, 2000, 1000 and decodes at sample size 4, about 1000x750. If the bounds pass
			// could not read the image, outWidth is -1 and the size stays 1.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap == null) {
				return null;
			}
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// TRY_HARDER trades speed for a more thorough search, and CHARACTER_SET has zxing read
			// the code's bytes as UTF-8.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			try {
				return new MultiFormatReader().decode(image, hints).getText();
			} catch (NotFoundException e) {
				// 有的码的数据里像有定位图形，zxing 找不到它的定位图形；只有码的图（存下的群名片）按纯码再读
				hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
				// If this retry also fails, its NotFoundException is a ReaderException and ends in
				// the null below.
				return new MultiFormatReader().decode(image, hints).getText();
			}
		} catch (IOException e) {
			return null;
		} catch (ReaderException e) {
			return null;
		}
	}

	private void onScanned(String text) {
		// Only text starting with the group address plus "?" counts as a group code. A query
		// parameter that is absent goes into apiParams as null.
		if (text.startsWith(URLConstant.GROUP_QR + "?")) {
			Uri qr = Uri.parse(text);
			apiParams.clear();
			apiParams.put("inviterId", qr.getQueryParameter("inviterId"));
			apiParams.put("groupId", qr.getQueryParameter("groupId"));
			hintTv.setText("正在获取群信息...");
			// The request reads apiParams via getRequestParams, so they must be filled before this
			// call.
			HttpAPIRequester.getInstance().execute(URLConstant.GROUP_QR, this);
		} else {
			Intent intent = new Intent(this, ContentScanActivity.class);
			intent.putExtra("content", text);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// The join screen needs both code "200" and a body, and the body's text is passed on as
		// the group info.
		if ("200".equals(code) && data != null) {
			Intent intent = new Intent(this, ConfirmAddToGroupActivity.class);
			intent.putExtra("groupInfo", data.toString());
			startActivity(intent);
			finish();
		} else {
			hintTv.setText("该群不存在");
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hintTv.setText("请求失败,请检查网络连接哦!");
	}

	@Override
	public void onRequest(String url) {
	}
}
