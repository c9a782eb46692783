/*
 * Runs form posts to server URLs on a shared pool of worker threads and hands each parsed answer
 * back through a Handler to the responder that asked. Each execute form builds a slot key from the
 * URL and the responder's identity, asks canDopost whether the slot is free, registers the
 * responder under that key, copies the parameters, and queues a task that calls httpPost and
 * parses the JSON body with fastjson. The task packs the outcome into a Message (what 0 for a
 * result with data, 1 for a failure, 2 for a code-only result). handleMessage looks the responder
 * up by key, calls it, and clears the slot's time stamp. The responder and time maps are static,
 * so every instance and subclass shares them, and onDestroy empties both for all of them.
 */
package com.galdeza.ichat.network;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Posts multipart form requests on a shared thread pool and delivers results through callbacks
 * on the handler's thread, one slot per URL and responder: a responder's repeat post of a URL
 * within a second of its last, still unanswered, is dropped. Two screens (or fragments) that post
 * the same URL each get their own answer.
 */
public class HttpAPIRequester {
	/**
	 * Instance handed out by getInstance; subclass objects made with new are separate instances
	 * that share only the static maps and the pool.
	 */
	public static HttpAPIRequester mrApiRequester;

	private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Three core threads with an unbounded queue: ThreadPoolExecutor adds threads past the core
	 * count only when the queue refuses a task, so at most three posts run at once and the rest
	 * wait in order.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5,
			20, TimeUnit.SECONDS, queue);
	/**
	 * Read timeout in milliseconds: a connected request that gets no data for 30 seconds fails.
	 */
	private static final int SO_TIMEOUT = 30000;
	/**
	 * Connect timeout in milliseconds, 15 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	/**
	 * Minimum gap in milliseconds between two accepted posts of one slot, checked by canDopost.
	 */
	private static final int CONNECTION_TIME = 1000;

	/**
	 * Responder per slot key; an entry stays after its answer is delivered, and is replaced only
	 * by the next post of the same slot or dropped by onDestroy.
	 */
	private static HashMap<String, HttpAPIResponser> mResponsers = new HashMap<String, HttpAPIResponser>();

	/**
	 * Holds the time of the last accepted post per URL and responder. It is removed when a result
	 * or failure is delivered, so the URL opens again at once.
	 */
	private static HashMap<String, Long> mTime = new HashMap<String, Long>();

	/**
	 * The responder of the three-argument execute and executeBackground forms.
	 */
	protected HttpAPIResponser responser;

	public HttpAPIRequester() {
	}

	public HttpAPIRequester(HttpAPIResponser responser) {
		this.responser = responser;
	}

	/**
	 * Creates the shared instance on first call, and at that moment also swaps both static maps
	 * for empty ones, so slots registered earlier by other instances are forgotten.
	 */
	public static HttpAPIRequester getInstance() {
		if (mrApiRequester == null) {
			mrApiRequester = new HttpAPIRequester();
			mResponsers = new HashMap<String, HttpAPIResponser>();
			mTime = new HashMap<String, Long>();
		}
		return mrApiRequester;
	}

	/**
	 * Code-only form: the caller's map is posted, and a non-empty answer is sent as what 2, so the
	 * responder's onSuccess gets only the code and URL, with data, list and page null.
	 */
	public void execute(final HashMap<String, Object> apiParams,
			final String url, HttpAPIResponser res) {

		// 点击链接判断大于1秒才允许提交
		final String key = key(url, res);
		// A slot still inside its one-second window is dropped without any callback.
		if (canDopost(key)) {
			if (mResponsers.containsKey(key)) {
				mResponsers.remove(key);
			}

			mResponsers.put(key, res);
			final Map<String, Object> params = copy(apiParams);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// obtainMessage ties the message to this instance's handler, whose thread is
					// the one that built the instance.
					Message message = handler.obtainMessage();
					HashMap<String, Object> data = new HashMap<String, Object>();
					try {
						// httpPost returns null on a transport error or a status other than 200;
						// both land in the else branch as a netError failure.
						String dataString = httpPost(url, params);
						if (StringUtils.isNotEmpty(dataString)) {
							// A body that does not parse as a JSON object ends in the catch below
							// and is delivered as a failure.
							JSONObject json = JSON.parseObject(dataString);
							// getString gives null when the field is absent; the handler then
							// passes the text "null" through String.valueOf.
							String code = json.getString("code");
							data.put("code", code);
							data.put("url", url);
							data.put("key", key);
							message.getData().putSerializable("data", data);
							message.what = 2;
						} else {
							message.getData().putSerializable("exception",
									new Exception("netError"));
							message.getData().putSerializable("url", url);
							message.getData().putSerializable("key", key);
							message.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The exception goes into the Bundle as a Serializable; url and key travel
						// beside it so case 1 of the handler can find the responder.
						message.getData().putSerializable("exception", e);
						message.getData().putSerializable("url", url);
						message.getData().putSerializable("key", key);
						message.what = 1;
					}
					// Sent from the pool thread; the callback runs later on the handler's thread,
					// after any messages already queued there.
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * Parameters are read from the responder when the request is made (screens refill one map
	 * for their next request). The "data" field is delivered as a string, or the whole body if
	 * that field is absent.
	 */
	public void execute(final String url, HttpAPIResponser res) {
		// 点击链接判断大于1秒才允许提交
		final String key = key(url, res);
		if (canDopost(key)) {
			if (mResponsers.containsKey(key)) {
				mResponsers.remove(key);
			}
			mResponsers.put(key, res);
			// The map was just given res, so this check fails only when res is null, and then
			// nothing is posted.
			if (mResponsers.get(key) != null) {
				final Map<String, Object> params = copy(res.getRequestParams());
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						HashMap<String, Object> data = new HashMap<String, Object>();
						try {
							String dataString = httpPost(url, params);
							if (StringUtils.isNotEmpty(dataString)) {
								JSONObject json = JSON.parseObject(dataString);
								data.put("url", url);
								data.put("key", key);
								if (json.containsKey("code")) {
									data.put("code", json.getString("code"));
								}
								// Both branches below overwrite this with 0, so this form always
								// delivers what 0 and the responder always gets a data value.
								message.what = 2;
								if (json.containsKey("data")) {
									// getString renders an object or array field as its JSON text,
									// so the responder receives a String either way.
									data.put("data", json.getString("data"));
									message.what = 0;
								} else {
									// Without a data field the whole body text is delivered; e.g.
									// {"code":"200"} arrives as that same string.
									data.put("data", dataString);
									message.what = 0;
								}
								message.getData().putSerializable("data", data);
							} else {
								message.getData().putSerializable("exception",
										new Exception("netError"));
								message.getData().putSerializable("url", url);
								message.getData().putSerializable("key", key);
								message.what = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
							message.getData().putSerializable("exception", e);
							message.getData().putSerializable("url", url);
							message.getData().putSerializable("key", key);
							message.what = 1;
						}
						handler.sendMessage(message);
					}
				});
			}
		}
	}

	/*
	 * dtype 有data字段 泛型类型 dltype 有list字段 泛型列表类型
	 */
	// 点击链接判断大于1秒才允许提交
	public void execute(final Type dtype, final Type dltype, final String url,
			HttpAPIResponser res) {
		final String key = key(url, res);
		if (canDopost(key)) {
			if (mResponsers.containsKey(key)) {
				mResponsers.remove(key);
			}
			mResponsers.put(key, res);

			if (mResponsers.get(key) != null) {
				// Only this form calls the responder's onRequest, and it does so synchronously on
				// the calling thread before the post is queued.
				final Type dataType = dtype;
				final Type dataListType = dltype;
				// 发起请求时回调
				mResponsers.get(key).onRequest(url);
				final Map<String, Object> params = copy(res.getRequestParams());
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						HashMap<String, Object> data = new HashMap<String, Object>();
						try {
							F.out(">>>>>>>>>>>>>>>>>>>>>>request:" + url + params);
							String dataString = httpPost(url, params);
							if (StringUtils.isNotEmpty(dataString)) {
								JSONObject json = JSON.parseObject(dataString);
								data.put("url", url);
								data.put("key", key);
								// Bodies without a code field skip all typed parsing and are
								// delivered whole as data.
								if (json.containsKey("code")) {
									data.put("code", json.getString("code"));
									if (json.containsKey("data")) {
										// With a data type, the data object is converted to that
										// type; without one, data is kept as its JSON text.
										if (dataType != null) {
											if (!"".equals(json.getJSONObject("data")
													.toJSONString())) {
												// Re-serialising and parsing again lets fastjson
												// build the requested type, generic types included,
												// from the object.
												dataString = json.getJSONObject(
														"data").toJSONString();
												data.put("data", JSON
														.parseObject(dataString,
																dataType));

											} else {
												data.put("data", null);
											}
										} else {
											dataString = json.getString("data");
											data.put("data", dataString);
											// isJson guards the inner parse: a data value that is
											// a plain string or an array gives false and skips the
											// giftList lookup.
											if (dataString != null && isJson(dataString)){
												if (!"".equals(dataString)){
													JSONObject js=JSON.parseObject(dataString);
													//红包子层giftList
													if (dataListType != null&&js.containsKey("giftList")) {
														// A giftList array inside data becomes the list when
														// a list type is given; e.g. data {"giftList":[...]}
														// yields list parsed as dltype.
														dataString = js.getJSONArray("giftList")
																.toJSONString();
														data.put("list", JSON.parseObject(dataString,dataListType));
													}

												}

											}
										}
									}
									// A top-level dataList is parsed after the giftList step, so
									// when both exist the dataList result replaces the list.
									if (json.containsKey("dataList")
											&& dataListType != null) {
										dataString = json.getJSONArray("dataList")
												.toJSONString();
										data.put("list", JSON.parseObject(
												dataString, dataListType));
									}
									// page must be an object; its JSON is mapped onto Page and
									// handed to the responder's onSuccess.
									if (json.containsKey("page")
											&& json.getJSONObject("page") != null) {
										dataString = json.getJSONObject("page")
												.toJSONString();
										data.put("page", JSON.parseObject(
												dataString, Page.class));
									}
									if (!json.containsKey("data") && dataType != null) {
										data.put("json", dataString);

									}
								} else {
									data.put("data", dataString);
								}
								message.getData().putSerializable("data", data);
								// Any non-empty body that parses as a JSON object ends as what 0,
								// whether or not its code reports success; responders inspect the
								// code themselves.
								message.what = 0;
							} else {
								message.getData().putSerializable("exception",
										new Exception("netError"));
								message.getData().putSerializable("url", url);
								message.getData().putSerializable("key", key);
								message.what = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
							message.getData().putSerializable("exception", e);
							message.getData().putSerializable("url", url);
							message.getData().putSerializable("key", key);
							message.what = 1;
						}
						handler.sendMessage(message);
					}
				});
			}
		}
	}
	public void execute(Type dtype, Type dltype, String url) {
		execute(dtype, dltype, url, responser);
	}

	public void execute(HashMap<String, Object> apiParams, String url) {
		execute(apiParams, url, responser);
	}

	/**
	 * 后台请求，只在成功时回调
	 *
	 * @param dtype    data字段的类型
	 * @param dltype  dataList字段的列表类型
	 * @param url 
	 * @param res
	 */
	public void executeBackground(final Type dtype, final Type dltype, final String url,
			HttpAPIResponser res) {
		final String key = key(url, res);
		if (canDopost(key)) {
			if (mResponsers.containsKey(key)) {//mResponsers HashMap<String, HttpAPIResponser>()
				mResponsers.remove(key);
			}
			mResponsers.put(key, res);
			if (mResponsers.get(key) != null) {
				final Type dataType = dtype;
				final Type dataListType = dltype;
				final Map<String, Object> params = copy(res.getRequestParams());
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage();
						HashMap<String, Object> data = new HashMap<String, Object>();
						try {
							String dataString = httpPost(url, params);
							// Nothing is sent when the body is null or anything throws, so the
							// slot's time stamp is not cleared and the slot reopens only after its
							// one-second window.
							if (dataString != null) {
								JSONObject json = JSON.parseObject(dataString);
								data.put("code", json.getString("code"));
								data.put("url", url);
								data.put("key", key);
								// With no data type, no data entry is made and the responder's
								// data argument is null; the list comes only from the top-level
								// dataList, with no giftList lookup.
								if (json.containsKey("data") && dataType != null) {
									if (!"".equals(json.getJSONObject("data"))) {
										dataString = json.getJSONObject("data")
												.toJSONString();
										data.put("data", JSON.parseObject(
												dataString, dataType));
									} else {
										data.put("data", null);
									}
								}
								if (json.containsKey("dataList")
										&& dataListType != null) {
									dataString = json.getJSONArray("dataList")
											.toJSONString();
									data.put("list", JSON.parseObject(
											dataString, dataListType));
								}
								if (json.containsKey("page")
										&& json.getJSONObject("page") != null) {
									dataString = json.getJSONObject("page")
											.toJSONString();
									data.put("page", JSON.parseObject(
											dataString, Page.class));
								}
								message.getData().putSerializable("data", data);
								message.what = 0;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	public void executeBackground(Type dtype, Type dltype, String url) {
		executeBackground(dtype, dltype, url, responser);
	}

//访问称接口 给接口发请求
	public static String httpPost(String url, Map<String, ?> map)
			throws Exception {
		String content = null;
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		// Entries with a null value are left out; File values become file parts and anything else
		// is sent as its toString in UTF-8.
		for (String key : map.keySet()) {
			if (map.get(key) != null) {
				if (map.get(key) instanceof File) {
					FileBody fileBody = new FileBody((File) map.get(key));
					mpEntity.addPart(key, fileBody);
				} else {
					StringBody stringBody = new StringBody(map.get(key)
							.toString(), Charset.forName("UTF-8"));
					mpEntity.addPart(key, stringBody);
				}
			}
		}

		httpPost.setEntity(mpEntity);
		// A fresh client per call; its connection manager is shut down on every exit path below,
		// so no connection is reused between posts.
		HttpClient httpClient = getHttpClient();
		HttpResponse httpResp = null;
		try {
			httpResp = httpClient.execute(httpPost);// 执行命令
		} catch (Exception e) {
			LogUtils.d("Url:" + url + ",Exception:" + e.getLocalizedMessage());
			httpClient.getConnectionManager().shutdown();
			// Transport failures return null instead of throwing, so callers see them as an empty
			// answer.
			return content;
		}

		try {
			int statusCode = httpResp.getStatusLine().getStatusCode();
			// Only status 200 yields a body; any other status, such as 404 or 500, returns null
			// with the status logged.
			if (statusCode == HttpStatus.SC_OK) {
				content = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				ClientConnectionManager conman = httpClient.getConnectionManager();
				conman.closeIdleConnections(1, TimeUnit.MILLISECONDS);
				LogUtils.d("Url:" + url + map.toString() + ",content:" + content);
			} else {
				LogUtils.d("Url:" + url + ",StatusCode:" + statusCode);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return content;
	}

	/*
	 * 发起一个http client连接
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		return httpClient;
	}

	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that constructs the
	 * instance; constructing an instance on a thread without a Looper throws.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0: passes data (or null), list, page, code and URL to the slot's responder.
			case 0:
				HashMap<String, Object> data = (HashMap<String, Object>) msg
						.getData().getSerializable("data");
				// 支持两种 data默认存在data里面
				// 有些接口是dataList
				Page page = (Page) data.get("page");
				List<Object> list = (List<Object>) data.get("list");
				String code = String.valueOf(data.get("code"));
				String url = data.get("url").toString();
				String key = data.get("key").toString();
				// A slot emptied by onDestroy finds no responder here, so late answers are
				// dropped.
				if (url != null && mResponsers.get(key) != null) {
					if (data.containsKey("data")) {// 接口包含data
						mResponsers.get(key).onSuccess(data.get("data"), list,
								page, String.valueOf(data.get("code")),
								data.get("url").toString());
					} else {
						mResponsers.get(key).onSuccess(null, list, page,
								String.valueOf(data.get("code")),
								data.get("url").toString());
					}
					if (mTime.containsKey(key)) {
						mTime.remove(key);
					}
				}
				break;
			// what 1: the Bundle holds the exception, url and key directly rather than in a data
			// map.
			case 1:
				String failedKey = (String) msg.getData().get("key");
				if ((String) msg.getData().get("url") != null
						&& mResponsers.get(failedKey) != null) {
					mResponsers.get(failedKey).onFailed(
							(Exception) msg.getData().get("exception"),
							(String) msg.getData().get("url"));
					if (mTime.containsKey(failedKey)) {
						mTime.remove(failedKey);
					}
				}
				break;
			// what 2: code-only answers from the first execute form; data, list and page are
			// always null here.
			case 2:
				HashMap<String, Object> data1 = (HashMap<String, Object>) msg
				.getData().getSerializable("data");
				String codeKey = data1.get("key").toString();
				if (data1.get("url").toString() != null
						&& mResponsers.get(codeKey) != null) {
					mResponsers.get(codeKey).onSuccess(null,
							null, null, String.valueOf(data1.get("code")),
							data1.get("url").toString());
					if (mTime.containsKey(codeKey)) {
						mTime.remove(codeKey);
					}
				}
				break;
			default:
				break;

			}

		};
	};
	
	/*
	 * 判断是否Json格式
	 */
	private boolean isJson(String str) {
        // True when str parses as a JSON object; arrays, plain text and malformed input give
        // false.
        boolean result = false;
        
        try {
        	
            JSON.parseObject(str);
            
            result = true;
            
        } catch (Exception e) {
            
            result = false;
        }
        
        return result;
    }

	/**
	 * Clears the static maps shared by all instances, so pending answers of every requester are
	 * dropped, not only this one's; queued messages are removed only from this instance's handler.
	 */
	public void onDestroy() {
		mResponsers.clear();
		mTime.clear();
		handler.removeCallbacksAndMessages(null);
	}

	/** The slot of a URL posted by a responder. */
	private static String key(String url, HttpAPIResponser res) {
		return url + "#" + System.identityHashCode(res);
	}

	/** The parameters as they are now, posted later on a pool thread. */
	private static Map<String, Object> copy(Map<String, Object> params) {
		return params == null ? null : new HashMap<String, Object>(params);
	}

	// 点击链接判断大于1秒才允许提交
	public boolean canDopost(String url) {
		// Trace with CONNECTION_TIME 1000: last accepted at 5000 ms, a call at 5800 sees a gap of
		// 800 and returns false, leaving the stamp; a call at 6100 sees 1100, stores 6100 and
		// returns true. A key with no stamp is stored and accepted.
		long currentCliceTime = System.currentTimeMillis();
		if (mTime.containsKey(url)) {
			if ((currentCliceTime - mTime.get(url)) > CONNECTION_TIME) {
				mTime.remove(url);
				mTime.put(url, currentCliceTime);
				return true;
			} else {
				return false;
			}
		} else {
			mTime.put(url, currentCliceTime);
		}
		return true;
	}

}
