/*
 * Logs the outcome of one request for its URL: the response length on success, or the exception on
 * failure.
 */
package com.adsmogo.interstitial.video.vast;

import com.adsmogo.util.L;

//记录出错后再次请求lastUrl的结果
final class VastLoadCallback {

	private String url;

	VastLoadCallback(VastLoader loader, String url) {
		this.url = url;
	}

	void onDownloaded(String response) {
		L.d("AdsMOGO SDK", "Vast请求完成: " + url + " (" + response.length() + ")");
	}

	void onFailed(Exception e) {
		L.e("AdsMOGO SDK", "Vast请求失败: " + url + " " + e);
	}
}
