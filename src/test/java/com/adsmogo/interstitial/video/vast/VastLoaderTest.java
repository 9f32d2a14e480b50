/*
 * Runs VastLoader against a local HTTP server that serves fixed VAST documents, under Robolectric.
 * One wrapper chain should end in an inline ad with a media URL. Each faulty document, or a
 * missing path, should reach the listener as a single LOAD error with the expected code and
 * message. load waits for exactly one listener call per request.
 */
package com.adsmogo.interstitial.video.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VastLoaderTest {

	private HttpServer server;
	private String base;
	private final List<Object> handed = new ArrayList<Object>();

	@Before
	public void serveDocuments() throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The tag URI carries a query with a bracketed macro. The /inline handler ignores queries,
		// so the request succeeds whatever the loader puts there.
		serve("/wrapper", wrapper("<VASTAdTagURI>" + base + "/inline?t=[timestamp]</VASTAdTagURI>"));
		// The media URL is padded with spaces, which VastParser trims; the test expects exactly
		// base + "/ad.mp4".
		serve("/inline", "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles>"
				+ "<MediaFile type=\"video/mp4\"> " + base + "/ad.mp4 </MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
		// A Wrapper without VASTAdTagURI, which VastParser marks as invalidWrapper.
		serve("/badwrapper", wrapper(""));
		serve("/nomedia", "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdTitle>x</AdTitle></InLine></Ad></VAST>");
		// No Ad element, so VastParser returns null for this document.
		serve("/empty", "<VAST version=\"2.0\"></VAST>");
		// A valid wrapper whose target holds no ad; only the category and code are checked for it.
		serve("/toempty", wrapper("<VASTAdTagURI>" + base + "/empty</VASTAdTagURI>"));
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String wrapper(String tagUri) {
		return "<VAST version=\"2.0\"><Ad id=\"1\"><Wrapper>" + tagUri + "</Wrapper></Ad></VAST>";
	}

	/**
	 * Any request under path, with any query, gets body as a 200 response with its exact byte
	 * length.
	 */
	private void serve(String path, final String body) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}

	/**
	 * Pumps the main looper every 10 ms, for up to about 10 seconds, until a listener call is
	 * recorded, so that work posted to the main thread can run. Exactly one call must arrive, and
	 * it is removed so the next load starts from an empty list.
	 */
	private Object load(String path) throws InterruptedException {
		VastLoader loader = new VastLoader(RuntimeEnvironment.getApplication());
		loader.addListener(new VastListener() {
			@Override
			public void onVastLoaded(VastResult result) {
				handed.add(result);
			}

			@Override
			public void onVastError(VastErrorEvent event) {
				handed.add(event);
			}
		});
		loader.load(base + path);
		for (int i = 0; i < 1000 && handed.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, handed.size());
		return handed.remove(0);
	}

	@Test
	public void wrapperLeadsToInlineAd() throws Exception {
		VastResult result = (VastResult) load("/wrapper");
		List ads = (List) result.getMap().get("videoAds");
		assertEquals(1, ads.size());
		assertEquals(base + "/ad.mp4", ((VastAd) ads.get(0)).getMediaUrl());
	}

	@Test
	public void failuresReachListenerAsErrors() throws Exception {
		// Columns are path, expected code name, and a fragment the message must contain; null
		// skips the message check. /missing has no handler, so the server answers 404 and the
		// request fails.
		String[][] cases = {
				{ "/badwrapper", "UNEXPECTED_LOADING_ERROR", "Not a valid wrapper response." },
				{ "/nomedia", "UNEXPECTED_LOADING_ERROR", "No valid Media URL present" },
				{ "/empty", "UNEXPECTED_LOADING_ERROR", base + "/empty" },
				{ "/missing", "VAST_LOAD_TIMEOUT", base + "/missing" },
				{ "/toempty", "UNEXPECTED_LOADING_ERROR", null } };
		for (String[] c : cases) {
			VastErrorEvent event = (VastErrorEvent) load(c[0]);
			// The event must carry the very application context the loader was built with.
			assertSame(RuntimeEnvironment.getApplication(), event.getContext());
			assertEquals(c[0], ErrorCategory.LOAD, event.getError().getCategory());
			assertEquals(c[0], c[1], event.getError().getCode().name());
			assertTrue(c[0], c[2] == null || event.getError().getMessage().contains(c[2]));
		}
	}
}
