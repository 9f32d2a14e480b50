/*
 * Gets one call per load, carrying either the result or the error.
 */
package com.adsmogo.interstitial.video.vast;

//VastLoader的监听接口
public interface VastListener {

	void onVastLoaded(VastResult result);

	void onVastError(VastErrorEvent event);
}
