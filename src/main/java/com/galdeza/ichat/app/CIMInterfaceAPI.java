/*
 * Static entry points that pass chat server connection and teardown to CIMConnectorManager, which
 * is given the application instance as context.
 */
package com.galdeza.ichat.app;

import com.galdeza.ichat.cim.client.android.CIMConnectorManager;

/**
 * 聊天服务器的入口：连接（连上后自动登录）与销毁
 */
public class CIMInterfaceAPI {

	/**
	 * 连接聊天服务器；已连接时直接登录（未授权时）
	 *
	 * @param from 调用来源，记日志用
	 */
	public static void connection(String host, int port, String from) {
		CIMConnectorManager.getManager(GaldezaApplication.getInstance()).connect(host, port, from);
	}

	public static void destroy() {
		CIMConnectorManager.destroy();
	}
}
