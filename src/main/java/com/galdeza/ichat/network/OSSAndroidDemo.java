package com.galdeza.ichat.network;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.galdeza.ichat.app.Constant;

/**
 * 文件存储（OSS）：图片、语音、视频、头像按 key 存放在服务器的文件存储上，
 * 下载地址与 Constant.BuildIconUrl.getIconUrl(key) 相同（SERVER_URL/oss/key）。
 */
public class OSSAndroidDemo {

	public static OSSService ossService = OSSServiceProvider.getService();

	public static String bucketName = "ichat";

	public void main(Context context) {
		ossService.setGlobalDefaultHostId(Constant.SERVER_URL + "/oss");
	}
}
