/*
 * Checks under Robolectric that BitmapUtil.getImage returns a bitmap of exactly the asked width
 * and height, whether it is given the raw bytes of the bg drawable or its resource id, and that it
 * returns null when the byte array is empty.
 */
package com.mirevo.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.fensatra.hezj.R;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies Resources and Bitmap, so the test runs on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void getImageScalesToTheBox() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		InputStream in = res.openRawResource(R.drawable.bg);
		// Reads the whole drawable, so the byte overload decodes the same image as the resource
		// overload.
		byte[] png = in.readAllBytes();
		in.close();
		BitmapUtil util = new BitmapUtil();
		Bitmap fromBytes = util.getImage(png, 50, 40);
		assertEquals(50, fromBytes.getWidth());
		assertEquals(40, fromBytes.getHeight());
		// The box of 100 by 99 is not square, so swapping width and height in either overload
		// would fail the height check.
		Bitmap fromResource = util.getImage(res, R.drawable.bg, 100, 99);
		assertEquals(100, fromResource.getWidth());
		assertEquals(99, fromResource.getHeight());
		// An empty array holds no image, and the expected result is null rather than an exception.
		assertNull(util.getImage(new byte[0], 50, 40));
	}
}
