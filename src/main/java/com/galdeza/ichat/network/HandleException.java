/*
 * Prints an OSS exception's stack trace, then reads either its local cause or the server response
 * details, depending on its type.
 */
package com.galdeza.ichat.network;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

public class HandleException {
	/**
	 * 处理OSS异常：打印堆栈并读取异常信息
	 * @param ex
	 */
	public static void handleException(OSSException ex) {
		ex.printStackTrace();

		// LOCAL_EXCEPTION wraps a cause and message; OSS_EXCEPTION carries an OSSResponseInfo with
		// status code, error code, request id and host id.
		if (ex.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {
			ex.getObjectKey();
			ex.getMessage();
			ex.getException();
		} else if (ex.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
			ex.getObjectKey();
			OSSResponseInfo info = ex.getOssRespInfo();

			info.getStatusCode();
			info.getResponseInfoDom();
			info.getCode();
			info.getRequestId();
			info.getHostId();
			info.getMessage();
		}
	}
}
