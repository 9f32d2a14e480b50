/*
 * Error categories for VastError; LOAD is the only category a VastError can carry.
 */
package com.adsmogo.interstitial.video.vast;

public enum ErrorCategory {
	LOAD
}
