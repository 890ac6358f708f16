/*
 * Loads a directory list page by page on a background thread and hands each page to a callback on
 * the UI thread. doInBackground runs load for the main URL and, on any exception, again for the
 * backup URL. load picks the demo text or opens a connection, adds the paging parameters on later
 * pages, and runs parse, which builds the items and counts Item elements in mPageItems.
 * onPostExecute reports the page and, from mReceived, mPageItems and the list's ItemCount, decides
 * whether to start a new task for the next page, so one task object loads only one page.
 */
package com.zendanor.Consolette.iradio.service;

import android.os.AsyncTask;

import com.zendanor.Consolette.iradio.data.ItemBase;
import com.zendanor.Consolette.iradio.data.ParseData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a directory list and parses it. Params: URL, backup URL (may be null), proxy
 * host (null or empty for a direct connection) and proxy port. The backup URL is tried when the
 * first fails (connection, non-200 status or bad XML). While fewer Items than the list's
 * ItemCount have arrived, a follow-up task loads the next page with start/howmany added to both
 * URLs. In demo mode no server is asked: a built-in list is parsed.
 */
public class LoadingAndParsingTask extends AsyncTask<String, Void, Void> {

	/**
	 * Called on the UI thread; nothing is called once the task is cancelled.
	 */
	public interface LoadingParsingCallback {
		void onLoaded(ParseData result, boolean firstPage);

		/**
		 * A follow-up page task is about to run.
		 */
		void onNewTaskExcute(LoadingAndParsingTask task);

		/**
		 * Both URLs failed; onFinish is not called.
		 */
		void onFailed(Throwable e, boolean firstPage);

		/**
		 * The last page has been delivered.
		 */
		void onFinish();
	}

	/**
	 * Ten seconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 1000 * 10;

	private static final String ITEM_TAG = "Item";
	private static final String ITEM_TYPE_TAG = "ItemType";
	private static final String ITEM_COUNT_TAG = "ItemCount";

	/**
	 * A request URL starting with this value is answered with DEMO_FOLDER; every other request
	 * gets DEMO_ROOT.
	 */
	private static final String DEMO_FOLDER_URL = "http://demo.invalid/blues";
	private static final String DEMO_STATION = "<Item><ItemType>Station</ItemType><StationId>1</StationId>"
			+ "<StationName>Blues Radio</StationName><StationUrl>http://demo.invalid/blues.mp3</StationUrl>"
			+ "<StationMime>MP3</StationMime><StationFormat>Blues</StationFormat>"
			+ "<StationLocation>Demo</StationLocation><StationDesc>Demo</StationDesc><Bookmark></Bookmark></Item>";
	/**
	 * Both demo lists give an ItemCount equal to the Items they hold, so a demo load always ends
	 * after one page.
	 */
	private static final String DEMO_ROOT = "<ListOfItems><ItemCount>2</ItemCount>"
			+ "<Item><ItemType>Dir</ItemType><Title>Demo</Title><UrlDir>" + DEMO_FOLDER_URL + "</UrlDir></Item>"
			+ DEMO_STATION + "</ListOfItems>";
	private static final String DEMO_FOLDER = "<ListOfItems><ItemCount>1</ItemCount>" + DEMO_STATION + "</ListOfItems>";

	private final LoadingParsingCallback mCallback;
	private final boolean mIsDemoMode;
	private final boolean mFirstPage;
	/**
	 * Items received on the pages before this one, and the page size the first page had.
	 */
	private final int mReceived;
	/**
	 * Sent as howmany on every later page; the first page sends no paging parameters, so it is 0
	 * there.
	 */
	private int mPageSize;

	/**
	 * Kept so that the follow-up task runs with the same four params.
	 */
	private String[] mParams;
	private ParseData mResult;
	/**
	 * Item elements on this page, counted before their type is known.
	 */
	private int mPageItems;
	/**
	 * The last failure, reported only when neither URL gave a result.
	 */
	private Throwable mError;

	public LoadingAndParsingTask(LoadingParsingCallback callback, boolean isDemoMode) {
		this(callback, isDemoMode, true, 0, 0);
	}

	private LoadingAndParsingTask(LoadingParsingCallback callback, boolean isDemoMode,
			boolean firstPage, int received, int pageSize) {
		mCallback = callback;
		mIsDemoMode = isDemoMode;
		mFirstPage = firstPage;
		mReceived = received;
		mPageSize = pageSize;
	}

