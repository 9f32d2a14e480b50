/*
 * Decodes images from bytes or a resource and stretches them to an exact box size, and draws a
 * shadow bitmap or a centered title onto a bitmap in place. Every decode path ends in
 * getImage(Bitmap, ...), which does the scaling, so drawShadow's result is also resized, to 100 by
 * 99.
 */
package com.mirevo.cc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class BitmapUtil {

	public Bitmap getImage(byte[] bt, float boxW, float boxH) {
		Bitmap bitmap = null;
		if (bt != null && bt.length != 0) {
			Bitmap map = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			if (map != null)
				bitmap = getImage(map, boxW, boxH);
		}
		return bitmap;
	}

	public Bitmap getImage(Resources res, int id, float boxW, float boxH) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap = getImage(bitmap, boxW, boxH);
		return bitmap;
	}

	public Bitmap getImage(Bitmap b, float boxW, float boxH) {
		int w = b.getWidth();
		int h = b.getHeight();

		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is not kept: a 200x100
		// bitmap in a 100x99 box is scaled by 0.5 and 0.99.
		matrix.postScale(boxW / w, boxH / h);
		b = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		return b;
	}

	public Bitmap drawShadow(Bitmap base, Bitmap shadow) {
		Canvas canvas = new Canvas(base);
		canvas.drawBitmap(shadow, 34, 5, null);
		return this.getImage(base, 100, 99);
	}

	public Bitmap drawName(Bitmap base, String name, String author) {
		Canvas canvas = new Canvas(base);
		TextPaint tp = new TextPaint();
		tp.setSubpixelText(true);
		tp.setAntiAlias(true);
		tp.setColor(Color.BLACK);
		tp.setTextSize(18);
		// Text wraps within 80 pixels and is centered; the translate moves the origin to (10, 20)
		// before drawing, and base itself is changed and returned.
		StaticLayout sl = new StaticLayout(name, tp, 80, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		canvas.translate(10, 20);
		sl.draw(canvas);
		return base;
	}

}
