/*
 * Fetches the directory's login token on a background thread and reports it on the UI thread. load
 * opens the URL with LoadingAndParsingTask.open and scans the XML reply for EncryptedToken.
 * doInBackground tries the backup URL after any failure of the first, and onPostExecute reports a
 * null result as a failure.
 */
package com.zendanor.Consolette.iradio.service;

import android.os.AsyncTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;

/**
 * Fetches the directory's login token. Params as LoadingAndParsingTask's: URL, backup URL, proxy
 * host and port. The reply's EncryptedToken element holds the token (hex). In demo mode no
 * server is asked and a fixed token is given.
 */
public class TokenLoadingTask extends AsyncTask<String, Void, String> {

	/**
	 * Called on the UI thread; nothing is called once the task is cancelled.
	 */
	public interface TokenLoadingCallback {
		void onLoaded(String token);

		/**
		 * Both URLs failed, or a reply held no token.
		 */
		void onFailed(Throwable e);
	}

	private static final String TOKEN_TAG = "EncryptedToken";
	private static final String DEMO_TOKEN = "0123456789abcdef";

	private final TokenLoadingCallback mCallback;
	private final boolean mIsDemoMode;
	private Throwable mError;

	public TokenLoadingTask(TokenLoadingCallback callback, boolean isDemoMode) {
		mCallback = callback;
		mIsDemoMode = isDemoMode;
	}

	@Override
	protected String doInBackground(String... params) {
		// Demo mode skips the network and both URLs, so onFailed is never called in that mode.
		if (mIsDemoMode) {
			return DEMO_TOKEN;
		}
		try {
			return load(params[0], params[2], params[3]);
		} catch (Exception e) {
			mError = e;
			if (params[1] != null) {
				try {
					return load(params[1], params[2], params[3]);
				} catch (Exception e2) {
					// The backup's error replaces the first one, so onFailed reports the last
					// failure.
					mError = e2;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String token) {
		if (token == null) {
			mCallback.onFailed(mError);
		} else {
			mCallback.onLoaded(token);
		}
	}

	private String load(String url, String host, String port) throws Exception {
		Reader xml = LoadingAndParsingTask.open(url, host, port);
		try {
			XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
			xrp.setInput(xml);

			String token = null;
			StringBuffer value = new StringBuffer();
			// The buffer restarts at each start tag. When several EncryptedToken elements occur,
			// the last one wins.
			for (int event = xrp.next(); event != XmlPullParser.END_DOCUMENT; event = xrp.next()) {
				if (event == XmlPullParser.START_TAG) {
					value.setLength(0);
				} else if (event == XmlPullParser.TEXT) {
					value.append(xrp.getText());
				} else if (event == XmlPullParser.END_TAG && TOKEN_TAG.equals(xrp.getName())) {
					token = value.toString().trim();
				}
			}
			// A missing or blank token throws, which makes doInBackground try the backup URL.
			if (token == null || token.isEmpty()) {
				throw new IOException("no token from " + url);
			}
			return token;
		} finally {
			xml.close();
		}
	}
}
