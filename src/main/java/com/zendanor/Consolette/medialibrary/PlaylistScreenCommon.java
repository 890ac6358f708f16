/*
 * Bundle keys for the title and id of a playlist.
 */
package com.zendanor.Consolette.medialibrary;

public interface PlaylistScreenCommon extends MediaLibraryScreenCommon{
    String PARAM_PLAYLIST_TITLE = "playlist_title";
    String PARAM_PLAYLIST_ID = "playlist_id";
}
