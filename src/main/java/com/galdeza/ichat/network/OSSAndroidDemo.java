package com.galdeza.ichat.network;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.galdeza.ichat.app.Constant;

/**
 * 文件存储（OSS）：图片、语音、视频、头像按 key 存放在服务器的文件存储上，
 * 地址与 Constant.BuildIconUrl.getIconUrl(key) 相同（SERVER_URL/oss/key）。
 */
public class OSSAndroidDemo {

	public static OSSService ossService;

	public static String bucketName = "ichat";

	public void main(Context context) {
		ossService = new OSSService() {
			// 服务器地址可能被重定向（Constant.reSetSERVER_URL），每次请求都取当前地址
			@Override
			public String getGlobalDefaultHostId() {
				return Constant.SERVER_URL + "/oss";
			}
		};
	}
}
