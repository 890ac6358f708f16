/*
 * Runs a SQLite-backed content provider that answers URIs under two authorities: media-server
 * cache tables under com.zendanor.ConsoletteLib.remotecache, and playlist, playback, radio and
 * alarm tables under LocalData.AUTHORITY. sMatcher turns each URI into an integer code, and query,
 * insert, update and delete all switch on that code, usually through getTable to pick the table.
 * Reads go to mHelper's readable database, while the InTransaction write methods use the inherited
 * mDb. Changed URIs are gathered per thread between onBeginTransaction and onEndTransaction,
 * stripped of their query part, and each is notified once at the end.
 */
package com.zendanor.ConsoletteLib.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataProvider extends NotifiableContentProvider {

	private static final boolean ENABLE_COLUMN_DUMP_AT_CLOSE = false;

	/**
	 * Match codes put the table kind in bits 8 and up; the two playlist-entry codes share kind 5
	 * with the playlist code and differ only in the low bits 0x10 and 0x20.
	 */
	private static final int URI_MEDIA_SERVER				= 1 << 8;
	private static final int URI_MEDIA_SERVER_CONTENT		= 2 << 8;
	private static final int URI_MEDIA_SERVER_SEARCH_RESULT	= 3 << 8;
	private static final int URI_ARTWORK_THUMB				= 4 << 8;

	private static final int URI_MEDIA_LIBRARY_PLAYLIST				= 5 << 8;
	private static final int URI_MEDIA_LIBRARY_PLAYLIST_ENTRY		= (5 << 8) | 0x10;
	private static final int URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW	= (5 << 8) | 0x20;
	private static final int URI_MEDIA_LIBRARY_PLAYBACK_LIST		= 6 << 8;

	private static final int URI_RADIO_STATION	= 7 << 8;

	private static final int URI_ALARM	= 8 << 8;

	/**
	 * Scratch objects reused across calls; every user clears them before filling, so no values
	 * carry over from an earlier insert.
	 */
	private ContentValues mCacheContentValues = new ContentValues();
	private SparseArray<Integer> mCacheIndexMapInteger = new SparseArray<Integer>();
	private SparseArray<String> mCacheIndexMapString = new SparseArray<String>();

	/**
	 * One set per thread, so URIs changed in one thread's transaction are never notified by
	 * another thread's onEndTransaction.
	 */
	private ThreadLocal<HashSet<Uri>> mChangedUriSet = new ThreadLocal<HashSet<Uri>>();

	/**
	 * Both authorities are registered on this one matcher, so a single switch in each CRUD method
	 * covers remote-cache and local tables alike.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(0);
	static {
		sMatcher.addURI("com.zendanor.ConsoletteLib.remotecache", "media_server", URI_MEDIA_SERVER);
		sMatcher.addURI("com.zendanor.ConsoletteLib.remotecache", "media_server_content", URI_MEDIA_SERVER_CONTENT);
		sMatcher.addURI("com.zendanor.ConsoletteLib.remotecache", "media_server_search_result", URI_MEDIA_SERVER_SEARCH_RESULT);
		sMatcher.addURI("com.zendanor.ConsoletteLib.remotecache", "artwork_thumbnail", URI_ARTWORK_THUMB);

		sMatcher.addURI(LocalData.AUTHORITY, LocalData.MediaLibraryPlaylist.PATH, URI_MEDIA_LIBRARY_PLAYLIST);
		// The '#' segment only matches a number, e.g. medialibrary_playlist/7/entry scopes entries
		// to playlist 7; the registration below has no id and reaches every entry.
		sMatcher.addURI(LocalData.AUTHORITY, LocalData.MediaLibraryPlaylist.PATH + "/#/" + LocalData.MediaLibraryPlaylist.Entry.DIR,
				URI_MEDIA_LIBRARY_PLAYLIST_ENTRY);
		sMatcher.addURI(LocalData.AUTHORITY, LocalData.MediaLibraryPlaylist.PATH + "/" + LocalData.MediaLibraryPlaylist.Entry.DIR,
				URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW);
		sMatcher.addURI(LocalData.AUTHORITY, LocalData.MediaLibraryPlaybackList.PATH, URI_MEDIA_LIBRARY_PLAYBACK_LIST);

		sMatcher.addURI(LocalData.AUTHORITY, LocalData.RadioStation.PATH, URI_RADIO_STATION);

		sMatcher.addURI(LocalData.AUTHORITY, LocalData.Alarm.PATH, URI_ALARM);
	}

	@Override
	public boolean onCreate() {
		boolean ret = false;

		try {
			// A RuntimeException from base setup or initialize is swallowed and leaves ret false,
			// so the provider reports a failed start instead of throwing.
			ret = super.onCreate() && initialize();
		}
		catch (RuntimeException e) {
		}

		return ret;
	}

	private boolean initialize() {
		mHelper = getOpenHelper(getContext());
		return true;
	}

	@Override
	protected SQLiteOpenHelper getOpenHelper(Context context) {
		return DataDatabaseHelper.getInstance(context);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// A URI that matches no registered pattern reaches no case, so the caller gets null rather
		// than an exception.
		int uriMatched = sMatcher.match(uri);
		switch (uriMatched) {
		case URI_MEDIA_SERVER:
		case URI_ARTWORK_THUMB:
		case URI_RADIO_STATION:
		case URI_ALARM: {
			String table = getTable(uriMatched);
			if (table != null) {
				c = asCursor(db.query(table, projection, selection, selectionArgs, null, null, sortOrder));
			}
			break;
		}
		case URI_MEDIA_SERVER_CONTENT: {
			// The caller's sort_title ordering is rewritten so that titles buildSortTitle prefixed
			// with '#' sort after letter titles.
			String order = buildOrderBySortTitle(sortOrder, "sort_title");
			Cursor cc = db.query("media_server_content", projection, selection, selectionArgs, null, null, order);
			// Section headers are only attached when the URI carries section_headers with a
			// true-like value (see getBooleanParameter).
			boolean showSections = getBooleanParameter(uri, "section_headers");
			if (showSections) {
				cc = bundleMediaServerContentSectionHeaders(cc, selection, selectionArgs, order);
			}
			c = asCursor(cc);
			break;
		}
		case URI_MEDIA_SERVER_SEARCH_RESULT: {
			String order = buildOrderBySortTitle(sortOrder, "sort_title");
			Cursor cc = db.query("media_server_search_result", projection, selection, selectionArgs, null, null, order);
			boolean showSections = getBooleanParameter(uri, "section_headers");
			if (showSections) {
				cc = bundleMediaServerSearchResultSectionHeaders(cc, selection, selectionArgs, order);
			}
			c = asCursor(cc);
			break;
		}
		case URI_MEDIA_LIBRARY_PLAYLIST: {
			// translateProjection lets callers request BaseColumns._COUNT, which is sent to SQLite
			// as COUNT(*).
			c = asCursor(db.query(LocalData.MediaLibraryPlaylist.PATH, translateProjection(projection), selection, selectionArgs, null, null, sortOrder));
			break;
		}
		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY: {
			// The entry table is limited to the playlist id in the path, unless the caller's
			// selection already names playlist_id.
			c = asCursor(db.query("medialibrary_playlist_entry", translateProjection(projection),
					appendPlaylistIdIfNotSpecified(uri, selection), selectionArgs, null, null, sortOrder));
			break;
		}
		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW: {
			c = asCursor(db.query("medialibrary_playlist_entry", translateProjection(projection), selection, selectionArgs, null, null, sortOrder));
			break;
		}
		case URI_MEDIA_LIBRARY_PLAYBACK_LIST: {
			c = asCursor(db.query(LocalData.MediaLibraryPlaybackList.PATH, translateProjection(projection), selection, selectionArgs, null, null, sortOrder));
			break;
		}
		}

		return c;
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		Uri ret = null;

		// The raw entry URI has no case here, so inserting through it returns null.
		int uriMatched = sMatcher.match(uri);
		switch (uriMatched) {
		case URI_MEDIA_SERVER:
		case URI_ARTWORK_THUMB:
		case URI_MEDIA_LIBRARY_PLAYLIST:
		case URI_RADIO_STATION:
		case URI_ALARM: {
			String table = getTable(uriMatched);
			if (table != null) {
				long id = mDb.insert(table, null, values);
				ret = ContentUris.withAppendedId(uri, id);
			}
			break;
		}
		case URI_MEDIA_SERVER_CONTENT:
			ret = insertMediaServerContent("media_server_content", uri, values);
			break;
		case URI_MEDIA_SERVER_SEARCH_RESULT:
			ret = insertMediaServerContent("media_server_search_result", uri, values);
			break;

		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY: {
			// The caller's values are copied into the scratch object so that adding playlist_id
			// never changes the caller's ContentValues.
			ContentValues cv = mCacheContentValues;
			cv.clear();
			cv.putAll(values);
			putPlaylistIdIfNotSpecified(uri, cv);
			long id = mDb.insert("medialibrary_playlist_entry", null, cv);
			ret = ContentUris.withAppendedId(uri, id);
			break;
		}
		case URI_MEDIA_LIBRARY_PLAYBACK_LIST: {
			long id = mDb.insert(LocalData.MediaLibraryPlaybackList.PATH, null, values);
			ret = ContentUris.withAppendedId(uri, id);
			break;
		}
		}

		return ret;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;

		int uriMatched = sMatcher.match(uri);
		String table;
		switch (uriMatched) {
		case URI_MEDIA_SERVER:
		case URI_MEDIA_SERVER_CONTENT:
		case URI_MEDIA_SERVER_SEARCH_RESULT:
		case URI_ARTWORK_THUMB:
		case URI_MEDIA_LIBRARY_PLAYLIST:
		case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
		case URI_RADIO_STATION:
		case URI_ALARM:
			table = getTable(uriMatched);
			break;
		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
			selection = appendPlaylistIdIfNotSpecified(uri, selection);
			table = "medialibrary_playlist_entry";
			break;
		// The raw entry URI also falls here, so updates through it change 0 rows.
		default:
			return count;
		}

		if (table != null) {
			count = mDb.update(table, values, selection, selectionArgs);
		}

		return count;
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		int uriMatched = sMatcher.match(uri);
		String table;
		switch (uriMatched) {
		case URI_MEDIA_SERVER:
		case URI_MEDIA_SERVER_CONTENT:
		case URI_MEDIA_SERVER_SEARCH_RESULT:
		case URI_ARTWORK_THUMB:
		case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
		case URI_RADIO_STATION:
		case URI_ALARM:
			table = getTable(uriMatched);
			break;
		case URI_MEDIA_LIBRARY_PLAYLIST:
			// Playlists are deleted one by one so that each removed playlist also loses its
			// entries; the limit parameter is not applied on this path.
			return deletePlaylist(selection, selectionArgs);
		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
			selection = appendPlaylistIdIfNotSpecified(uri, selection);
			table = "medialibrary_playlist_entry";
			break;
		default:
			return count;
		}

		// limit=N limits the delete to the first N matching _id values, e.g. limit=2 with ids
		// 5,6,9 becomes "_id IN (5,6)". A non-numeric value makes parseInt throw out of this
		// method.
		String limit = uri.getQueryParameter("limit");
		if (!TextUtils.isEmpty(limit)) {
			selection = buildLimitSelection(Integer.parseInt(limit), mDb, table, selection, selectionArgs);
			// The ids are written into the new selection, so the old arguments no longer have
			// placeholders to fill.
			selectionArgs = null;
		}

		if (table != null) {
			count = mDb.delete(table, selection, selectionArgs);
		}

		return count;
	}

	private String getTable(int uriMatched) {
		String table;

		switch (uriMatched) {
		case URI_MEDIA_SERVER:
			table = "media_server";
			break;
		case URI_MEDIA_SERVER_CONTENT:
			table = "media_server_content";
			break;
		case URI_MEDIA_SERVER_SEARCH_RESULT:
			table = "media_server_search_result";
			break;
		case URI_ARTWORK_THUMB:
			table = "artwork_thumb";
			break;
		case URI_MEDIA_LIBRARY_PLAYLIST:
			table = LocalData.MediaLibraryPlaylist.PATH;
			break;
		case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
			table = "medialibrary_playlist_entry";
			break;
		case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
			table = LocalData.MediaLibraryPlaybackList.PATH;
			break;
		case URI_RADIO_STATION:
			table = LocalData.RadioStation.PATH;
			break;
		case URI_ALARM:
			table = LocalData.Alarm.PATH;
			break;

		default:
			table = null;
			break;
		}

		return table;
	}

	/**
	 * Inserts one media-server row, filling in sort_title when it is missing; the URI parameter
	 * insert=N writes the same row N times through one prepared InsertHelper. It is synchronized
	 * because the scratch ContentValues and index maps are shared fields.
	 */
	private Uri insertMediaServerContent(String table, Uri uri, ContentValues values) {
		synchronized (mCacheContentValues) {
			ContentValues cv = mCacheContentValues;
			cv.clear();
			cv.putAll(values);

			// SORT_TITLE
			if (!cv.containsKey("sort_title")) {
				cv.put("sort_title", buildSortTitle(cv.getAsString("title")));
			}

			long id = -1;
			// With no insert parameter, or one that is not a number, count is 1 and a plain insert
			// is used.
			int count = getIntParameter(uri, "insert", 1);
			if (count != 1) {
				DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(mDb, table);
				mCacheIndexMapInteger.clear();
				mCacheIndexMapString.clear();
				for (Iterator<Map.Entry<String, Object>> it = cv.valueSet().iterator(); it.hasNext(); ) {
					Map.Entry<String, Object> entry = it.next();
					int index = helper.getColumnIndex(entry.getKey());
					Object obj = entry.getValue();
					// Integer values are bound as ints. Other Numbers are bound as their toString
					// text, and everything else is cast to String, so any other value type throws
					// ClassCastException.
					if (obj instanceof Integer) {
						mCacheIndexMapInteger.append(index, (Integer)obj);
					}
					else if (obj instanceof Number) {
						mCacheIndexMapString.append(index, obj.toString());
					}
					else {
						mCacheIndexMapString.append(index, (String)obj);
					}
				}
				int countColumnInt = mCacheIndexMapInteger.size();
				int countColumnStr = mCacheIndexMapString.size();

				for (int i = 0; i < count; i++) {
					helper.prepareForInsert();
					for (int j = 0; j < countColumnInt; j++) {
						helper.bind(mCacheIndexMapInteger.keyAt(j), mCacheIndexMapInteger.valueAt(j));
					}
					for (int j = 0; j < countColumnStr; j++) {
						helper.bind(mCacheIndexMapString.keyAt(j), mCacheIndexMapString.valueAt(j));
					}
					// Only the id of the last repeated row is kept. With insert=0 the loop never
					// runs, id stays -1 and the method returns null.
					id = helper.execute();
				}
				helper.close();
			}
			else {
				id = mDb.insert(table, null, cv);
			}

			// A non-positive id (insert failure or zero repeats) yields null instead of a URI.
			Uri ret = (0 < id) ? ContentUris.withAppendedId(uri, id) : null;
			return ret;
		}
	}

	/**
	 * Attaches per-letter section data, but only when the order uses sort_title. It groups
	 * matching rows by the first character of sort_title, so "sections" holds one leading
	 * character per group and "counts" holds that group's row count, in query order.
	 */
	private Cursor bundleMediaServerContentSectionHeaders(Cursor cursor, String selection, String[] selectionArgs, String sortOrder) {
		if (sortOrder != null && sortOrder.contains("sort_title")) {

			StringBuilder sql = new StringBuilder()
					.append("SELECT ").append("sort_title").append(",")
					.append(" count(").append("_id").append(")")
					.append(" FROM ").append("media_server_content")
					.append(" WHERE " + selection)
					.append(" GROUP BY").append(" substr(").append("sort_title").append(", 1, 1)")
					;
			if (sortOrder != null) {
				sql.append(" ORDER BY " + sortOrder);
			}

			Cursor extraCursor = mDb.rawQuery(sql.toString(), selectionArgs);
			try {
				Bundle bundle = new Bundle();

				if (extraCursor != null) {
					int count = extraCursor.getCount();
					String[] sections = new String[count];
					int[] counts = new int[count];
					for (int i = 0; extraCursor.moveToNext(); i++) {
						// sort_title values "BEATLES" and "BLUR" fall into one group, giving
						// section "B" with count 2.
						sections[i] = extraCursor.getString(0).substring(0, 1);
						counts[i] = extraCursor.getInt(1);
					}
					bundle.putStringArray("sections", sections);
					bundle.putIntArray("counts", counts);
				}
				// The data travels as cursor extras; the row data of the original cursor is
				// unchanged.
				cursor = bundleToCursor(cursor, bundle);

			} finally {
				closeCursor(extraCursor);
			}

		}

		return cursor;
	}

	/**
	 * Groups search results by their type column and labels each group with a localized string:
	 * types 1 to 6 get a resource string, and any other type gets an empty label. The selection
	 * and sort order are joined into the SQL as given.
	 */
	private Cursor bundleMediaServerSearchResultSectionHeaders(Cursor cursor, String selection, String[] selectionArgs, String sortOrder) {
		String where = " WHERE " + selection;
		String order = " ORDER BY " + sortOrder;

		Cursor extraCursor = mDb.rawQuery("SELECT " + "type"
				+ ", count(" + "_id" + ")"
				+ " FROM " + "media_server_search_result"
				+ where
				+ " GROUP BY " + "type"
				+ order,
				selectionArgs);

		try {
			Context context = getContext();

			Bundle bundle = new Bundle();
			if (extraCursor != null) {
				int count = extraCursor.getCount();
				String[] sections = new String[count];
				int[] counts = new int[count];
				for (int i = 0; extraCursor.moveToNext(); i++) {
					int type = extraCursor.getInt(0);
					String section = "";
					switch (type) {
					case 1: section = context.getString(R.string.I01_tab_songs); break;
					case 2: section = context.getString(R.string.photo); break;
					case 3: section = context.getString(R.string.video); break;
					case 4: section = context.getString(R.string.I01_tab_artists); break;
					case 5: section = context.getString(R.string.I01_tab_albums); break;
					case 6: section = context.getString(R.string.I01_tab_playlists); break;
					}
					sections[i] = section;
					counts[i] = extraCursor.getInt(1);
				}
				bundle.putStringArray("sections", sections);
				bundle.putIntArray("counts", counts);
			}

			return bundleToCursor(cursor, bundle);

		} finally {
			closeCursor(extraCursor);
		}
	}

	private static final String[] COLUMNS_DELETE_LIMIT = {
		LocalData.MediaLibraryPlaylist._ID
	};

	/**
	 * Returns the number of playlist rows removed; the entry rows deleted with them are not
	 * counted.
	 */
	private int deletePlaylist(String selection, String[] selectionArgs) {
		int ret = 0;

		Cursor cursor = mDb.query(LocalData.MediaLibraryPlaylist.PATH,
				COLUMNS_DELETE_LIMIT, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long playlistId = cursor.getLong(0);
					int before = ret;
					ret += mDb.delete(LocalData.MediaLibraryPlaylist.PATH,
							LocalData.MediaLibraryPlaylist._ID + "=" + playlistId, null);
					// Entries are removed only when the playlist row itself was deleted, so a
					// failed delete leaves its entries in place.
					if (before != ret) {
						mDb.delete("medialibrary_playlist_entry",
								LocalData.MediaLibraryPlaylist.Entry.PLAYLIST_ID + "=" + playlistId, null);
					}
				}
			} finally {
				closeCursor(cursor);
			}
		}

		return ret;
	}

	/**
	 * The playlist id is the second-to-last path segment, e.g. [medialibrary_playlist, 7, entry]
	 * gives 7. The check is a substring test, so any selection that mentions playlist_id is left
	 * as it is.
	 */
	private String appendPlaylistIdIfNotSpecified(Uri uri, String selection) {
		if (TextUtils.isEmpty(selection) || !selection.contains(LocalData.MediaLibraryPlaylist.Entry.PLAYLIST_ID)) {
			List<String> segments = uri.getPathSegments(); // segments.get(segments.size() - 2) should be playlist_id
			long playlistId = Long.parseLong(segments.get(segments.size() - 2));
			selection = appendSelection(selection, LocalData.MediaLibraryPlaylist.Entry.PLAYLIST_ID + "=" + playlistId);
		}
		return selection;
	}

	private void putPlaylistIdIfNotSpecified(Uri uri, ContentValues cv) {
		if (!cv.containsKey(LocalData.MediaLibraryPlaylist.Entry.PLAYLIST_ID)) {
			List<String> segments = uri.getPathSegments(); // segments.get(segments.size() - 2) should be playlist_id
			cv.put(LocalData.MediaLibraryPlaylist.Entry.PLAYLIST_ID, Long.parseLong(segments.get(segments.size() - 2)));
		}
	}

	/**
	 * Must run on a thread before setNotifyChangeTo, because setNotifyChangeTo reads this thread's
	 * set without a null check.
	 */
	@Override
	protected void onBeginTransaction() {
		super.onBeginTransaction();
		HashSet<Uri> uriset = mChangedUriSet.get();
		if (uriset == null) {
			uriset = new HashSet<Uri>();
			mChangedUriSet.set(uriset);
		}
		uriset.clear();
	}

	@Override
	protected void setNotifyChangeTo(Uri uri) {
		// Notify without the query part of the URI.
		String uriStr = uri.toString();
		int queryPos = uriStr.lastIndexOf('?');
		Uri fixedUri = 0 < queryPos ? Uri.parse(uriStr.substring(0, queryPos)) : uri;
		mChangedUriSet.get().add(fixedUri);
	}

	/**
	 * Notifies each URI changed in this thread's transaction once and then empties the set for the
	 * next transaction.
	 */
	@Override
	protected void onEndTransaction() {
		ContentResolver cr = getContext().getContentResolver();
		HashSet<Uri> uriset = mChangedUriSet.get();
		for (Iterator<Uri> it = uriset.iterator(); it.hasNext(); ) {
			Uri uri = it.next();
			LogUtil.d("Notifying change of " + uri.toString());
			cr.notifyChange(uri, null, false);
		}
		uriset.clear();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Absent, "false" in any case, and "0" give false; every other value, including an empty
	 * string, gives true.
	 */
	private static boolean getBooleanParameter(Uri uri, String name) {
		String value = uri.getQueryParameter(name);
		return value != null && !"false".equalsIgnoreCase(value) && !"0".equals(value);
	}

	/**
	 * Falls back to defaultValue for a missing, empty or non-numeric value, e.g. "abc" yields
	 * defaultValue.
	 */
	private static int getIntParameter(Uri uri, String name, int defaultValue) {
		int ret = defaultValue;

		try {
			String p = uri.getQueryParameter(name);
			if (!TextUtils.isEmpty(p)) {
				ret = Integer.parseInt(p);
			}
		}
		catch (NumberFormatException e) {
		}

		return ret;
	}

	/**
	 * The added condition comes first and the caller's selection is parenthesized so its ORs stay
	 * grouped: ("x=1 OR y=2", "playlist_id=7") gives "playlist_id=7 AND (x=1 OR y=2)".
	 */
	private String appendSelection(String selection, String param) {
		String newSelection;
		if (TextUtils.isEmpty(selection)) {
			newSelection = param;
		}
		else {
			newSelection = new StringBuilder(param).append(" AND (").append(selection).append(")").toString();
		}
		return newSelection;
	}

	/**
	 * Wraps the cursor only to return the given Bundle from getExtras; every other call goes to
	 * the wrapped cursor.
	 */
	private Cursor bundleToCursor(Cursor cursor, final Bundle extras) {
		return new CursorWrapper(cursor) {
			@Override
			public Bundle getExtras() {
				return extras;
			}
		};
	}

	private Cursor asCursor(Cursor cursor) {
		return cursor;
	}

	/**
	 * Returns a new array with _count replaced by COUNT(*) and never changes the caller's array,
	 * e.g. ["_id","_count"] becomes ["_id","COUNT(*)"]; if _count appears twice, only the last one
	 * is replaced.
	 */
	private String[] translateProjection(String[] original) {
		if (original == null) {
			return null;
		}
		int index = -1;
		for (int i = 0; i < original.length; i++) {
			if (BaseColumns._COUNT.equals(original[i])) {
				index = i;
			}
		}
		if (index >= 0) {
			String[] modified = new String[original.length];
			for (int i = 0; i < original.length; i++) {
				if (index == i) {
					modified[i] = "COUNT(*)";
				} else {
					modified[i] = original[i];
				}
			}
			return modified;
		} else {
			return original;
		}
	}

	/**
	 * Puts a rank in front of the first occurrence of title: 0 for ordinary titles, 1 for titles
	 * starting with '#', 2 for exactly "##". "sort_title DESC" becomes "CASE ... END
	 * ASC,sort_title DESC". A null order stays null.
	 */
	private static String buildOrderBySortTitle(String order, String title) {
		String replaced = (order != null)
				? order.replaceFirst(title, "CASE WHEN " + title + " LIKE '##'" + " THEN 2"
						+ " WHEN " + title + " LIKE '#%'" + " THEN 1"
						+ " ELSE 0 END ASC" + "," + title)
				: null;
		return replaced;
	}

	/**
	 * Matches any ASCII letter; a title with none gets the '#' prefix in buildSortTitle.
	 */
	private Pattern mSortTitlePattern = Pattern.compile("[a-zA-Z]");

	/**
	 * Drops a leading "A " or "THE " (any case) only when more text follows, then uppercases with
	 * an English locale. "The Beatles" gives "BEATLES", and "A 123" gives "#123" because no letter
	 * remains.
	 */
	private String buildSortTitle(String title) {
		String titleether = title;
		{
			int length = title.length();
			if (2 < length && titleether.substring(0, 2).equalsIgnoreCase("A ")) {
				titleether = titleether.substring(2);
			} else if (4 < length && titleether.substring(0, 4).equalsIgnoreCase("THE ")) {
				titleether = titleether.substring(4);
			}
		}
		Matcher sortAf = mSortTitlePattern.matcher(titleether);
		String ret = sortAf.find()
				? titleether.toUpperCase(Locale.ENGLISH)
				: "#" + titleether.toUpperCase(Locale.ENGLISH);
		return ret;
	}

	/**
	 * Builds an _id IN (...) clause from the first limit ids that match where. With no matches the
	 * result is "_id IN ()".
	 */
	private String buildLimitSelection(int limit, SQLiteDatabase db, String table, String where, String[] whereArgs) {
		Cursor c = null;
		try {
			c = db.query(table, COLUMNS_DELETE_LIMIT, where, whereArgs, null, null, null);
			if (c != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(BaseColumns._ID + " IN (");
				for (int i = 0; i < limit && c.moveToNext(); i++) {
					long id = c.getLong(0);
					sb.append(id).append(",");
				}
				// drop the trailing separator, if any id was added
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.setLength(sb.length() - 1);
				}
				sb.append(")");
				return sb.toString();
			}
		} finally {
			closeCursor(c);
		}
		LogUtil.w("!!!NO LIMIT!!!");
		return "";
	}

}
