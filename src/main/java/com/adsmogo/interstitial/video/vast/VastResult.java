/*
 * Wraps the map that a successful load hands to VastListener.onVastLoaded.
 */
package com.adsmogo.interstitial.video.vast;

import java.util.Map;

//加载成功的结果, 广告列表存在"videoAds"下
public class VastResult {

	private Map map;

	public VastResult(Map map) {
		this.map = map;
	}

	public Map getMap() {
		return map;
	}
}
