/*
 * Declares the contract shared with DataProvider for the localdata authority: content URIs and
 * column names for playlists, playlist entries, the playback list, radio stations and alarms. Each
 * nested class's package-private PATH is both the URI path and the SQLite table name that
 * DataProvider queries, so renaming it changes both at once.
 */
package com.zendanor.ConsoletteLib.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class LocalData {
	public static final String AUTHORITY = "com.zendanor.ConsoletteLib.localdata";
	/**
	 * Base URI that every CONTENT_URI below extends with its PATH.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Columns and URIs for saved playlists; deleting a playlist through DataProvider also removes
	 * its entries.
	 */
	public static final class MediaLibraryPlaylist implements BaseColumns {
		public static final int MAX_COUNT = 100;

		static final String PATH = "medialibrary_playlist";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		public static final String TITLE = "title";
		public static final String IS_DEMO = "demo";

		/**
		 * Default sort order. Sorted by creation order.
		 * Type: INTEGER
		 */
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;

		/**
		 * Private constructors keep these holders of constants from being instantiated.
		 */
		private MediaLibraryPlaylist() {
		}

		/**
		 * Columns and URIs for the items of a playlist, which are linked to their playlist by
		 * PLAYLIST_ID.
		 */
		public static final class Entry implements BaseColumns {
			public static final int MAX_COUNT = 1000;

			static final String DIR = "entry";
			/**
			 * Points at .../medialibrary_playlist/entry, which DataProvider queries without adding
			 * a playlist filter and does not accept for insert, update or delete.
			 */
			public static final Uri RAW_URI = MediaLibraryPlaylist.CONTENT_URI.buildUpon().appendPath(MediaLibraryPlaylist.Entry.DIR).build();

			/**
			 * For id 7 this builds .../medialibrary_playlist/7/entry; DataProvider takes the 7
			 * from the second-to-last segment to scope queries and fill in PLAYLIST_ID on insert.
			 */
			public static Uri createUriFromPlaylistId(long playlistId) {
				return ContentUris.appendId(MediaLibraryPlaylist.CONTENT_URI.buildUpon(), playlistId).appendPath("entry").build();
			}

			public static final String ENTRY_NUMBER = "entry_number";
			public static final String OBJECT_ID = "object_id";
			public static final String SERVER_UDN = "server_udn";
			public static final String TITLE = "title";
			public static final String ARTWORK_URI = "artwork_uri";
			public static final String DURATION = "duration";
			public static final String ARTIST = "artist";
			public static final String ALBUM = "album";

			/**
			 * DataProvider only adds a filter on this column when the caller's selection does not
			 * already name it.
			 */
			public static final String PLAYLIST_ID = "playlist_id";

			/**
			 * Default sort order.
			 * Type: INTEGER
			 */
			public static final String DEFAULT_SORT_ORDER = ENTRY_NUMBER;

			private Entry() {
			}
		}
	}

	/**
	 * Columns for the current playback queue, with both PLAY_ORDER and SHUFFLED_ORDER kept for
	 * each row.
	 */
	public static final class MediaLibraryPlaybackList implements BaseColumns {
		static final String PATH = "medialibrary_playback";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		/**
		 * Type: INTEGER (long)
		 */
		public static final String SHUFFLED_ORDER = "shuffled_order";
		
		public static final String SERVER_UDN = "server_udn";

		public static final String OBJECT_ID = "object_id";

		public static final String PLAY_ORDER = "play_order";

		/**
		 * Default sort order.
		 * - use PLAY_ORDER column
		 */
		public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;
	}

	/**
	 * Columns for stored radio stations, served by DataProvider as a single table without
	 * id-scoped URIs.
	 */
	public static final class RadioStation implements BaseColumns {
		static final String PATH = "radio_station";
		public static final Uri	  CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

		public static final String PRESET_ID        = "preset_id";
		public static final String LOCATION         = "location";
		public static final String BOOKMARK         = "bookmark";
		public static final String STATION_LOCATION = "station_location";
		public static final String NAME             = "name";
		public static final String DESCRIPTION      = "description";
		public static final String IS_SPONSORED         = "sponsored";
		public static final String HAS_PODCAST         = "has_podcast";
		public static final String HAS_SCHEDULE         = "has_schedule";
		public static final String FORMAT           = "fomat";
		public static final String MIME_TYPE        = "mime_type";
		public static final String STATION_ID       = "station_id";
		public static final String STATION_LOGO         = "station_logo";
		public static final String WEBSITE_URL    = "website_url";
		public static final String STATION_URL    = "station_url";

		/**
		 * Default sort order.
		 * - use _id column
		 */
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID;
	}

	/**
	 * Columns for alarm records; IRADIO_ID holds a radio station id, and DataProvider serves the
	 * table through CONTENT_URI only.
	 */
	public static final class Alarm implements BaseColumns {
		static final String PATH = "alarm";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
		
		/**
	     * Column name for the alarm time.
	     */
		public static final String ALARM_TIME = "alarm_time";
		
		/**
	     * Column name for the alarm update time.
	     */
		public static final String LAST_UPDATE_TIME = "last_update_time";
		
		/**
	     * Column name for the snooze time.
	     */
		public static final String SNOOZE_TIME = "snooze_time";
		
		/**
		 * Column name for the alarm type.
		 */
		public static final String TYPE = "type";

		/**
	     * Column name for the alarm repeat flags.
	     */
		public static final String REPEAT_FLAG = "repeat";

		/**
	     * Column name for the alarm enable/disable.
	     */
		public static final String ALARM_ENABLE = "alarm_enable";

		/**
		 * Column name for the alarm status.
		 */
		public static final String ALARM_STATUS = "alarm_status";   

		/**
		 * Column name for the alarm start volume.
		 */
		public static final String START_VOLUME = "start_volume";

		/**
		 * Column name for the alarm end volume.
		 */
		public static final String END_VOLUME = "end_volume";

	   	/**
	     * Column name for the alarm volume interval time.
	     */
		public static final String INTERVAL_TIME = "interval_time";

	   	/**
	     * Column name for the last snooze.
	     */
		public static final String LAST_SNOOZE = "last_snooze";

	   	/**
	     * Column name for the alarm iradio (radio station) ID.
	     */
		public static final String IRADIO_ID = "iradio_id";

	   	/**
	     * Column name for the alarm source type.
	     */
		public static final String SOURCE_TYPE = "source_type";

	   	/**
	     * Column name for the alarm note.
	     */
		public static final String NOTE = "note";
	}
}
