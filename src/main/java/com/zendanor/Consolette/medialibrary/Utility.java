/*
 * Static helpers over the media library's content providers: counts, server lookups, content
 * metadata and type, playback-list insertion and ordering, playlist entry renumbering and cached
 * artwork. Every method that queries closes its cursor in a finally block through closeCursor.
 * Most return -1, 0, null or false when no row matches, while resolvePlaylistTitle throws instead.
 * Lookups by server udn and object id try the content cache and then the search-result cache; the
 * fill method also falls back to raw playlist entries.
 */
package com.zendanor.Consolette.medialibrary;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;

import com.zendanor.ConsoletteLib.provider.LocalData;
import com.zendanor.ConsoletteLib.provider.RemoteDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * メディア共通のユーティリティクラスです.
 */
public class Utility {

	/**
	 * 指定コンテンツの数をカウントします.
	 * @param context コンテキスト
	 * @param uri カウントするデータURI
	 * @param selection セレクション
	 * @param selectionArg セレクションのアーギュメント
	 * @return カウントの結果
	 */
	public static int getCount(final Context context, final Uri uri, final String selection, final String[] selectionArg) {
	    // Reads the first row of the _count pseudo-column; -1 means no cursor or no rows, which
	    // callers must tell apart from a real count of 0.
	    Cursor c = null;
	    try {
			c = context.getContentResolver().query(uri, GET_COUNT, selection, selectionArg, null);
			if(c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
			return -1;
	    } finally {
	    	closeCursor(c);
	    }
	}

	private static void closeCursor(final Cursor c) {
		if(c != null) {
			c.close();
		}
	}

	/**
	 * サーバー名を解決します.
	 * @param context コンテキスト
	 * @param udn サーバーのudn
	 * @return サーバーの名前
	 */
	public static String resolveServerName(final Context context, final String udn) {
		Cursor c = null;
		try {
			c = context.getContentResolver()
					.query(RemoteDataCache.MediaServer.CONTENT_URI, RESOLVE_SERVER_NAME, "udn=?", new String[] {udn}, null);
			// A server udn that is absent from the cache yields null.
			if (c.getCount() == 0) {
	            return null;
	        }

			if (c.moveToFirst()) {
				return c.getString(0);
			}
			return null;
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * 指定したサーバーとudnが検索可能かどうか
	 * @param context コンテキスト
	 * @param udn サーバーのudn
	 * @return 検索可能ならtrue 不可能ならfalse
	 */
	public static boolean isMediaServerContentSearchable(final Context context, final String udn) {
		Cursor c = null;
		try {
			c = context.getContentResolver()
					.query(RemoteDataCache.MediaServer.CONTENT_URI, SERVER_CONTENT_SEARCHABLE, "udn=?", new String[] {udn}, null);
			if (c.getCount() == 0) {
	            return false;
	        }

			if (c.moveToFirst()) {
				// Returns true only when the title, artist and album search flags, read in
				// SERVER_CONTENT_SEARCHABLE order, are all nonzero.
				return 0 != c.getInt(0) && 0 != c.getInt(1) && 0 != c.getInt(2);
			}
			return false;
		} finally {
			closeCursor(c);
		}
	}


	/**
	 * ContentValuesに情報を埋めます.
	 * @param context コンテキスト
	 * @param uri URI
	 * @param _id データベースエントリークラス
	 * @param projection プロジェクション
	 * @param fillIn 埋め込み
	 */
	public static void fillMediaServerContentValues(final Context context,
			final Uri uri, final long _id, final String[] projection, final ContentValues fillIn) {
		Cursor c = null;
		try {
			// The numeric id is concatenated into the selection, for example _id=42; when no row
			// matches, fillIn is left as it was.
			c = context.getContentResolver().query(uri, projection, "_id=" + _id, null, null);
			if (c == null || !c.moveToFirst()) {
				return;
			}
			fillMediaServerContentValues(projection, c, fillIn);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * ContentValuesに情報を埋めます.
	 * @param context コンテキスト
	 * @param serverUdn サーバのudn
	 * @param objectId オブジェクトID
	 * @param projection プロジェクション
	 * @param fillIn 埋め込み
	 */
	public static void fillMediaServerContentValues(final Context context,
			final String serverUdn, final String objectId, final String[] projection, final ContentValues fillIn) {
		Cursor c = null;
		try {
			String selection = "server_udn=? AND object_id=?";
			String[] selectionArgs = new String[] {serverUdn, objectId};
			ContentResolver resolver = context.getContentResolver();
			c = resolver
					.query(RemoteDataCache.MediaServerContent.CONTENT_URI, projection, selection, selectionArgs, null);
			// Falls back from the content cache to the search-result cache and then to raw
			// playlist entries. Each empty cursor is closed before the next query replaces c, and
			// the finally block closes the last one.
			if (c == null || !c.moveToFirst()) {
				closeCursor(c);
				c = resolver
						.query(RemoteDataCache.MediaServerSearchResult.CONTENT_URI, projection, selection, selectionArgs, null);
				if (c == null || !c.moveToFirst()) {
					closeCursor(c);
					c = resolver
							.query(LocalData.MediaLibraryPlaylist.Entry.RAW_URI, projection, selection, selectionArgs, null);
					if (c == null || !c.moveToFirst()) {
						return;
					}
				}
			}
			fillMediaServerContentValues(projection, c, fillIn);
		} finally {
			closeCursor(c);
		}
	}

	private static void fillMediaServerContentValues(final String[] projection, final Cursor c, final ContentValues fillIn) {
		// Clears fillIn first so keys from an earlier fill do not survive; each projection key is
		// then looked up by name in the cursor.
		fillIn.clear();
		for (String key : projection) {
			// These six columns are copied as integers; every other projected column is copied as
			// a string.
			if ("type".equals(key)
					|| "duration".equals(key)
					|| "track_number".equals(key)
					|| "is_container".equals(key)
					|| "has_resource".equals(key)
					|| "pause_and_seek".equals(key)) {
				fillIn.put(key, c.getInt(c.getColumnIndex(key)));
			} else {
				fillIn.put(key, c.getString(c.getColumnIndex(key)));
			}
		}
	}


	/**
	 * オブジェクトIDを取得します.
	 * @param context コンテキスト
	 * @param uri URL
	 * @param _id データベースエントリIDのクラス
	 * @return オブジェクトID
	 */
	public static String getMediaServerObjectId(final Context context, final Uri uri, final long _id) {
		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			c = resolver
					.query(uri, GET_OBJECT_ID, "_id=" + _id, null, null);
			// Returns null when no row has this _id.
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return c.getString(0);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * クラスタイプを取得します.
	 * @param context コンテキスト
	 * @param serverUdn サーバーのudn
	 * @param objectId オブジェクトID
	 * @return クラスタイプ
	 */
	public static int getContentType(final Context context, final String serverUdn, final String objectId) {
		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String selection = "server_udn=? AND object_id=?";
			String[] selectionArgs = new String[] {serverUdn, objectId};
			c = resolver
					.query(RemoteDataCache.MediaServerContent.CONTENT_URI, GET_CONTENT_TYPE_PROJECTION, selection, selectionArgs, null);
			// Falls back to the search-result cache; 0 is returned when neither has the object,
			// and that never equals the values isAlbumContainer or isPlaylistContainer test for.
			if (c == null || !c.moveToFirst()) {
				closeCursor(c);
				c = resolver
						.query(RemoteDataCache.MediaServerSearchResult.CONTENT_URI, GET_CONTENT_TYPE_PROJECTION, selection, selectionArgs, null);
				if (c == null || !c.moveToFirst()) {
					return 0;
				}
			}
			return c.getInt(0);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * 指定のオブジェクトIDがアルバムのコンテナクラスタイプかどうかをチェックします.
	 * @param context コンテキスト
	 * @param serverUdn サーバのudn
	 * @param objectId オブジェクトID
	 * @return アルバムのコンテナクラスタイプならtrue 違うならfalse
	 */
	public static boolean isAlbumContainer(final Context context, final String serverUdn, final String objectId) {
		int type = getContentType(context, serverUdn, objectId);
		// Compares the stored type with 5; the not-found value 0 never matches.
		return 5 == type;
	}

	/**
	 * 指定のオブジェクトIDがプレイリストのコンテナクラスタイプかどうかをチェックします.
	 * @param context コンテキスト
	 * @param serverUdn サーバーのudn
	 * @param objectId オブジェクトID
	 * @return プレイリストのコンテナクラスタイプならtrue 違うならfalse
	 */
	public static boolean isPlaylistContainer(final Context context, final String serverUdn, final String objectId) {
		int type = getContentType(context, serverUdn, objectId);
		return 6 == type;
	}

	/**
	 * コンテンツを再生するために追加します.
	 * @param context コンテキスト
	 * @param uri 追加するコンテンツのURI
	 * @param selection セレクション
	 * @param selectionArgs セレクションのアーギュメント
	 * @param sortOrder ソートオーダー
	 */
	public static void addPlaybackContents(final Context context,
			final Uri uri, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor c = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			c = resolver.query(uri, ADD_PLAYBACK_LIST, selection, selectionArgs, sortOrder);
			// A null or empty result inserts nothing.
			if (c == null || c.getCount() == 0) {
				return;
			}

			// シャッフルオーダー情報を作成
			int play_order = getCount(context, LocalData.MediaLibraryPlaybackList.CONTENT_URI, null, null);
			int orig_play_order = play_order;
			// Builds consecutive play orders for all result rows, then shuffles them. A row's
			// shuffled_order is the position of its play order in that shuffled list, plus the
			// start. Example: 10 existing rows and 3 results give orders 10, 11 and 12; if
			// shuffled becomes [12, 10, 11], those rows get shuffled_order 11, 12 and 10.
			ArrayList<Integer> shuffled = new ArrayList<Integer>(c.getCount());
			while (c.moveToNext()) {
				shuffled.add(play_order);
				++play_order;
			}
			Collections.shuffle(shuffled);
			// Rewinds to before the first row so the second pass reads every row again.
			c.moveToPosition(-1);
			play_order = orig_play_order;

			// The zero-length array only fixes the element type for toArray.
			ContentValues[] dummy = new ContentValues[0];
			LinkedList<ContentValues> valuesList = new LinkedList<ContentValues>();
			LinkedList<ContentValues> cache = new LinkedList<ContentValues>();

			while (c.moveToNext()) {
				ContentValues values;
				// Reuses ContentValues objects from batches already inserted instead of allocating
				// one per row.
				if (cache.isEmpty()) {
					values = new ContentValues();
				} else {
					values = cache.removeFirst();
				}
				values.clear();
				values.put("server_udn", c.getString(0));
				values.put("object_id", c.getString(1));
				values.put("play_order", play_order);
				values.put("shuffled_order", shuffled.indexOf(play_order) + orig_play_order);
				valuesList.add(values);
				// Inserts in batches of ADD_PLAYBACK_LIST_LIMIT rows; for example, 650 results go
				// in as 300, 300 and a final 50 after the loop.
				if (ADD_PLAYBACK_LIST_LIMIT <= valuesList.size()) {
					resolver.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, valuesList.toArray(dummy));
					cache.addAll(valuesList);
					valuesList.clear();
				}
				++play_order;
			}
			// Flushes the rows left over from the last partial batch.
			if (!valuesList.isEmpty()) {
				resolver.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, valuesList.toArray(dummy));
			}
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * プレイリストのタイトルを解析します.
	 * @param context コンテキスト
	 * @param playlistId プレイリストのID
	 * @return プレイリストのタイトル
	 */
	public static String resolvePlaylistTitle(final Context context, final long playlistId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(LocalData.MediaLibraryPlaylist.CONTENT_URI, RESOLVE_PLAYLIST_TITLE,
					"_id=" + playlistId, null, null);
			// Unlike the other lookups, a missing playlist throws InternalError rather than
			// returning a sentinel.
			if (c == null || !c.moveToFirst()) {
				throw new InternalError();
			}
			return c.getString(0);
		} finally {
			closeCursor(c);
		}
	}


	/**
	 * プレイリストの入力情報を削除します.
	 * @param context コンテキスト
	 * @param uri URL
	 * @param selection セレクション
	 * @param selectionArgs セレクションのアーギュメント
	 * @return 削除したレコードの件数
	 */
	public static int deletePlaylistEntries(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
		ContentResolver resolver = context.getContentResolver();
		// This delete count is returned even if the renumbering below fails.
		int count = resolver.delete(uri, selection, selectionArgs);
		Cursor c = null;
		try {
			// Vacuum
			c = resolver.query(uri, DELETE_PLAYLIST_ENTRIES, null, null,
					"entry_number");
			if(c != null && c.getCount() > 0) {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				int index = 0;
				while(c.moveToNext()) {
					if (index != c.getInt(1)) {
						ops.add(ContentProviderOperation.newUpdate(uri)
								.withSelection("_id=" + c.getLong(0), null)
								.withValue("entry_number", index)
								.build());
					}
					++index;
				}
				// All updates go through one applyBatch to the localdata authority; its exceptions
				// are printed and not rethrown.
				resolver.applyBatch("com.zendanor.ConsoletteLib.localdata", ops);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return count;
	}

	/**
	 * 再生リストをクリアします.
	 * @param context コンテキスト
	 */
	public static void clearPlaybackList(final Context context) {
		// A null selection deletes every playback-list row.
		context.getContentResolver().delete(LocalData.MediaLibraryPlaybackList.CONTENT_URI, null, null);
	}

	/**
	 * 指定したオブジェクトに対する再生リストのオーダーを取得します.
	 * @param context コンテキスト
	 * @param objectId オブジェクトID
	 * @param shuffled シャッフルの有無
	 * @return 再生リストのオーダー
	 */
	public static int getPlaybackListOrders(final Context context, final String objectId, final boolean shuffled) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					LocalData.MediaLibraryPlaybackList.CONTENT_URI,
					PLAYBACK_LIST_ORDERS, "object_id=?",
					new String[] { objectId }, null);
			if (c == null || !c.moveToFirst()) {
				return -1;
			}
			// Uses the first row matching the object id: column 1 holds the shuffled order and
			// column 0 the play order.
			return shuffled ? c.getInt(1) : c.getInt(0);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * The largest number of rows passed to one bulkInsert in addPlaybackContents.
	 */
	private static final int ADD_PLAYBACK_LIST_LIMIT = 300;

	/**
	 * Each projection's column order matches the indexes the methods read, so reordering entries
	 * changes the results.
	 */
	private static final String[] GET_COUNT = new String[] {"_count"};
	private static final String[] RESOLVE_SERVER_NAME = {"friendly_name"};
	private static final String[] SERVER_CONTENT_SEARCHABLE = {"search_by_title", "search_by_artist", "search_by_album"};
	private static final String[] GET_OBJECT_ID = {"object_id"};
	private static final String[] GET_CONTENT_TYPE_PROJECTION = {"type"};
	private static final String[] ADD_PLAYBACK_LIST = { "server_udn",
		"object_id" };
	private static final String[] RESOLVE_PLAYLIST_TITLE = { "title" };
	private static final String[] DELETE_PLAYLIST_ENTRIES = {
	"_id",
	"entry_number"
	};

	private static final String[] PLAYBACK_LIST_ORDERS = {
		"play_order",
		"shuffled_order"
	};

	private static final String[] ARTWORK_THUMBNAIL = {"data"};

	/**
	 * アートワークをキャッシュから検索してビットマップを構築します.
	 * @param context コンテキスト
	 * @param uri URI
	 * @param usage 用途
	 * @return 構築したビットマップ
	 */
	public static Bitmap getCachedArtworkThumbnail(final Context context, final String uri, final int usage) {
		Bitmap bitmap = null;
		Cursor c = null;
		try {
			// usage is an int concatenated into the selection, while uri goes in as a bound
			// argument.
			c = context.getContentResolver().query(
					RemoteDataCache.ArtworkThumbnail.CONTENT_URI,
					ARTWORK_THUMBNAIL,
					"uri=? AND usage=" + usage,
					new String[] {uri},
					null);
			if (c == null || !c.moveToFirst()) {
				return bitmap;
			}
			byte[] blob = c.getBlob(0);
			// Decodes the stored blob; BitmapFactory returns null when the bytes are not a
			// decodable image.
			return BitmapFactory.decodeByteArray(blob, 0, blob.length);
		} finally {
			closeCursor(c);
		}
	}
}
