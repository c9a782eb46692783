/*
 * Local file helpers for the app's storage directories, the bundled database, bitmaps, copies,
 * hashes and size labels. Directory paths come from Constant, and the writing methods create any
 * missing parent directories first. Most methods catch IOException, log it through LogUtils and
 * carry on, so callers get no exception and must check the file themselves. The private close() is
 * shared by every stream-handling method so that cleanup in finally blocks cannot throw.
 */
package com.galdeza.ichat.util;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;

import com.galdeza.ichat.app.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 本地文件：目录初始化、保存、复制、MD5、大小显示
 */
public class FileUtil {

	/**
	 * 建好应用在存储卡上的目录
	 */
	public static void initSDDir() {
		// mkdirs also creates missing parents, so the order of this array does not matter.
		// Existing directories are skipped, and a failed mkdirs is not reported.
		String[] dirs = { Constant.BASE_DIR, Constant.CACHE_DIR, Constant.VIDEO_DIR, Constant.EXPORT_VIDEO_DIR,
				Constant.EXPORT_IMAGE_DIR, Constant.DOWNLOAD_DIR, Constant.LOG_DIR };
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * 清掉存储卡上应用的全部文件（老版本升级时）
	 */
	public static void distrory() {
		// Removes the whole BASE_DIR tree through delete() and recreates nothing, so initSDDir has
		// to run again before these directories are used.
		delete(new File(Constant.BASE_DIR));
	}

	/**
	 * 把 assets 里的数据库复制到应用的数据库目录（已有时不复制）
	 */
	public static void copyDB(String assetName, String dbName) {
		// The application is taken from ActivityThread, so no Context parameter is needed. An
		// existing target is left as it is, so a changed asset is not copied over an installed
		// database.
		Context app = ActivityThread.currentApplication();
		File target = app.getDatabasePath(dbName);
		if (target.exists()) {
			return;
		}
		// The databases directory may not exist yet on a fresh install.
		target.getParentFile().mkdirs();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = app.getAssets().open(assetName);
			out = new FileOutputStream(target);
			// The asset is copied in 8 KB chunks rather than read whole.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			LogUtils.d("copyDB:" + e);
			// The output is closed before the half-written file is deleted, and nulled so the
			// finally block does not close it again. Because the target is gone, the next call
			// copies from scratch.
			close(out);
			out = null;
			target.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a non-empty directory. listFiles returns
		// null on an I/O error, and then only the final delete is tried.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 建文件（连同上级目录），已存在时直接返回
	 */
	public static File creatSDFile(String path) {
		File file = new File(path);
		try {
			// getParentFile is null for a bare relative name such as "a.txt".
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// createNewFile returns false without error when the file already exists. Other
			// failures are only logged, so the returned File may not exist.
			file.createNewFile();
		} catch (IOException e) {
			LogUtils.d("creatSDFile:" + e);
		}
		return file;
	}

	/**
	 * 目录下的一个文件（目录不存在时建好）
	 */
	public static File getFilePath(String dir, String fileName) {
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		return new File(d, fileName);
	}

	/**
	 * 图片存为 JPEG（PNG 文件名存为 PNG），返回该文件
	 */
	public static File saveFile(File file, Bitmap bitmap) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The extension check ignores case, so "A.PNG" is saved as PNG, while "a.jpeg" or a name
		// with no extension is saved as JPEG.
		Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 80 applies to JPEG; PNG output is lossless and ignores it.
			bitmap.compress(format, 80, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.d("saveFile:" + e);
		} finally {
			close(out);
		}
		return file;
	}

	/**
	 * 复制文件
	 */
	public static void fileChannelCopy(File src, File dst) {
		if (dst.getParentFile() != null) {
			dst.getParentFile().mkdirs();
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			FileChannel ic = in.getChannel();
			// Opening the output stream already truncated dst, and the copy covers the source from
			// offset 0 to its full size at the time of the call.
			ic.transferTo(0, ic.size(), out.getChannel());
		} catch (IOException e) {
			LogUtils.d("fileChannelCopy:" + e);
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 文件内容的 MD5（32 位小写），读不了时为 null
	 */
	public static String getFileMD5(File file) {
		// Null, missing files and directories return null before any stream is opened.
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so the 16-byte MD5 digest gives 32
			// characters. The catch of Exception below also turns read errors into null.
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 扩展名（小写，不带点），没有时为 ""
	 */
	public static String getFileType(String path) {
		if (path == null) {
			return "";
		}
		// Only the part after the last '/' is searched, so a dot in a directory name is ignored.
		// For example, "/a.b/file" gives "", "pic.JPG" gives "jpg" and ".nomedia" gives "nomedia".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * Expects the form getFileType returns: lowercase, without the dot. "JPG" or ".jpg" give
	 * false.
	 */
	public static boolean isImage(String type) {
		return type != null && ("jpg".equals(type) || "jpeg".equals(type) || "png".equals(type)
				|| "gif".equals(type) || "bmp".equals(type) || "webp".equals(type));
	}

	/**
	 * 大小显示：B、KB、MB、GB
	 */
	public static String getSizeName(long size) {
		// "0.##" keeps at most two decimals and drops trailing zeros. For example, 512 gives
		// "512B", 1536 gives "1.5KB", 1048576 gives "1MB", and 3000000000 gives "2.79GB". Negative
		// sizes fall into the first branch, for example "-5B".
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}

	/**
	 * Failures on close are swallowed so that a finally block never throws over the original
	 * result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
