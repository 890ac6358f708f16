/*
 * Appends the directory's query parameters to request URLs, keeping one builder per MAC string.
 * setRequestParameters reads the language from the context, and setMacValue derives the login
 * value from a server token with BlowFishAlg. getRequestUrlAndr then appends whichever of the two
 * is set through appendParameter. A URL only gains the login value after a successful setMacValue
 * call on the same instance.
 */
package com.zendanor.Consolette.iradio.service;

import android.content.Context;

import com.zendanor.Consolette.iradio.blowfish.BlowFishAlg;
import com.zendanor.Consolette.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds the directory's request parameters to its URLs: the login value ("mac") and the app's
 * language ("lang"). One instance is kept per device MAC address.
 */
public class UrlBuilder {

	private static final String MAC_PARAM = "mac";
	private static final String LANGUAGE_PARAM = "lang";

	/**
	 * The login value is the unit's MAC address (hex, 6 bytes zero-padded to one block) encrypted
	 * with the server's token as the Blowfish key and this all-zero IV.
	 */
	private static final String LOGIN_IV = "0000000000000000";

	/**
	 * Guarded by getInstance's lock. A null MAC is a key of its own in the map.
	 */
	private static final Map<String, UrlBuilder> sInstances = new HashMap<String, UrlBuilder>();

	/**
	 * Hex digits only, or null when the device has no MAC address (demo).
	 */
	private final String mMac;

	/**
	 * Null until setMacValue succeeds; the parameter is left out while it is null.
	 */
	private String mMacValue;

	private String mLanguage;

	private UrlBuilder(String mac) {
		// Colons and dashes are removed, but the map is keyed by the raw string, so two spellings
		// of one address give two builders.
		mMac = (mac == null) ? null : mac.replaceAll("[:-]", "");
	}

	public static synchronized UrlBuilder getInstance(String mac) {
		UrlBuilder builder = sInstances.get(mac);
		if (builder == null) {
			builder = new UrlBuilder(mac);
			sInstances.put(mac, builder);
		}
		return builder;
	}

	/**
	 * Gathers the parameters that need a Context. The login value is kept.
	 */
	public void setRequestParameters(Context context) {
		// The language code of the current locale, taken fresh on each call.
		mLanguage = context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Computes the login value from the server's token. An empty, odd-length or non-hex token or a
	 * missing MAC address leaves no login value.
	 */
	public void setMacValue(Context context, String token) {
		try {
			// Any exception is caught, so a failed call also clears a value set by an earlier
			// call.
			mMacValue = BlowFishAlg.encodeBlowfish(token, LOGIN_IV, mMac);
		} catch (Exception e) {
			LogUtil.w("no login value", e);
			mMacValue = null;
		}
	}

	/**
	 * Returns the URL with the parameters added (null for null). A parameter already in the URL
	 * is not added again.
	 */
	public String getRequestUrlAndr(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder(url);
		// mac is added before lang, and each is left out while its value is null.
		appendParameter(ret, MAC_PARAM, mMacValue);
		appendParameter(ret, LANGUAGE_PARAM, mLanguage);
		return ret.toString();
	}

	private static void appendParameter(StringBuilder url, String name, String value) {
		if (value == null) {
			return;
		}
		int query = url.indexOf("?");
		if (query < 0) {
			url.append('?');
		} else if (("&" + url.substring(query + 1)).contains("&" + name + "=")) {
			return;
		} else if (query < url.length() - 1 && url.charAt(url.length() - 1) != '&') {
			url.append('&');
		}
		try {
			// The value is form-encoded as UTF-8, so spaces become '+' and reserved characters are
			// percent-escaped.
			url.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
	}
}
