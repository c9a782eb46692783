package com.galdeza.ichat.app;

import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.galdeza.ichat.util.MD5Util;

import java.io.File;
import java.net.URI;

/**
 * 全局常量：服务器地址、聊天服务器、本地目录
 * <p>
 * The server address and the chat host and port come from settings (system properties
 * ichat.server.url, ichat.cim.host and ichat.cim.port) whose defaults are this machine. They stay
 * reassignable: a redirect from the server (code 301) or the path lookup moves them. The endpoint
 * URLs are in URLConstant, built from SERVER_URL.
 */
public class Constant {

	/**
	 * 接口服务器地址
	 */
	public static String SERVER_URL = System.getProperty("ichat.server.url", "http://127.0.0.1:8080");

	/**
	 * 聊天服务器地址
	 */
	public static String CIM_SERVER_HOST = System.getProperty("ichat.cim.host", "127.0.0.1");

	/**
	 * 聊天服务器端口
	 */
	public static int CIM_SERVER_PORT = Integer.getInteger("ichat.cim.port", 23456);

	/**
	 * 获取服务器地址（host、port、timestamp）
	 */
	public static String DEFAULT_PATH = SERVER_URL + "/cgi/server_path.api";

	/**
	 * 备用的获取服务器地址
	 */
	public static String DEFAULT_PATH2 = SERVER_URL + "/cgi/server_pathBak.api";

	/**
	 * 版本更新
	 */
	public static String UPDATE_URL = SERVER_URL + "/cgi/version_checkUpdate.api";

	/**
	 * 微信开放平台接口的地址（取用户信息等）：设置 ichat.wx.api.url，默认为接口服务器（那里有它的替身）
	 */
	public static String wxApiUrl() {
		return System.getProperty("ichat.wx.api.url", SERVER_URL);
	}

	/**
	 * 聊天记录每页条数
	 */
	public static final int MESSAGE_PAGE_SIZE = 20;

	/**
	 * 定位失败时的默认坐标
	 */
	public static final LatLng DEFAULT_LATLNG = new LatLng(39.915, 116.404);

	public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/ichat";
	public static final String CACHE_DIR = BASE_DIR + "/cache";
	public static final String VIDEO_DIR = BASE_DIR + "/video";
	public static final String EXPORT_VIDEO_DIR = BASE_DIR + "/export/video";
	/** 以 "/" 结尾：调用处直接在后面接文件名 */
	public static final String EXPORT_IMAGE_DIR = BASE_DIR + "/export/image/";
	public static final String DOWNLOAD_DIR = BASE_DIR + "/download";
	public static final String LOG_DIR = BASE_DIR + "/log";

	/**
	 * Moves SERVER_URL and the server-bound addresses here to CIM_SERVER_HOST, keeping scheme, port
	 * and path. Call URLConstant.reSet() afterwards for the endpoints.
	 */
	public static void reSetSERVER_URL() {
		URI old = URI.create(SERVER_URL);
		SERVER_URL = old.getScheme() + "://" + CIM_SERVER_HOST + (old.getPort() < 0 ? "" : ":" + old.getPort())
				+ (old.getPath() == null ? "" : old.getPath());
		DEFAULT_PATH = SERVER_URL + "/cgi/server_path.api";
		DEFAULT_PATH2 = SERVER_URL + "/cgi/server_pathBak.api";
		UPDATE_URL = SERVER_URL + "/cgi/version_checkUpdate.api";
	}

	/**
	 * 文件（头像、图片、语音、视频）地址：文件存储上的 key 转为下载地址
	 */
	public static class BuildIconUrl {

		public static String getIconUrl(String key) {
			if (key == null || key.length() == 0 || key.startsWith("http://") || key.startsWith("https://")) {
				return key;
			}
			return SERVER_URL + "/oss/" + key;
		}

		public static String getUserIconUrl(String icon) {
			return getIconUrl(icon);
		}

		public static String getUserIconUrlByUserId(String userId) {
			return SERVER_URL + "/icon/user/" + userId;
		}

		public static String getGroupIconUrlByID(String groupId) {
			return SERVER_URL + "/icon/group/" + groupId;
		}

		/**
		 * The image loader's disc cache file of a key: CACHE_DIR / md5(url).
		 */
		public static String getCacheIconPath(String key) {
			return CACHE_DIR + File.separator + MD5Util.getMD5(getIconUrl(key));
		}

		public static boolean isExitIconFile(String key) {
			return key != null && new File(getCacheIconPath(key)).exists();
		}
	}
}
