/*
 * Defines and migrates a SQLite schema for persistent local data (playlists, playlist entries,
 * radio stations, alarms) kept in a file database. On every open it attaches an in-memory database
 * that holds cache tables (media servers, their content, search results, artwork thumbnails, a
 * playback list). getInstance hands out one shared helper. onCreate runs only for a new file and
 * builds the local tables, and onUpgrade moves an older file forward one version at a time. onOpen
 * runs after either of them and rebuilds the cache tables, which start empty each time because the
 * attached database lives only in memory.
 */
package com.zendanor.ConsoletteLib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the persistent database, which SQLiteOpenHelper resolves inside the app's
     * database directory.
     */
    private static final String DB_NAME = "local_data.db";
    /**
     * Schema alias for the attached in-memory database, used as the prefix in Tables; it must stay
     * equal to the literal alias in onOpen's ATTACH statement or the qualified names will point at
     * a schema that does not exist.
     */
    private static final String MEM_DB_NAME = "cache_data";

    /**
     * Raising this makes existing installs go through onUpgrade with their stored version, so each
     * new step there must bring an old file up to this number.
     */
    private static final int DB_VERSION = 5;

    /**
     * Process-wide helper, created lazily and only assigned inside the synchronized getInstance.
     */
    private static DataDatabaseHelper sInstance = null;

    /**
     * Synchronized so two threads calling at once cannot each build a helper; only the first
     * call's context is used, and later context arguments are ignored.
     */
    public static synchronized DataDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataDatabaseHelper(context, DB_NAME);
        }
        return sInstance;
    }

    /**
     * Private so instances come only through getInstance; the null factory gives the default
     * cursor type.
     */
    private DataDatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file is built straight at the latest schema, so none of the onUpgrade steps run
        // for it.
        createLocalDataTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps chain through the "<=" checks, each raising oldVersion so the next one fires;
        // from version 2, for example, the rename is skipped, the radio table is created (now 3),
        // then the alarm table (now 4), and the version 4 step is skipped.
        if (oldVersion <= 1) {
            // Rename the old playlist tables to the Media Library names
            db.execSQL("ALTER TABLE playlist" +
                    " RENAME TO " + Tables.MEDIA_LIBRARY_PLAYLIST);

            db.execSQL("ALTER TABLE playlist_entry" +
                    " RENAME TO " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY);
            // The playlist tables are now under their new names, matching version 2.
            oldVersion = 2;
        }
        if (oldVersion <= 2) {
            // Add the Radio Station table
            createRadioStationTable(db);
            ++oldVersion;
        }
        // Records whether the alarm table was just created with its full column list, which
        // already includes alarm_enable and alarm_time.
        boolean alarmTableCreated = false;
        if (oldVersion <= 3) {
            createAlarmTable(db);
            ++oldVersion;
            alarmTableCreated = true;
        }
        if (oldVersion <= 4) {
            // Adding the two columns to a freshly created alarm table would fail as duplicate
            // column names, so only an alarm table that already existed at version 4 is altered
            // here.
            if (alarmTableCreated == false) {
                // NOT NULL with a DEFAULT is needed for ALTER ADD COLUMN on a table that may have
                // rows; existing alarms get 0 in both columns.
                db.execSQL("ALTER TABLE " + Tables.ALARM +
                        " ADD COLUMN alarm_enable INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE " + Tables.ALARM +
                        " ADD COLUMN alarm_time INTEGER NOT NULL DEFAULT 0");
                ++oldVersion;
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The base class runs first, then the memory database is attached under the alias that the
        // qualified names in Tables expect.
        super.onOpen(db);
        // Sets up an in-memory database to hold the cache of content.
        db.execSQL("ATTACH DATABASE ':memory:' AS cache_data;");
        // A new :memory: database starts with no tables, so plain CREATE TABLE works here; the
        // cached rows are lost whenever the connection closes.
        createCacheTables(db);
    }

    private void createCacheTables(SQLiteDatabase db) {

        // Media Server
        db.execSQL("CREATE TABLE "
                + Tables.DB_MEDIA_SERVER + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "udn TEXT NOT NULL," +
                "friendly_name TEXT," +
                "demo INTEGER NOT NULL DEFAULT 0," +
                "search_by_title INTEGER NOT NULL DEFAULT 0," +
                "search_by_artist INTEGER NOT NULL DEFAULT 0," +
                "search_by_album INTEGER NOT NULL DEFAULT 0)");

        // SQLite takes the index's schema from the qualified index name, and the ON clause must
        // name the table without a prefix, so the table is found in that same attached schema.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER + "_index_udn "
                + "ON " + Tables.MEDIA_SERVER + " (" +
                "udn)");

        // Media Server Content
        db.execSQL("CREATE TABLE "
                + Tables.DB_MEDIA_SERVER_CONTENT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "parent_id TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "type INTEGER NOT NULL DEFAULT 7," +
                "sort_title TEXT NOT NULL COLLATE LOCALIZED," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "is_container INTEGER NOT NULL DEFAULT 0," +
                "has_resource INTEGER NOT NULL DEFAULT 0," +
                "pause_and_seek INTEGER NOT NULL DEFAULT 0," +
                "duration INTEGER NOT NULL DEFAULT -1," +
                "track_number INTEGER NOT NULL DEFAULT -1)");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT
                + "_index_id "
                + "ON " + Tables.MEDIA_SERVER_CONTENT + " (" +
                "_id)");
        // The index uses the same LOCALIZED collation as the column, so listing one parent's
        // children sorted by title on a given server can use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT
                + "_index_sort_title "
                + "ON " + Tables.MEDIA_SERVER_CONTENT + " (" +
                "server_udn," +
                "parent_id," +
                "sort_title COLLATE LOCALIZED)");
        // Serves listings of one parent's children on a given server ordered by track number
        // instead of title.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT
                + "_index_trackno "
                + "ON " + Tables.MEDIA_SERVER_CONTENT + " (" +
                "server_udn," +
                "parent_id," +
                "track_number)");

        // Media Server Search Result
        db.execSQL("CREATE TABLE "
                + Tables.DB_MEDIA_SERVER_SEARCH_RESULT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "parent_id TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "type INTEGER NOT NULL DEFAULT 7," +
                "sort_title TEXT NOT NULL COLLATE LOCALIZED," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "is_container INTEGER NOT NULL DEFAULT 0," +
                "has_resource INTEGER NOT NULL DEFAULT 0," +
                "pause_and_seek INTEGER NOT NULL DEFAULT 0," +
                "duration INTEGER NOT NULL DEFAULT -1," +
                "track_number INTEGER NOT NULL DEFAULT -1," +
                "search_text TEXT NOT NULL)");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_SEARCH_RESULT
                + "_search_index_id "
                + "ON " + Tables.MEDIA_SERVER_SEARCH_RESULT + " (" +
                "_id)");
        // Groups cached search results by server, parent and search text, ordered within that by
        // type.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_SEARCH_RESULT
                + "_index_sort_order "
                + "ON " + Tables.MEDIA_SERVER_SEARCH_RESULT + " (" +
                "server_udn," +
                "parent_id," +
                "search_text COLLATE LOCALIZED," +
                "type" +
                " )");

        // Artwork Thumbnail
        db.execSQL("CREATE TABLE "
                + Tables.DB_ARTWORK_THUMBNAIL + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uri TEXT NOT NULL," +
                "usage INTEGER NOT NULL DEFAULT 0," +
                "data BLOB)");

        // Thumbnails are looked up by uri, and the image bytes are kept as a BLOB in the data
        // column.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_ARTWORK_THUMBNAIL
                + "_index_uri "
                + "ON " + Tables.ARTWORK_THUMBNAIL + " (" +
                "uri)");

        // Playback List
        db.execSQL("CREATE TABLE "
                + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "play_order INTEGER NOT NULL DEFAULT -1," +
                "shuffled_order INTEGER NOT NULL DEFAULT -1)");

        // Finds a playback entry by its server and object id.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST
                + "_index_udnid "
                + "ON " + Tables.MEDIA_LIBRARY_PLAYBACK_LIST + " (" +
                "server_udn," +
                "object_id)");
        // Orders the playback list by play_order.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST
                + "_index_order "
                + "ON " + Tables.MEDIA_LIBRARY_PLAYBACK_LIST + " (" +
                "play_order)");
    }

    /**
     * Called only from onCreate; the radio and alarm tables come from the same helpers the upgrade
     * steps use, so new and upgraded files end up with the same definitions.
     */
    private void createLocalDataTables(SQLiteDatabase db) {
        // Create Playlist
        db.execSQL("CREATE TABLE " + Tables.MEDIA_LIBRARY_PLAYLIST + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "demo INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.MEDIA_LIBRARY_PLAYLIST + "_index_demo "
                + "ON " + Tables.MEDIA_LIBRARY_PLAYLIST + " (" +
                "demo)");

        // Playlist Entry
        db.execSQL("CREATE TABLE " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playlist_id INTEGER NOT NULL," +
                "server_udn TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "entry_number INTEGER NOT NULL," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "duration INTEGER NOT NULL DEFAULT -1)");

        // The name is built from the playlist prefix, giving
        // "medialibrary_playlist_entry_index_entryno", on the entry table's playlist_id and
        // entry_number.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.MEDIA_LIBRARY_PLAYLIST
                + "_entry_index_entryno "
                + "ON " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY + " (" +
                "playlist_id," +
                "entry_number)");

        // Radio Station Table
        createRadioStationTable(db);

        // Create Alarm Table
        createAlarmTable(db);
    }

    /**
     * Shared by onCreate and the version 2 upgrade step; every text column is NOT NULL without a
     * default, so inserts must supply each one, while preset_id may stay null.
     */
    private void createRadioStationTable(SQLiteDatabase db) {
        // Radio Station
        db.execSQL("CREATE TABLE " + Tables.RADIO_STATION + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL," +
                "mime_type TEXT NOT NULL," +
                "fomat TEXT NOT NULL," +
                "location TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "bookmark TEXT NOT NULL," +
                "website_url TEXT NOT NULL," +
                "station_id TEXT NOT NULL," +
                "station_url TEXT NOT NULL," +
                "station_logo TEXT NOT NULL," +
                "station_location TEXT NOT NULL," +
                "has_schedule INTEGER NOT NULL DEFAULT 0," +
                "has_podcast INTEGER NOT NULL DEFAULT 0," +
                "sponsored INTEGER NOT NULL DEFAULT 0," +
                " preset_id INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.RADIO_STATION + "_index_id "
                + "ON " + Tables.RADIO_STATION + " (" +
                "_id)");
    }

    private void createAlarmTable(SQLiteDatabase db) {
        // Shared by onCreate and the version 3 upgrade step; this definition already has
        // alarm_enable and alarm_time, which is why onUpgrade tracks whether it just ran.
        db.execSQL("CREATE TABLE " + Tables.ALARM + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "alarm_enable INTEGER NOT NULL DEFAULT 0," +
                "alarm_time INTEGER NOT NULL DEFAULT 0," +
                "source_type INTEGER NOT NULL DEFAULT -1," +
                "iradio_id INTEGER NOT NULL DEFAULT 0," +
                "repeat INTEGER NOT NULL DEFAULT 0," +
                "snooze_time INTEGER NOT NULL DEFAULT 0," +
                "note TEXT," +
                "start_volume INTEGER NOT NULL DEFAULT 0," +
                "end_volume INTEGER NOT NULL DEFAULT 0," +
                "interval_time INTEGER NOT NULL DEFAULT 0," +
                "alarm_status INTEGER NOT NULL DEFAULT 0," +
                "type INTEGER NOT NULL DEFAULT 0," +
                "last_snooze INTEGER NOT NULL DEFAULT 0, " +
                "last_update_time INTEGER NOT NULL DEFAULT 0 )");
    }

    /**
     * Names without a prefix resolve to the main file schema; the DB_ names carry the cache alias
     * and are used where a statement must target the attached database.
     */
    interface Tables {
        String MEDIA_LIBRARY_PLAYLIST = "medialibrary_playlist";
        String MEDIA_LIBRARY_PLAYLIST_ENTRY = "medialibrary_playlist_entry";
        String MEDIA_LIBRARY_PLAYBACK_LIST = "medialibrary_playback";
        String RADIO_STATION = "radio_station";
        String ALARM = "alarm";

        String MEDIA_SERVER = "media_server";
        String MEDIA_SERVER_CONTENT = "media_server_content";
        String ARTWORK_THUMBNAIL = "artwork_thumb";
        String MEDIA_SERVER_SEARCH_RESULT = "media_server_search_result";

        /**
         * For example, this yields "cache_data.media_server", which makes CREATE TABLE place the
         * table in the in-memory database.
         */
        String DB_MEDIA_SERVER = MEM_DB_NAME + "." + MEDIA_SERVER;
        String DB_MEDIA_SERVER_CONTENT = MEM_DB_NAME + "." + MEDIA_SERVER_CONTENT;
        String DB_ARTWORK_THUMBNAIL = MEM_DB_NAME + "." + ARTWORK_THUMBNAIL;
        String DB_MEDIA_LIBRARY_PLAYBACK_LIST = MEM_DB_NAME + "." + MEDIA_LIBRARY_PLAYBACK_LIST;
        String DB_MEDIA_SERVER_SEARCH_RESULT = MEM_DB_NAME + "." + MEDIA_SERVER_SEARCH_RESULT;
    }
}
