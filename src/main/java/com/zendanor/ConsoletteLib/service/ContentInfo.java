/*
 * Carries one media item or container. The constructor fixes its identity, metadata, type and
 * resource flag, while the server UDN, thumbnail, track number and seek-and-pause flag can be set
 * afterwards. Its type codes use the same numbers as the cache's content columns, so a type value
 * can move between them unchanged.
 */
package com.zendanor.ConsoletteLib.service;

public class ContentInfo {
    /**
     * Codes 1 to 7 and 999 equal the TYPE_* values in the cache's content columns; TYPE_UNKNOWN
     * has no counterpart there.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_ARTIST_CONTAINER = 4;
    public static final int TYPE_ALBUM_CONTAINER = 5;
    public static final int TYPE_PLAYLIST_CONTAINER = 6;
    public static final int TYPE_NO_CLASS = 7;

    // for placeholder only
    public static final int TYPE_PLACEHOLDER = 999;

    /**
     * The constructor does not set this, so it stays null until setServerUdn is called.
     */
    private String mServerUdn;
    private String mObjectId;
    private String mTitle;
    private String mAlbumName;
    private String mArtistName;
    private int mTotalTime;
    private String mArtworkUri;
    /**
     * Null after construction and filled only through setThumbnail.
     */
    private byte[] mThumbnail;
    private int mType;
    private boolean mIsContainer;
    private int mTrackNumber;
    private String mExtension;
    private boolean mHasResource;
    private boolean mCanSeekAndPause = true; // seeking and pausing are allowed by default

    /**
     * The parameter named mTotalTime shadows the field, so the assignment needs this. to reach the
     * field; server UDN stays null and seek-and-pause keeps its default of true.
     */
    public ContentInfo(String objectId, String title, String albumName, String artistName, int mTotalTime, int trackNumber, String artworkUri, boolean isContainer, int type, String extension, boolean hasResource)
    {
        this.mObjectId = objectId;
        this.mTitle = title;
        this.mAlbumName = albumName;
        this.mArtistName = artistName;
        this.mTotalTime = mTotalTime;
        this.mTrackNumber = trackNumber;
        this.mArtworkUri = artworkUri;
        this.mIsContainer = isContainer;
        this.mType = type;
        this.mExtension = extension;
        this.mThumbnail = null;
        this.mHasResource = hasResource;
    }

    public String getObjectId()
    {
        return mObjectId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getAlbumName()
    {
        return mAlbumName;
    }

    public String getArtistName()
    {
        return mArtistName;
    }

    public int getTotalTime()
    {
        return mTotalTime;
    }

    public String getArtworkUri()
    {
        return mArtworkUri;
    }

    public int getType()
    {
        return mType;
    }

    public boolean isContainer()
    {
        return mIsContainer;
    }

    public int getTrackNumber()
    {
        return mTrackNumber;
    }

    public void setTrackNumber(int newTrackNumber)
    {
        mTrackNumber = newTrackNumber;
    }

    public String getExtension()
    {
        return mExtension;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object.
     */
    public byte[] getThumbnail()
    {
        return mThumbnail;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setThumbnail(byte[] mThumbnailData)
    {
        this.mThumbnail = mThumbnailData;
    }

    public String getServerUdn()
    {
        return mServerUdn;
    }

    /**
     * True unless setSeekAndPause(false) has been called.
     */
    public boolean getSeekAndPause()
    {
        return mCanSeekAndPause;
    }

    public void setServerUdn(String mServerUdn)
    {
        this.mServerUdn = mServerUdn;
    }

    public void setSeekAndPause(boolean canSeekAndPause)
    {
        this.mCanSeekAndPause = canSeekAndPause;
    }

    public boolean hasResource()
    {
        return this.mHasResource;
    }
}
