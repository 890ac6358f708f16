/*
 * Defines the constants for a content-provider cache: an authority and base URI, plus one holder
 * class per table that gives its content URI, default sort order and column names. Each table URI
 * is the authority URI with that table's PATH appended. Column names come from BaseColumns and two
 * shared column interfaces, so the content and search-result tables share one column set. Every
 * holder has a private constructor, so callers only read constants.
 */
package com.zendanor.ConsoletteLib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RemoteDataCache
{
    /**
     * Private so the class serves only as a namespace of constants.
     */
    private RemoteDataCache() {}

    public interface DeviceColumns {
        public static final String IS_DEMO = "demo";
        public static final String FRIENDLY_NAME = "friendly_name";
        public static final String UDN = "udn";
    }

    /**
     * Rows of browsed server content; it shares every column, type code and extra key with the
     * search-result table through MediaServerContentColumns.
     */
    public static final class MediaServerContent implements BaseColumns, MediaServerContentColumns
    {
        private MediaServerContent() {}

        static final String PATH = "media_server_content";
        /**
         * Resolves to AUTHORITY_URI followed by "/media_server_content".
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, PATH);
        public static final String DEFAULT_SORT_ORDER = SORT_TITLE;
    }

    public static final class MediaServerSearchResult implements BaseColumns, MediaServerContentColumns
    {
        private MediaServerSearchResult() {}

        static final String PATH = "media_server_search_result";
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, PATH);
        /**
         * Gives "type,sort_title": rows sort by the numeric type code first, then by sort title
         * within each type.
         */
        public static final String DEFAULT_SORT_ORDER = TYPE + "," + SORT_TITLE;

        /**
         * Column defined only for search results, not for browsed content.
         */
        public static final String SEARCH_TEXT = "search_text";
    }

    public static final class MediaServer implements BaseColumns, DeviceColumns
    {
        private MediaServer() {}

        static final String PATH = "media_server";
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, PATH);
        /**
         * "_id" from BaseColumns, so servers come back in row id order.
         */
        public static final String DEFAULT_SORT_ORDER = _ID;

        public static final String SEARCHABLE_BY_TITLE = "search_by_title";
        public static final String SEARCHABLE_BY_ARTIST = "search_by_artist";
        public static final String SEARCHABLE_BY_ALBUM = "search_by_album";
    }

    public static final class ArtworkThumbnail implements BaseColumns
    {
        private ArtworkThumbnail() {}

        static final String PATH = "artwork_thumbnail";
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_URI, PATH);

        /**
         * The column is named "uri" while the constant is ORIGIN_URI, so queries must use the
         * constant and not the field name.
         */
        public static final String ORIGIN_URI = "uri";
        public static final String USAGE = "usage";
        public static final String DATA = "data";

        /**
         * Values stored in the USAGE column, 0 for list use and 1 for playback use.
         */
        public static final int USAGE_LIST = 0;
        public static final int USAGE_PLAYBACK = 1;
    }

    public static final String AUTHORITY = "com.zendanor.ConsoletteLib.remotecache";
    public static final Uri AUTHORITY_URI = Uri.parse( "content://" + AUTHORITY );

    public interface MediaServerContentColumns {

        /**
         * Object id given to placeholder rows, which pair it with TYPE_PLACEHOLDER.
         */
        public static final String PLACEHOLDER_OBJECT_ID = "*NOW LOADING*";

        /**
         * Set well above the real type codes 1 to 7, so it cannot collide with them.
         */
        public static final int TYPE_PLACEHOLDER = 999;

        public static final String EXTRA_LIMIT_COUNT = "limit";
        public static final String EXTRA_INSERT_COUNT = "insert";
        public static final String EXTRA_SECTION_HEADERS = "section_headers";

        public static final String BUNDLE_SECTION_HEADERS = "sections";
        public static final String BUNDLE_SECTION_COUNTS = "counts";

        public static final String SERVER_UDN = "server_udn";
        public static final String OBJECT_ID = "object_id";
        public static final String PARENT_ID = "parent_id";
        public static final String TITLE = "title";
        public static final String SORT_TITLE = "sort_title";
        public static final String ALBUM = "album";
        public static final String ARTIST = "artist";
        public static final String DURATION = "duration";
        public static final String TRACK_NUMBER = "track_number";
        public static final String TYPE = "type";
        /**
         * Type codes stored in the TYPE column; each equals the ContentInfo TYPE_* value of the
         * same meaning, and 0 is not used here.
         */
        public static final int TYPE_NO_CLASS = 7;
        public static final int TYPE_AUDIO = 1;
        public static final int TYPE_IMAGE = 2;
        public static final int TYPE_VIDEO = 3;
        public static final int TYPE_CONTAINER_ARTIST = 4;
        public static final int TYPE_CONTAINER_ALBUM = 5;
        public static final int TYPE_CONTAINER_PLAYLIST = 6;
        public static final String IS_CONTAINER = "is_container";
        public static final String HAS_RESOURCE = "has_resource";
        public static final String CAN_PAUSE_AND_SEEK = "pause_and_seek";
        public static final String ARTWORK_URI = "artwork_uri";
    }
}