	@Override
	protected Void doInBackground(String... params) {
		mParams = params;
		try {
			mResult = load(params[0], params[2], params[3]);
		} catch (Exception e) {
			mError = e;
			// With a null backup, the first error is the one reported.
			if (params[1] != null) {
				try {
					mResult = load(params[1], params[2], params[3]);
				} catch (Exception e2) {
					mError = e2;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// A cancelled task never gets here, because AsyncTask then calls onCancelled instead.
		if (mResult == null) {
			mCallback.onFailed(mError, mFirstPage);
			return;
		}
		mCallback.onLoaded(mResult, mFirstPage);

		int received = mReceived + mPageItems;
		// Example: ItemCount is 120 and the first page holds 50 Items. The next task gets received
		// 50 and page size 50 and asks for start=51&howmany=50. After a further 50 the third task
		// asks for start=101. If that page brings 20, received is 120, which is not below 120, so
		// onFinish is called. The mPageItems check stops an endless loop on an empty page, and an
		// ItemCount of -1 always finishes.
		if (mPageItems > 0 && received < mResult.getItemCount()) {
			LoadingAndParsingTask next = new LoadingAndParsingTask(mCallback, mIsDemoMode, false,
					received, mFirstPage ? mPageItems : mPageSize);
			mCallback.onNewTaskExcute(next);
			next.execute(mParams);
		} else {
			mCallback.onFinish();
		}
	}

	private ParseData load(String url, String host, String port) throws Exception {
		// Reset for each attempt, so a backup load does not add to the count of a failed first
		// load.
		mPageItems = 0;
		Reader xml;
		if (mIsDemoMode) {
			xml = new StringReader(url.startsWith(DEMO_FOLDER_URL) ? DEMO_FOLDER : DEMO_ROOT);
		} else if (mFirstPage) {
			xml = open(url, host, port);
		} else {
			// Picks the separator. A URL ending in '?' or '&' takes none, one holding '?' takes
			// '&', and any other takes '?'. For example, a URL with no query string becomes
			// url?start=51&howmany=50.
			xml = open(url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?")
					+ "start=" + (mReceived + 1) + "&howmany=" + mPageSize, host, port);
		}
		try {
			return parse(xml);
		} finally {
			// The reader is closed whether parse succeeds or throws.
			xml.close();
		}
	}

	/**
	 * Sends a GET, through the HTTP proxy when a host is given, and returns the body of a 200
	 * reply as UTF-8.
	 */
	static Reader open(String address, String host, String port) throws IOException {
		URL url = new URL(address);
		HttpURLConnection con;
		if (host != null && !host.isEmpty()) {
			// A non-numeric port throws NumberFormatException; doInBackground catches it like any
			// other failure.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
			con = (HttpURLConnection) url.openConnection(proxy);
		} else {
			con = (HttpURLConnection) url.openConnection();
		}
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		// getResponseCode sends the request. A status other than 200 disconnects and throws, which
		// makes the caller try the backup URL.
		int status = con.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new IOException("HTTP " + status + " for " + address);
		}
		return new InputStreamReader(con.getInputStream(), "UTF-8");
	}

	/**
	 * Reads ListOfItems: ItemType (first in each Item) makes the item, every other element in an
	 * Item is passed to its parse, Items of an unknown type are skipped. ItemCount is -1 when it
	 * is missing or not a number.
	 */
	private ParseData parse(Reader xml) throws XmlPullParserException, IOException {
		XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
		xrp.setInput(xml);

		List<ItemBase> items = new ArrayList<ItemBase>();
		ItemBase item = null;
		int count = -1;
		// Collects the text of the current element. It is cleared at every start tag and after
		// every end tag, so a closing tag sees only its own text.
		StringBuffer value = new StringBuffer();
		for (int event = xrp.next(); event != XmlPullParser.END_DOCUMENT; event = xrp.next()) {
			if (event == XmlPullParser.START_TAG) {
				value.setLength(0);
				if (ITEM_TAG.equals(xrp.getName())) {
					item = null;
					// Unknown or typeless Items are counted too, so they still advance the paging.
					mPageItems++;
				}
			} else if (event == XmlPullParser.TEXT) {
				value.append(xrp.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String name = xrp.getName();
				if (ITEM_TAG.equals(name)) {
					if (item != null) {
						items.add(item);
					}
					item = null;
				} else if (ITEM_TYPE_TAG.equals(name)) {
					// Elements that come before ItemType in an Item are dropped, because item is
					// still null when they close. When createItem gives null, the whole Item is
					// left out.
					item = ItemBase.createItem(value.toString().trim());
				} else if (ITEM_COUNT_TAG.equals(name)) {
					try {
						// ItemCount may appear anywhere in the document; the last one read wins.
						count = Integer.parseInt(value.toString().trim());
					} catch (NumberFormatException e) {
						count = -1;
					}
				} else if (item != null) {
					// Field values are passed untrimmed, unlike ItemType and ItemCount.
					item.parse(name, value.toString());
				}
				value.setLength(0);
			}
		}

		ParseData data = new ParseData();
		data.setItems(items);
		data.setItemCount(count);
		return data;
	}
}
