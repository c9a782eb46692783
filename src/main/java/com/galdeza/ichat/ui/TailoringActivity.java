package com.galdeza.ichat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.GaldezaApplication.CacheMapKeys;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像：读取 cacheMap 里 IMGTEMP_PATH 的图片，拖动、双指缩放，把 ClipView 框内的部分存成文件，
 * 路径放进 IMGTEMP_PATH_2，返回 RESULT_OK。
 */
public class TailoringActivity extends CommonBaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private ImageView imageView;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		imageView = (ImageView) findViewById(R.id.tailoring_image);
		findViewById(R.id.tailoring_ok).setOnClickListener(this);
		findViewById(R.id.tailoring_cancel).setOnClickListener(this);
		String path = (String) GaldezaApplication.cacheMap.get(CacheMapKeys.IMGTEMP_PATH);
		bitmap = path == null ? null : decode(path);
		if (bitmap == null) {
			showToask("图片没找到");
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
		imageView.post(new Runnable() {
			@Override
			public void run() {
				fitToFrame();
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.activity_tailoring;
	}

	/** 裁剪框（与 ClipView 画的一致），视图坐标 */
	protected RectF getFrame(int w, int h) {
		return new RectF(ClipView.SX, (h - w) / 2f, w - ClipView.EX, (h + w) / 2f);
	}

	/** 图片缩放到盖满裁剪框并居中 */
	private void fitToFrame() {
		RectF f = getFrame(imageView.getWidth(), imageView.getHeight());
		float s = Math.max(f.width() / bitmap.getWidth(), f.height() / bitmap.getHeight());
		matrix.setScale(s, s);
		matrix.postTranslate(f.centerX() - bitmap.getWidth() * s / 2, f.centerY() - bitmap.getHeight() * s / 2);
		imageView.setImageMatrix(matrix);
	}

	/** 按显示需要缩小采样，长边不超过 1280 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1280) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		scaleDetector.onTouchEvent(e);
		if (e.getPointerCount() == 1 && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
			imageView.setImageMatrix(matrix);
		}
		int i = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
		lastX = e.getX(i);
		lastY = e.getY(i);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tailoring_ok:
			RectF f = getFrame(imageView.getWidth(), imageView.getHeight());
			Bitmap out = Bitmap.createBitmap(Math.max(1, (int) f.width()), Math.max(1, (int) f.height()),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			canvas.translate(-f.left, -f.top);
			canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
			File file = new File(Constant.CACHE_DIR, StringUtils.getUUID() + ".jpg");
			try {
				file.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(file);
				out.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.close();
			} catch (Exception e) {
				showToask("保存图片失败");
				return;
			}
			GaldezaApplication.cacheMap.put(CacheMapKeys.IMGTEMP_PATH_2, file.getAbsolutePath());
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			finish();
			break;
		case R.id.tailoring_cancel:
			finish();
			break;
		}
	}
}
