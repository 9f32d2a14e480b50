/*
 * Inflates a complete gzip byte array into a new array, reading 1 KB at a time; input that is not
 * valid gzip makes the call throw.
 */
package com.mirevo.cc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GZipUtils {

	public static byte[] decompress(byte[] data) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

}
