/*
 * Holds the listener list and the last reached URL for VAST loads, and performs the blocking HTTP
 * fetch and parse of a wrapper chain. load starts a VastLoadTask, which calls loadVast on its
 * worker thread. loadVast recurses once per wrapper hop and updates lastUrl at each level, so
 * after a chain the field holds the address from the deepest parse.
 */
package com.adsmogo.interstitial.video.vast;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

//下载VAST广告类
public final class VastLoader {

	/**
	 * Passed by VastLoadTask into VastErrorEvent when it reports a failure.
	 */
	Context context;

	/**
	 * Holds VastListener objects that VastLoadTask iterates on the main thread; nothing here
	 * removes entries.
	 */
	ArrayList listeners = new ArrayList(); //追踪监听器


	public VastLoader(Context context) {

		this.context = context;
	}

	String lastUrl;

	//实现添加监听接口
	public final void addListener(VastListener vastlistener) {

		listeners.add(vastlistener); // 把监听加到列表

	}

	public final void load(String url) {
		// Each call makes a new task, so repeated loads run independently and all report to the
		// same listeners.
		VastLoadTask vastloadtask = new VastLoadTask(this, url); //开始执行下载
		vastloadtask.execute(); // 开始异步下载
	}

	/**
	 * Does network I/O and blocks, which is why it is reached from the task's worker thread;
	 * returns null when the parser yields no ad.
	 */
	VastAd loadVast(String url, VastAd vastAd) throws IOException,
	XmlPullParserException {

		InputStream is = null;
		//解析XMl等等
		try {

			VastParser parser = new VastParser();

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
			.openConnection();
			// Sixty-second read and connect limits; a stalled server surfaces as an IOException.
			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(60000);

			urlConnection.setRequestMethod("GET");

			urlConnection.setDoInput(true);

			urlConnection.connect();
			is = urlConnection.getInputStream();
			vastAd = parser.parse(is, vastAd);

			lastUrl = parser.getLastUrl();

			if (vastAd != null) {
				if (vastAd.isInvalidWrapper()) {
					throw new XmlPullParserException(
					"Not a valid wrapper response.");
				} else {
					if (vastAd.hasWrapperUrl()) {
						if (null != is) {
							// Closed before recursing, so each level's response stream is released
							// before the next request opens.
							is.close();
							is = null;
						}

						String timeStamp = String.format("%d", (System
								.currentTimeMillis() / 1000));
						String wrapperUrl = vastAd.getWrapperUrl().replace(
								"[timestamp]", timeStamp);

						wrapperUrl = wrapperUrl.replace("[TIMESTAMP]", timeStamp);

						vastAd = loadVast(wrapperUrl, vastAd);
					}

					// Runs at every level after any nested wrapper load, so the final ad must
					// carry a media URL. A nested load that found no ad hands null up.
					if (vastAd != null && !vastAd.hasMediaUrl()) {
						throw new XmlPullParserException(
						"No valid Media URL present");
					}

				}
			}

		} catch (Throwable e) {
			// Setting is to null after closing keeps the finally block from closing the same
			// stream a second time.
			if (null != is) {
				is.close();
				is = null;
			}
			throw e;
		} finally {
			if (null != is) {
				is.close();
				is = null;
			}
		}

		return vastAd;
	}
}
