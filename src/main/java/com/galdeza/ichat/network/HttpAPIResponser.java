package com.galdeza.ichat.network;

import com.galdeza.ichat.bean.Page;

import java.util.List;
import java.util.Map;

/**
 * getRequestParams runs when a request is made; the result callbacks run on the handler's thread.
 */
public interface HttpAPIResponser {
	public Map<String, Object> getRequestParams();

	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url);

	public void onFailed(Exception e, String url);

	// 发起请求时回调
	public void onRequest(String url);
}
