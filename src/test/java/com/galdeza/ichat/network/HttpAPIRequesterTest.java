/*
 * Tests HttpAPIRequester against a local HTTP server under /cgi/. The server's reply depends on
 * the posted form, or is empty for fail.api. The responder copies whatever each callback receives
 * into one six-slot array. waitForCallback polls that array, running main-looper tasks, until a
 * code or an exception lands. The three tests cover a typed success, an empty body that must fail,
 * and the per-URL throttle in canDopost.
 */
package com.galdeza.ichat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.bean.Page;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HttpAPIRequester posts a multipart form and hands code, data, dataList and page to its responder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpAPIRequesterTest {

	public static class Item {
		public String name;
	}

	private HttpServer server;
	private String base;
	/**
	 * Slots: 0 data, 1 dataList, 2 page, 3 code (set only on success), 4 exception (set only on
	 * failure), 5 the URL passed to onRequest.
	 */
	private final Object[] result = new Object[6];

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with the posted "name" field, so what comes back depends on what was sent
		server.createContext("/cgi/", exchange -> {
			String body = read(exchange.getRequestBody());
			// Searches the raw multipart body text, so a post that carries "alice" anywhere gets
			// alice back and any other post gets "nobody".
			String name = body.contains("alice") ? "alice" : "nobody";
			String json = exchange.getRequestURI().getPath().endsWith("fail.api") ? ""
					: "{\"code\":\"200\",\"data\":{\"name\":\"" + name + "\"},\"dataList\":[{\"name\":\"" + name
							+ "\"},{\"name\":\"x\"}],\"page\":{\"currentPage\":2,\"totalPage\":5}}";
			byte[] out = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString(StandardCharsets.UTF_8);
	}

	private HttpAPIResponser responder(final Map<String, Object> params) {
		return new HttpAPIResponser() {
			public Map<String, Object> getRequestParams() {
				return params;
			}

			public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
				result[0] = data;
				result[1] = list;
				result[2] = page;
				result[3] = code;
			}

			public void onFailed(Exception e, String url) {
				result[4] = e;
			}

			public void onRequest(String url) {
				result[5] = url;
			}
		};
	}

	private void waitForCallback() throws InterruptedException {
		// Stops on slot 3 or slot 4, whichever comes first, or after about 5 s (500 rounds of 10
		// ms).
		for (int i = 0; i < 500 && result[3] == null && result[4] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void typedPostHandsDataListAndPageToTheResponder() throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("name", "alice");
		String url = base + "user_query.api";
		// The anonymous TypeReference subclasses keep their generic arguments: the first types the
		// data object as Item, the second types dataList as List<Item>.
		new HttpAPIRequester(responder(params)).execute(new TypeReference<Item>() {}.getType(),
				new TypeReference<List<Item>>() {}.getType(), url);
		// Checked before waiting, so onRequest is expected to have run on the calling thread
		// inside execute().
		assertEquals(url, result[5]);
		waitForCallback();
		assertEquals("200", result[3]);
		assertEquals("alice", ((Item) result[0]).name);
		// The reply's dataList holds two entries, the echoed name and "x".
		assertEquals(2, ((List<?>) result[1]).size());
		assertEquals("alice", ((Item) ((List<?>) result[1]).get(0)).name);
		assertEquals(2, ((Page) result[2]).currentPage);
		assertEquals(5, ((Page) result[2]).totalPage);
	}

	@Test
	public void emptyBodyIsAFailure() throws Exception {
		// Null types are passed because only the failure path is expected. An empty body must
		// reach onFailed and never onSuccess, so slot 3 stays null.
		new HttpAPIRequester(responder(new HashMap<>())).execute(null, null, base + "fail.api");
		waitForCallback();
		assertNotNull(result[4]);
		assertNull(result[3]);
	}

	@Test
	public void secondPostWithinASecondIsDropped() {
		HttpAPIRequester requester = new HttpAPIRequester();
		String url = base + "twice.api";
		// The same requester and URL are used twice in a row. The first call is let through and
		// the immediate second one is refused.
		assertTrue(requester.canDopost(url));
		assertEquals(false, requester.canDopost(url));
	}
}
