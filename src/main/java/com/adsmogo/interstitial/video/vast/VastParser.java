/*
 * Reads a VAST XML document with a pull parser and folds what it finds into a VastAd, so one
 * VastAd can be passed through successive wrapper documents. The URL overload records the URL,
 * then opens and always closes the stream. Parsing may then replace lastUrl with the wrapper's tag
 * URI, which is the next URL to follow.
 */
package com.adsmogo.interstitial.video.vast;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//解析VAST XML文档
public class VastParser {

	private String lastUrl;

	/**
	 * The URL last parsed, or the tag URI of the wrapper it held, whichever came later.
	 */
	public String getLastUrl() {
		return lastUrl;
	}

	public VastAd parse(String url, VastAd vastAd) throws IOException,
	XmlPullParserException {
		lastUrl = url;
		InputStream is = new URL(url).openStream();
		try {
			return parse(is, vastAd);
		} finally {
			is.close();
		}
	}

	/**
	 * Fills vastAd (a new one when null) from the first Ad of the document, or returns null when
	 * the document holds no Ad.
	 */
	public VastAd parse(InputStream is, VastAd vastAd) throws IOException,
	XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, null);
		boolean hasAd = false;
		boolean wrapper = false;
		String tagUri = null;
		String mediaUrl = null;
		// Every start tag in the document is visited, so a later VASTAdTagURI or MediaFile
		// overwrites an earlier one, even one in another Ad.
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Ad")) {
				hasAd = true;
			} else if (name.equals("Wrapper")) {
				wrapper = true;
			} else if (name.equals("VASTAdTagURI")) {
				tagUri = parser.nextText().trim();
			} else if (name.equals("MediaFile")) {
				mediaUrl = parser.nextText().trim();
			}
		}
		if (!hasAd) {
			return null;
		}
		if (vastAd == null) {
			vastAd = new VastAd();
		}
		// A blank tag URI counts as absent, so a Wrapper whose VASTAdTagURI is empty or all spaces
		// is marked invalidWrapper.
		if (tagUri != null && tagUri.length() == 0) {
			tagUri = null;
		}
		vastAd.wrapperUrl = tagUri;
		vastAd.invalidWrapper = wrapper && tagUri == null;
		// A document without media keeps the media URL found earlier in the chain.
		if (mediaUrl != null && mediaUrl.length() > 0) {
			vastAd.mediaUrl = mediaUrl;
		}
		if (tagUri != null) {
			lastUrl = tagUri;
		}
		return vastAd;
	}
}
