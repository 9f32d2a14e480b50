package com.adsmogo.adview;

/**
 * Stand-in for the AdsMogo ad SDK's layout, which is not served: this app shows no ads, so
 * there is nothing to clear.
 */
public class AdsMogoLayout {

	public static void clear() {
	}

}
