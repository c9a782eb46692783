/*
 * Loads local files and content URIs at a bounded size, rights them by EXIF, writes JPEG files,
 * and builds QR codes, rounded corners and frames. Each decode takes two steps: a power-of-two
 * sample from sampleSize cuts memory while decoding, then scale trims the result to the exact
 * maximum side. scale returns its input itself when it is already small enough, and getThumbnail
 * relies on that identity to decide whether to write a file.
 */
package com.galdeza.ichat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import com.galdeza.ichat.app.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的读取、缩放、保存与二维码
 */
public class BitmapUtil {

	/** 缩略图最长边 */
	private static final int THUMBNAIL_SIZE = 200;

	/** 大图（"_800"）最长边 */
	private static final int LARGE_SIZE = 800;

	/** 表情最长边 */
	private static final int FACE_SIZE = 240;

	/**
	 * 按最长边不超过 maxSide 算采样率
	 */
	private static int sampleSize(int w, int h, int maxSide) {
		int sample = 1;
		// Doubles only while the next halving still keeps the longest side at or above maxSide, so
		// sampling alone does not shrink below the target. Example: 3000x2000 at 800. 3000/2 =
		// 1500 moves to 2, then 3000/4 = 750 stops, so the decode yields 1500x1000.
		while (Math.max(w, h) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 读文件成图，最长边缩到 maxSide 以内；读不了时抛 FileNotFoundException
	 */
	private static Bitmap decodeFile(String path, int maxSide) throws FileNotFoundException {
		// no file, no picture (a host that makes up bounds for any path must not say otherwise)
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: reads the size without allocating pixels, and a non-image leaves a
		// dimension that is not positive.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new FileNotFoundException("not an image: " + path);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxSide);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new FileNotFoundException("cannot decode: " + path);
		}
		// The sampled image can still be just under twice the target; scale brings it down
		// exactly.
		return scale(bitmap, maxSide);
	}

	/**
	 * 等比缩到最长边不超过 maxSide；本来就小时返回原图
	 */
	private static Bitmap scale(Bitmap bitmap, int maxSide) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (Math.max(w, h) <= maxSide) {
			return bitmap;
		}
		float r = (float) maxSide / Math.max(w, h);
		// Example: 1600x1200 at 800 gives r = 0.5 and 800x600. Math.max(1, ...) stops a thin image
		// from losing a side: 10000x1 gives round(0.08) = 0, lifted to 1. The input bitmap is not
		// recycled.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * r)), Math.max(1, Math.round(h * r)), true);
	}

	/**
	 * 读本地图片，最长边不超过屏幕的长边
	 */
	public static Bitmap getBitmapFronPath(Context context, String path) throws FileNotFoundException {
		int screen = Math.max(PixelUtil.getWidth(context), PixelUtil.getHeight(context));
		// The cap is the larger of the screen's long side and 800: a 1920x1080 screen gives 1920,
		// a 480x320 screen gives 800.
		return decodeFile(path, Math.max(screen, LARGE_SIZE));
	}

	/**
	 * 读本地图片做表情，最长边不超过 240
	 */
	public static Bitmap getFaceBitmapFronPath(Context context, String path) throws FileNotFoundException {
		return decodeFile(path, FACE_SIZE);
	}

	/**
	 * 读图片（uri 优先，否则 path），最长边缩到 maxSide（null 时 800）
	 */
	public static Bitmap getResizedBitmap(String path, Integer maxSide, Context context, Uri uri) throws IOException {
		int max = maxSide == null ? LARGE_SIZE : maxSide;
		if (uri == null) {
			return decodeFile(path, max);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds pass consumes the first one. If that pass
		// finds no image, sampleSize gets sizes that are not positive and returns 1, and the null
		// decode below raises IOException.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, max);
		in = context.getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			if (bitmap == null) {
				throw new IOException("cannot decode: " + uri);
			}
			return scale(bitmap, max);
		} finally {
			in.close();
		}
	}

	/**
	 * 按照片的 EXIF 方向把图转正
	 */
	public static Bitmap getRotationBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the three plain rotations are handled. Mirrored orientations and a missing tag
			// leave degree at 0, so the input is returned as is.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			return bitmap;
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Builds a new filtered bitmap whose width and height swap for 90 and 270; the input is
		// not recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * 存为 JPEG，成功返回 true
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
		if (bitmap == null || file == null) {
			return false;
		}
		if (file.getParentFile() != null) {
			// Parent directories are created first. If that fails, FileOutputStream throws and the
			// result is false.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, File file) {
		return saveBitmap(bitmap, file, 80);
	}

	/**
	 * 本地图片缩到 800 存为 dir 下的 name
	 */
	public static void saveBitmapFronPath(String path, String name, String dir) throws FileNotFoundException {
		Bitmap bitmap = decodeFile(path, LARGE_SIZE);
		// Read and save failures both surface as FileNotFoundException, the second naming the
		// target path.
		if (!saveBitmap(bitmap, new File(dir, name), 80)) {
			throw new FileNotFoundException(dir + "/" + name);
		}
	}

	/**
	 * 大图：最长边缩到 800 存入 file，返回缩好的图
	 */
	public static Bitmap compressionAndSavePhoto(Bitmap bitmap, File file) {
		Bitmap large = scale(bitmap, LARGE_SIZE);
		// The returned bitmap does not depend on whether the save succeeded.
		saveBitmap(large, file, 80);
		return large;
	}

	/**
	 * 缩略图：最长边缩到 200，存为缓存目录下名为 key 的文件。图本来就小时不另存，返回原图
	 */
	public static Bitmap getThumbnail(Bitmap bitmap, String key, int quality) {
		if (bitmap == null) {
			return null;
		}
		Bitmap thumbnail = scale(bitmap, THUMBNAIL_SIZE);
		// Identity test on scale's result: a file is written only when a smaller copy was made.
		if (thumbnail != bitmap) {
			saveBitmap(thumbnail, new File(Constant.CACHE_DIR, key), quality);
		}
		return thumbnail;
	}

	public static Bitmap getThumbnail(Bitmap bitmap, String key) {
		return getThumbnail(bitmap, key, 80);
	}

	/**
	 * 二维码（黑白），失败时为 null
	 */
	public static Bitmap createQrCode(String content, int width, int height) {
		if (StringUtils.isEmpty(content) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// One module of quiet zone around the symbol.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// Row-major, one ARGB int per pixel: 200x200 needs 40,000 entries.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			LogUtils.d("createQrCode:" + e);
			return null;
		}
	}

	/**
	 * 圆角
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source only where the rounded rectangle was drawn, so the corners stay
		// transparent in the ARGB_8888 result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/**
	 * 四周加一圈 width 宽的 color 边框
	 */
	public static Bitmap addFrameBitmap(Bitmap bitmap, int width, int color) {
		// The output grows by the border on each side: 100x80 with width 5 becomes 110x90, with
		// the source drawn at (5, 5).
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + width * 2, bitmap.getHeight() + width * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(color);
		canvas.drawBitmap(bitmap, width, width, null);
		return out;
	}
}
