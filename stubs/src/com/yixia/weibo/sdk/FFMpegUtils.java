/*
 * Stand-in for the Yixia SDK's FFmpeg helper (native code, not served): a thumbnail is a JPEG of
 * the video's picture at the given second, scaled to the given "WxH" size. Pictures come from
 * Android's MediaMetadataRetriever, or, for the recorder stand-in's own videos, straight out of
 * the file (TinyMp4); a video with no readable picture gives no thumbnail (false).
 */
package com.yixia.weibo.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFMpegUtils {

	public static boolean captureThumbnails(String videoPath, String outputPath, String size) {
		return captureThumbnails(videoPath, outputPath, size, "0");
	}

	public static boolean captureThumbnails(String videoPath, String outputPath, String size, String second) {
		File video = new File(videoPath);
		if (!video.isFile() || video.length() == 0) {
			return false;
		}
		long ms;
		try {
			ms = (long) (Double.parseDouble(second) * 1000);
		} catch (RuntimeException e) {
			ms = 0;
		}
		Bitmap frame = null;
		int[] luma = TinyMp4.lumaAt(video, ms);
		if (luma != null) {
			int[] colors = new int[luma.length];
			for (int i = 0; i < luma.length; i++) {
				colors[i] = Color.rgb(luma[i], luma[i], luma[i]);
			}
			frame = Bitmap.createBitmap(colors, TinyMp4.SIZE, TinyMp4.SIZE, Bitmap.Config.ARGB_8888);
		} else {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoPath);
				frame = retriever.getFrameAtTime(ms * 1000);
			} catch (RuntimeException e) {
				frame = null;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					// nothing held
				}
			}
		}
		if (frame == null) {
			return false;
		}
		int w = frame.getWidth(), h = frame.getHeight();
		String[] wh = size == null ? new String[0] : size.split("x");
		try {
			w = Integer.parseInt(wh[0].trim());
			h = Integer.parseInt(wh[1].trim());
		} catch (RuntimeException e) {
			// keep the picture's own size
		}
		Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, false);
		File out = new File(outputPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
