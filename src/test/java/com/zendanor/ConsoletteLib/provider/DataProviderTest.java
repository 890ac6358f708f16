/*
 * Checks DataProvider's write path through the ContentResolver: inserts, bulk inserts, updates,
 * deletes and batches. One ContentObserver watches both LocalData's authority and the remote cache
 * authority, and it records whether the database still had a transaction open when each
 * notification arrived, so a "+tx" entry would mark a notification sent before commit.
 * queryStrings flattens one column into a comma-separated string so results can be compared in a
 * single assertion. tearDown closes the database through Host after each test.
 */
package com.zendanor.ConsoletteLib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zendanor.Consolette.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataProvider (registered by the manifest) writes through NotifiableContentProvider: each write
 * or batch is one transaction, and the changed URIs are notified once it has been committed.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private static final String REMOTE = "com.zendanor.ConsoletteLib.remotecache";

	private ContentResolver mResolver;
	/** Each notified URI, with "+tx" appended if it came while a transaction was open. */
	private final List<String> mNotified = new ArrayList<String>();

	@Before
	public void setUp() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		// With no Handler, onChange is called directly by the notifying code, so inTransaction
		// shows the state at the moment of notification.
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// Asks the helper's writable database whether a transaction is still open.
				boolean inTx = DataDatabaseHelper.getInstance(null).getWritableDatabase().inTransaction();
				mNotified.add(uri + (inTx ? "+tx" : ""));
			}
		};
		// Passing true also delivers notifications for descendant URIs, such as a playlist's entry
		// URI under its authority.
		mResolver.registerContentObserver(LocalData.AUTHORITY_URI, true, observer);
		mResolver.registerContentObserver(Uri.parse("content://" + REMOTE), true, observer);
	}

	@After
	public void tearDown() {
		Host.closeDatabase();
	}

	@Test
	public void insertUpdateDeleteNotifyAfterCommit() {
		ContentValues playlist = new ContentValues();
		playlist.put(LocalData.MediaLibraryPlaylist.TITLE, "Mix");
		playlist.put(LocalData.MediaLibraryPlaylist.IS_DEMO, 0);
		Uri playlistUri = mResolver.insert(LocalData.MediaLibraryPlaylist.CONTENT_URI, playlist);
		// The last path segment of the returned URI is the new row's id.
		long id = Long.parseLong(playlistUri.getLastPathSegment());

		Uri entryUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(id);
		ContentValues[] entries = new ContentValues[2];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new ContentValues();
			entries[i].put("server_udn", "uuid:s1");
			entries[i].put("object_id", "o" + i);
			entries[i].put("entry_number", i);
			entries[i].put("title", "Song " + i);
		}
		// Both rows go in through one call, and the notification list shows a single entry for
		// entryUri.
		assertEquals(2, mResolver.bulkInsert(entryUri, entries));

		playlist.put(LocalData.MediaLibraryPlaylist.TITLE, "Mix 2");
		assertEquals(1, mResolver.update(LocalData.MediaLibraryPlaylist.CONTENT_URI, playlist, "_id=" + id, null));
		assertEquals("Mix 2", queryStrings(LocalData.MediaLibraryPlaylist.CONTENT_URI, "title", null));

		// Deleting the playlist deletes its entries too.
		assertEquals(1, mResolver.delete(LocalData.MediaLibraryPlaylist.CONTENT_URI, "_id=" + id, null));
		// RAW_URI covers every entry, so an empty string means no entry is left.
		assertEquals("", queryStrings(LocalData.MediaLibraryPlaylist.Entry.RAW_URI, "title", null));

		String list = LocalData.MediaLibraryPlaylist.CONTENT_URI.toString();
		// The notifications are, in order: the insert, the bulk insert once, the update, and the
		// delete. The cascaded entry delete adds no notification of its own, and no entry carries
		// "+tx".
		assertEquals(List.of(list, entryUri.toString(), list, list), mNotified);
	}

	@Test
	public void batchIsOneTransactionNotifiedOnceAndRolledBackWhole() throws Exception {
		Uri content = RemoteDataCache.MediaServerContent.CONTENT_URI;
		// Three placeholders, then a page of two rows that replaces two of them, as the browse
		// task persists a page.
		ContentValues placeholder = content("*NOW LOADING*", 999);
		// The "insert" query parameter makes this one insert call create the three placeholder
		// rows.
		mResolver.insert(content.buildUpon().appendQueryParameter("insert", "3").build(), placeholder);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(content).withValues(content("Beta", 1)).withYieldAllowed(true).build());
		ops.add(ContentProviderOperation.newInsert(content).withValues(content("Alpha", 1)).build());
		// The ORDER BY inside the selection, together with limit=2, makes the delete remove the
		// two newest placeholders. One placeholder is left, and sorting by type and then
		// sort_title puts the type-1 rows first, with sort_title upper-cased.
		ops.add(ContentProviderOperation.newDelete(content.buildUpon().appendQueryParameter("limit", "2").build())
				.withSelection("parent_id=? AND type=999 ORDER BY _id DESC", new String[] { "0" })
				.withYieldAllowed(true).build());
		mResolver.applyBatch(REMOTE, ops);

		assertEquals("ALPHA,BETA,*NOW LOADING*", queryStrings(content, "sort_title", "type, sort_title"));
		// One notification comes from the placeholder insert and one from the whole batch, even
		// though the batch ran three operations with yield points.
		assertEquals(List.of(content.toString(), content.toString()), mNotified);

		// A failing operation undoes the whole batch, and nothing is notified.
		ops.clear();
		ops.add(ContentProviderOperation.newInsert(content).withValues(content("Gamma", 1)).build());
		// Only one type-999 row is left, so an expected count of 2 makes this delete fail and
		// applyBatch throw, which also undoes the Gamma insert.
		ops.add(ContentProviderOperation.newDelete(content).withSelection("type=999", null).withExpectedCount(2).build());
		try {
			mResolver.applyBatch(REMOTE, ops);
			fail();
		} catch (OperationApplicationException expected) {
		}
		assertEquals("ALPHA,BETA,*NOW LOADING*", queryStrings(content, "sort_title", "type, sort_title"));
		// Still two entries: the failed batch notified nothing.
		assertEquals(2, mNotified.size());
	}

	/**
	 * Every row uses parent "0", so the batch delete's parent_id=? selection matches them. The
	 * title doubles as the object_id.
	 */
	private static ContentValues content(String title, int type) {
		ContentValues cv = new ContentValues();
		cv.put("server_udn", "uuid:s1");
		cv.put("parent_id", "0");
		cv.put("object_id", title);
		cv.put("type", type);
		cv.put("title", title);
		return cv;
	}

	private String queryStrings(Uri uri, String column, String order) {
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the cursor even when an append throws.
		try (Cursor c = mResolver.query(uri, new String[] { column }, null, null, order)) {
			while (c.moveToNext()) {
				sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
			}
		}
		return sb.toString();
	}
}
