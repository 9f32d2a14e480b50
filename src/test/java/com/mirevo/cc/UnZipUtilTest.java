/*
 * Exercises the two steps of UnZipUtil on the local machine. fetch copies whatever a URL names to
 * a file path, creating missing parent folders, and is tried both over HTTP from an in-process
 * server and with a file URL. unzip extracts an archive into a folder, unpacks a nested zip into a
 * folder named after it, and throws on an entry whose path leaves the target. The zip helper
 * builds archives in memory, and TemporaryFolder deletes everything written after each test.
 */
package com.mirevo.cc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fetchSavesWhatUrlNames() throws Exception {
		final byte[] body = "第一章 zip bytes".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/book.zip", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The response length is given up front and matches the body, so the client reads
				// exactly these bytes before close ends the exchange.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			// Neither new nor dir exists yet, so fetch must create the parent folders before it
			// writes.
			File saved = new File(tmp.getRoot(), "new/dir/book.zip");
			new UnZipUtil().fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/book.zip", saved.getPath());
			assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
			File copy = new File(tmp.getRoot(), "copy.zip");
			// A file URL goes through the same fetch, copying the first download to copy.zip.
			new UnZipUtil().fetch(saved.toURI().toString(), copy.getPath());
			assertArrayEquals(body, Files.readAllBytes(copy.toPath()));
		} finally {
			// Stopping in finally with no delay frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Takes names and contents in turn, so an odd count ends in ArrayIndexOutOfBoundsException; a
	 * name ending in a slash gives a directory entry.
	 */
	private static byte[] zip(Object... namesAndBytes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndBytes.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
			out.write((byte[]) namesAndBytes[i + 1]);
		}
		// close finishes the last entry and writes the central directory, so it must run before
		// toByteArray.
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void unzipUnpacksNestedZipsAndKeepsEntriesInside() throws Exception {
		File archive = tmp.newFile("a.zip");
		// In order, the entries are a directory, a file inside it, a whole zip stored as an entry,
		// and ../x, which points one level above out.
		Files.write(archive.toPath(), zip("books/", new byte[0], "books/1.txt", "一".getBytes("UTF-8"),
				"inner.zip", zip("2.txt", "二".getBytes("UTF-8")), "../x", "outside".getBytes("UTF-8")));
		File to = new File(tmp.getRoot(), "out");

		// unzip must throw IOException on ../x, and fail marks the test failed if it returns
		// normally instead.
		try {
			new UnZipUtil().unzip(archive.getPath(), to.getPath());
			fail();
		} catch (IOException rejected) {
		}

		// The entries before ../x are already extracted when it throws, so they are checked after
		// the exception.
		assertTrue(new File(to, "books").isDirectory());
		assertEquals("一", new String(Files.readAllBytes(new File(to, "books/1.txt").toPath()), "UTF-8"));
		// inner.zip is unpacked into a folder named inner, and the zip file itself is not left
		// behind.
		assertEquals("二", new String(Files.readAllBytes(new File(to, "inner/2.txt").toPath()), "UTF-8"));
		assertFalse(new File(to, "inner.zip").exists());
		// Writing ../x would put x in the temporary root, so its absence shows the entry was
		// refused.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
