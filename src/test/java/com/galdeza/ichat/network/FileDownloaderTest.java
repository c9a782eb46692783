/*
 * Starts a local HTTP server on a free port that sends a fixed 50,000-byte body only for
 * /video.mp4 and a 404 for any other path, then runs FileDownloader against it. The callback
 * records each progress and status call as a string in the shared events list. The download helper
 * then polls until some status appears. The single test checks the last two events and the written
 * bytes. It then clears the list and checks that a missing file produces nothing but status 4.
 */
package com.galdeza.ichat.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A download writes the file and ends with status 200 (done == size), or 4 when the server fails it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Filled in start() with (byte) i, so the bytes repeat every 256: index 255 is -1 and index
	 * 256 is 0 again.
	 */
	private final byte[] content = new byte[50000];
	private final List<String> events = new ArrayList<>();

	@Before
	public void start() throws Exception {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/video.mp4");
			// A length of -1 tells HttpServer there is no body, which is how the 404 answer goes
			// out empty.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
			try (OutputStream os = exchange.getResponseBody()) {
				if (found) {
					os.write(content);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String download(String url, File file) throws InterruptedException {
		String key = FileDownloader.getInstance().download(url, file, new FileDownloader.FileDownloadCallBack() {
			public void progress(String k, long size, long done) {
				events.add("progress " + done + "/" + size);
			}

			public void statusChange(String k, int status) {
				events.add("status " + status);
			}
		});
		// Gives up after 500 rounds of 10 ms (about 5 s). Any status, success or failure, ends the
		// wait. Idling the main looper runs callbacks posted to it.
		for (int i = 0; i < 500 && !events.toString().contains("status"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return key;
	}

	@Test
	public void downloadsTheFileOrReportsFailure() throws Exception {
		// The parent folder "dir" does not exist yet, so the test expects the download to create
		// it before writing.
		File file = new File(tmp.getRoot(), "dir/video.mp4");
		download(base + "video.mp4", file);
		// Only the last progress event is checked. It must show done equal to size, 50000/50000.
		assertEquals("progress 50000/50000", events.get(events.size() - 2));
		assertEquals("status 200", events.get(events.size() - 1));
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));

		// The events list is shared across both downloads, so it is cleared before the second run.
		events.clear();
		download(base + "missing.mp4", new File(tmp.getRoot(), "missing.mp4"));
		// The whole list must be exactly one status 4, so a 404 may report no progress at all.
		assertEquals("[status 4]", events.toString());
	}
}
