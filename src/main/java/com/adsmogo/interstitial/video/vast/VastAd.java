/*
 * Holds what parsing found for one ad: the next wrapper URL to follow, a media URL once found, and
 * whether a Wrapper came without a usable tag URI. VastParser writes the package-private fields
 * directly, and other code only reads them.
 */
package com.adsmogo.interstitial.video.vast;

/**
 * One video ad as VastParser reads it. The same ad is handed down a wrapper chain, so each parse
 * replaces the wrapper URL and keeps the media URL once one is found.
 */
public class VastAd {

	String wrapperUrl;

	String mediaUrl;

	boolean invalidWrapper;

	public boolean isInvalidWrapper() {
		return invalidWrapper;
	}

	public boolean hasWrapperUrl() {
		return wrapperUrl != null;
	}

	public String getWrapperUrl() {
		return wrapperUrl;
	}

	public boolean hasMediaUrl() {
		return mediaUrl != null;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}
}
