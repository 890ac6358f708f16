package com.zendanor.Consolette.medialibrary;

/**
 * Bundle keys shared by the playlist edit screen and the screens it opens.
 */
public interface PlaylistEditScreenCommon extends PlaylistScreenCommon {

    /** Parameter key: item count, integer */
    public static final String PARAM_PLAYLIST_ITEM_COUNT = "playlist_item_count";
    /** Parameter key: pending object ids, string array */
    public static final String PARAM_PLAYLIST_PENDING_OBJECT_IDS = "playlist_pending_object_ids";
}
