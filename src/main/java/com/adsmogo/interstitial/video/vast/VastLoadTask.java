/*
 * Runs one VAST fetch off the main thread for a VastLoader and reports the outcome to that
 * loader's listeners on the main thread. fetchVast parses the given url and follows a wrapper
 * through VastLoader.loadVast, which recurses for deeper wrappers. It returns a VastResult, a
 * caught exception, or null. onPostExecute then routes each case to onVastLoaded or to a
 * VastError. loader.lastUrl is written during the background step and read afterwards, so both
 * threads of one load share that field.
 */
package com.adsmogo.interstitial.video.vast;

import android.os.AsyncTask;

import com.adsmogo.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

final class VastLoadTask extends AsyncTask { // 异步下载任务

	private VastLoader loader;

	private String url;


	VastLoadTask(VastLoader loader, String url) {

		this.loader = loader;

		this.url = url;
	}

	/**
	 * Returns a mixed Object instead of throwing so that a failure can pass from the worker thread
	 * to onPostExecute, which tells the cases apart by runtime type.
	 */
	private Object fetchVast() {

		VastAd vastAd = null;

		try {

			//记录日志说明开始执行下载操作
			L.d("AdsMOGO SDK", "开始加载Vast....");
			VastParser parser = new VastParser();

			// Parsing starts from the url string with a null ad; the returned ad may be a wrapper
			// that points to another VAST document.
			vastAd = parser.parse(url, vastAd);

			// Stored before any validation, so that when a later check throws, the error message
			// and the retry download in onPostExecute still use the last address the parser
			// reached.
			loader.lastUrl = parser.getLastUrl();

			if (vastAd != null) {
				if (vastAd.isInvalidWrapper()) {
					throw new XmlPullParserException(
					"Not a valid wrapper response.");
				} else {
					if (vastAd.hasWrapperUrl()) {
						// Whole seconds since the epoch (for example, 5000 ms gives "5"),
						// substituted for both the lower- and upper-case placeholder.
						String timeStamp = String.format("%d", (System
								.currentTimeMillis() / 1000));
						String wrapperUrl = vastAd.getWrapperUrl().replace(
								"[timestamp]", timeStamp);

						wrapperUrl = wrapperUrl.replace("[TIMESTAMP]", timeStamp);

						// The current ad is handed down so the next level can build on it; the
						// result may be null.
						vastAd = loader.loadVast(wrapperUrl, vastAd);
					}

					// A null ad skips this check and the next block, ending in return null.
					if (vastAd != null && !vastAd.hasMediaUrl()) {
						throw new XmlPullParserException(
						"No valid Media URL present");
					}

				}
			}

			if (vastAd != null) {
				// Listeners receive the ad as a one-element list under the key "videoAds".
				HashMap result = new HashMap(); // 存储VastAd一个HashMap
				ArrayList list = new ArrayList(); //VastAd一个列表

				list.add(vastAd);//VastAd一个列表
				result.put("videoAds", list); //key value存储VastAd

				L.d("AdsMOGO SDK", "加载Vast成功....");

				return new VastResult(result);
			}

			//下载出错处理

		} catch (IOException e) {

			L.e("AdsMOGO SDK", "加载Vast失败....");

			// IOException and XmlPullParserException are returned as separate types because
			// onPostExecute gives them different error codes.
			return e;



		} catch (XmlPullParserException e) {

			L.e("AdsMOGO SDK", "加载Vast失败....");

			return e;
		} catch (Exception e) {

			L.e("AdsMOGO SDK", "加载Vast失败....");

			return e;
		}

		// Reached when parsing produced no ad; onPostExecute reports this as an unexpected loading
		// error carrying lastUrl.
		return null;

	}

	@Override
	protected final Object doInBackground(Object... args) {

		return fetchVast();

	}

	@Override
	protected final void onPostExecute(Object result) {

		// Stays null for a VastResult, so the retry download and error callbacks below run only on
		// failure.
		VastError error = null;

		if (result instanceof VastResult) { //如果是VastResult类型
			VastResult vastResult = (VastResult) result;

			ArrayList vastlisteners = loader.listeners; //得到监听列表列表

			for (Iterator iterator = vastlisteners.iterator(); iterator.hasNext();) {
				VastListener vastlistener = (VastListener) iterator.next();//VastListener类实现监听
				vastlistener.onVastLoaded(vastResult); // 监听到然后处理

			}
		} else if (result == null) { //result＝＝null
			error = new VastError(ErrorCategory.LOAD,
					ErrorCode.UNEXPECTED_LOADING_ERROR, loader.lastUrl);
		} else if (result instanceof XmlPullParserException) { //如果是XML解析出错
			((XmlPullParserException) result).printStackTrace(); //获得Exception的信息
			String msg = ((XmlPullParserException) result).getMessage();
			msg = msg == null ? ((XmlPullParserException) result).toString()
					: msg;
			error = new VastError(ErrorCategory.LOAD,
					ErrorCode.UNEXPECTED_LOADING_ERROR, msg); //用错误编码创建VastError

		} else if (result instanceof IOException) { // 如果是IO错误
			((IOException) result).printStackTrace();//获得IOException的信息
			String msg = ((IOException) result).getMessage(); //错误信息
			msg = msg == null ? ((IOException) result).toString() : msg;
			// Every IOException is reported under VAST_LOAD_TIMEOUT, whatever its cause.
			error = new VastError(ErrorCategory.LOAD,
					ErrorCode.VAST_LOAD_TIMEOUT, msg); //用错误编码创建VastError
		} else if (result instanceof Exception) {
			((Exception) result).printStackTrace();
			// The original message is dropped here; listeners see only the fixed text.
			error = new VastError(ErrorCategory.LOAD,
					ErrorCode.UNKNOWN_ERROR, "Unknown error occurred.");
		}
		//如果ERROR不为空
		if (null != error) {
			// On any failure, a VastDownloadTask is started for the last reached url, with a
			// VastLoadCallback tied to this loader, before listeners hear of the error.
			VastDownloadTask task = new VastDownloadTask(loader.lastUrl);

			task.setCallback(new VastLoadCallback(loader, loader.lastUrl));
			task.execute(); // 开始下载

			VastErrorEvent event = new VastErrorEvent(loader.context, error);

			ArrayList listeners = loader.listeners;

			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				VastListener vastlistener = (VastListener) iterator.next();
				vastlistener.onVastError(event);

			}


		}
	}
}
