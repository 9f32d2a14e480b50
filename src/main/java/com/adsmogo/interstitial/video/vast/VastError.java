/*
 * Holds one VAST failure as a category, a code and a readable message, fixed at construction;
 * VastErrorEvent carries one to listeners.
 */
package com.adsmogo.interstitial.video.vast;

public class VastError {

	private ErrorCategory category;

	private ErrorCode code;

	private String message;

	public VastError(ErrorCategory category, ErrorCode code, String message) {
		this.category = category;
		this.code = code;
		this.message = message;
	}

	public ErrorCategory getCategory() {
		return category;
	}

	public ErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
