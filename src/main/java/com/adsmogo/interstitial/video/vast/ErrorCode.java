/*
 * The three codes a VastError can carry alongside its category.
 */
package com.adsmogo.interstitial.video.vast;

public enum ErrorCode {
	UNEXPECTED_LOADING_ERROR, VAST_LOAD_TIMEOUT, UNKNOWN_ERROR
}
