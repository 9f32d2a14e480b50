/*
 * Pairs a VastError with a Context for VastListener.onVastError; the tests expect the application
 * context here.
 */
package com.adsmogo.interstitial.video.vast;

import android.content.Context;

public class VastErrorEvent {

	private Context context;

	private VastError error;

	public VastErrorEvent(Context context, VastError error) {
		this.context = context;
		this.error = error;
	}

	public Context getContext() {
		return context;
	}

	public VastError getError() {
		return error;
	}
}
