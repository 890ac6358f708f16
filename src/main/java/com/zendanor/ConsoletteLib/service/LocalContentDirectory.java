package com.zendanor.ConsoletteLib.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.LogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class LocalContentDirectory {
	private static final String TAG = LocalContentDirectory.class.getSimpleName();
	
	/**
	 * Authority of every object ID this class builds and parses; makeId prefixes it and the
	 * matcher only recognises paths under it.
	 */
	private static final String AUTH = "dandmlcds";
	
	private static final Uri AUTH_URI = Uri.parse("content://" + AUTH);
	/**
	 * Only the _id column is fetched for the count query in query, since that query needs the row
	 * count and not the data.
	 */
	private static final String[] PROJECTION_LIST_COUNT = { MediaColumns._ID };

	private Context 	mContext;
	/**
	 * Total size of the list behind the most recent page, not the page length. Fixed containers
	 * set it to their item count, and store queries set it to the full match count.
	 */
	private int 		mLastContentListCount;
	/**
	 * Prefix for every HTTP URL made by makeUri, built from the device address and port.
	 */
	private String 		mBaseUri;
	/**
	 * External storage root; makeUri strips it from file paths so URLs are relative to it.
	 */
	private String 		mServerRoot;
	/**
	 * Album id to artwork file path, filled by getArtworkPath. It also holds "" for albums with no
	 * usable artwork so they are not queried again. Entries live as long as this instance.
	 */
	private HashMap<Long,String> mArtworkPathCache = new HashMap<Long,String>();

	private UriMatcher mMatcher;

	/**
	 * Match codes grow one digit per path level under each media branch. For example audio is 1,
	 * audio/artist is 10, audio/artist/# is 100 and audio/artist/#/# is 1000, so the last digit of
	 * the parent code is kept.
	 */
	private final static int URI_ROOT = 0;
	private final static int URI_AUDIO = 1;
	private final static int URI_AUDIO_ARTISTS = 10;
	private final static int URI_AUDIO_ARTIST_TRACKS = 100;
	private final static int URI_AUDIO_ARTIST_TRACK = 1000;
	private final static int URI_AUDIO_ALBUMS = 11;
	private final static int URI_AUDIO_ALBUM_TRACKS = 110;
	private final static int URI_AUDIO_ALBUM_TRACK = 1100;
	private final static int URI_AUDIO_TRACKS = 12;
	private final static int URI_AUDIO_TRACK = 120;
	private final static int URI_AUDIO_PLAYLISTS = 13;
	private final static int URI_AUDIO_PLAYLIST_TRACKS = 130;
	private final static int URI_AUDIO_PLAYLIST_TRACK = 1300;
	private final static int URI_VIDEO = 2;
	private final static int URI_VIDEO_BUCKETS = 20;
	private final static int URI_VIDEO_BUCKET_FILES = 200;
	private final static int URI_VIDEO_BUCKET_FILE = 2000;
	private final static int URI_VIDEO_ARTISTS = 21;
	private final static int URI_VIDEO_ARTIST_FILES = 210;
	private final static int URI_VIDEO_ARTIST_FILE = 2100;
	private final static int URI_VIDEO_FILES = 22;
	private final static int URI_VIDEO_FILE = 220;
	private final static int URI_IMAGE = 3;
	private final static int URI_IMAGE_BUCKETS = 30;
	private final static int URI_IMAGE_BUCKET_FILES = 300;
	private final static int URI_IMAGE_BUCKET_FILE = 3000;
	private final static int URI_IMAGE_FILES = 31;
	private final static int URI_IMAGE_FILE = 310;
	
	/**
	 * Path separator and the UriMatcher wildcards: '*' matches any one text segment and '#'
	 * matches one numeric segment.
	 */
	private static final char DS = '/';
	private static final char WC = '*';
	private static final char WCID = '#';

	private static final String DIR_AUDIO = "audio";
	private static final String DIR_ALBUM = "album";
	private static final String DIR_ARTIST = "artist";
	private static final String DIR_TRACK = "track";
	private static final String DIR_PLAYLIST = "playlist";
	private static final String DIR_VIDEO = "video";
	private static final String DIR_IMAGE = "image";
	private static final String DIR_BUCKET = "bucket";
	private static final String DIR_FILE = "file";

	/**
	 * Two-level path stems joined with '/', used both for matcher patterns and for makeId.
	 */
	private static final String DIR_AUDIO_ALBUM = DIR_AUDIO+DS+DIR_ALBUM;
	private static final String DIR_AUDIO_ARTIST = DIR_AUDIO+DS+DIR_ARTIST;
	private static final String DIR_AUDIO_TRACK = DIR_AUDIO+DS+DIR_TRACK;
	private static final String DIR_AUDIO_PLAYLIST = DIR_AUDIO+DS+DIR_PLAYLIST;
	private static final String DIR_VIDEO_BUCKET = DIR_VIDEO+DS+DIR_BUCKET;
	private static final String DIR_VIDEO_ARTIST = DIR_VIDEO+DS+DIR_ARTIST;
	private static final String DIR_VIDEO_FILE = DIR_VIDEO+DS+DIR_FILE;
	private static final String DIR_IMAGE_BUCKET = DIR_IMAGE+DS+DIR_BUCKET;
	private static final String DIR_IMAGE_FILE = DIR_IMAGE+DS+DIR_FILE;
	
	/**
	 * Lowercase extension with its leading dot mapped to a MIME type. When an extension appears
	 * twice in the list, initMimeMap keeps the first pair, so ".mp4" stays "audio/x-m4a" here.
	 */
	private static final HashMap<String,String> sAudioExtMimeMap = new HashMap<String,String>();
	static {
		// audio
		initMimeMap( sAudioExtMimeMap, 
				".mp3",		"audio/mpeg",
				".mpa",		"audio/MPA",
				".wma",		"audio/x-ms-wma",
				".aac",		"audio/x-aac",
				".apl",		"audio/x-aac",
				".ac3",		"audio/x-ac3",
				".lpcm",	"audio/L16",
				".pcm",		"audio/L16",
				".wav",		"audio/x-wav",
				".m3u",		"audio/x-mpegurl",
				".m4a",		"audio/x-m4a",
				".mp4",		"audio/x-m4a",
				".3gp",		"audio/x-m4a",
				".m4b",		"audio/x-m4a",
				".aif",		"audio/x-aiff",
				".aiff",	"audio/x-aiff",
				".flac",	"audio/x-flac",
				".ogg",		"application/ogg",
				".mp2",		"audio/x-mpeg",
				".mp1",		"audio/mp1",
				".mp4",		"audio/x-m4s"
		 );
	}

	private static final HashMap<String,String> sImageExtMimeMap = new HashMap<String,String>();
	static {
		// image
		initMimeMap( sImageExtMimeMap,
				".jpg",		"image/jpeg",
				".jpeg",	"image/jpeg",
				".gif",		"image/gif",
				".png",		"image/png",
				".tif",		"image/tiff",
				".tiff",	"image/tiff",
				".yuv",		"image/x-ycbcr-yuv420",
				".bmp",		"image/bmp"
				);
	}
	
	/**
	 * For repeated keys the first entry wins, so ".mp4" maps to "video/mp4" and ".m4v" to
	 * "video/mp4".
	 */
	private static final HashMap<String,String> sVideoExtMimeMap = new HashMap<String,String>();
	static {
		// video
		initMimeMap( sVideoExtMimeMap,
				".avi",		"video/x-msvideo",
				".divx",	"video/x-msvideo",
				".asf",		"video/x-ms-asf",
				".mpg",		"video/mpeg",
				".mpe",		"video/mpeg",
				".m1v",		"video/mpeg",
				".vob",		"video/mpeg",
				".mts",		"video/mpeg",
				".m2ts",	"video/mpeg",
				".m2t",		"video/mpeg",
				".mpeg",	"video/mpeg2",
				".mpeg2",	"video/mpeg2",
				".vdr",		"video/mpeg2",
				".spts",	"video/mpeg2",
				".tp",		"video/mpeg2",
				".ts",		"video/mpeg2",
				".3gp",		"video/mp4",
				".mov",		"video/mp4",
				".m4v",		"video/mp4",
				".wmv",		"video/x-ms-wmv",
				".dvr-ms",	"video/x-ms-dvr",
				".xvid",	"video/x-xvid",
				".mp4",		"video/mp4",
				".m4v",		"video/x-m4v"
				);
	}
	
	/**
	 * Upper bound on items returned per call, whatever the requested count.
	 */
	private static final int GET_CONTENTS_COUNT_MAX = 100;
	private static final boolean SHOW_VIDEO_AND_IMAGE = false;
	/**
	 * Escape character used in LIKE patterns built by searchContents, so literal % and _ in the
	 * search text are not treated as wildcards.
	 */
	private static final String LIKE_WC_ESCAPE = "\uFE30";

	/**
	 * The port is widened to int before concatenation so it prints as a number. The matcher must
	 * be fully populated here before getContents or searchContents run.
	 */
	public LocalContentDirectory( Context context, String deviceIpAddr, short devicePort ) {
		mContext = context;
		mBaseUri = "http://"+deviceIpAddr+":"+(int)devicePort;
		mServerRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

		// The constructor argument is the code for the root node; unmatched IDs fall through to
		// the default branch in the two dispatch switches.
		mMatcher = new UriMatcher( URI_ROOT );

		// audio
		mMatcher.addURI( AUTH, DIR_AUDIO,							URI_AUDIO );
		mMatcher.addURI( AUTH, DIR_AUDIO_ARTIST,					URI_AUDIO_ARTISTS );
		mMatcher.addURI( AUTH, DIR_AUDIO_ARTIST+DS+WCID,			URI_AUDIO_ARTIST_TRACKS );
		mMatcher.addURI( AUTH, DIR_AUDIO_ARTIST+DS+WCID+DS+WCID,	URI_AUDIO_ARTIST_TRACK );
		mMatcher.addURI( AUTH, DIR_AUDIO_ALBUM,						URI_AUDIO_ALBUMS );
		mMatcher.addURI( AUTH, DIR_AUDIO_ALBUM+DS+WCID,				URI_AUDIO_ALBUM_TRACKS );
		mMatcher.addURI( AUTH, DIR_AUDIO_ALBUM+DS+WCID+DS+WCID,		URI_AUDIO_ALBUM_TRACK );
		mMatcher.addURI( AUTH, DIR_AUDIO_TRACK,						URI_AUDIO_TRACKS );
		mMatcher.addURI( AUTH, DIR_AUDIO_TRACK+DS+WCID,				URI_AUDIO_TRACK );
		mMatcher.addURI( AUTH, DIR_AUDIO_PLAYLIST,					URI_AUDIO_PLAYLISTS );
		mMatcher.addURI( AUTH, DIR_AUDIO_PLAYLIST+DS+WCID,			URI_AUDIO_PLAYLIST_TRACKS );
		mMatcher.addURI( AUTH, DIR_AUDIO_PLAYLIST+DS+WCID+DS+WCID,	URI_AUDIO_PLAYLIST_TRACK );

		// video
		mMatcher.addURI( AUTH, DIR_VIDEO,						URI_VIDEO );
		mMatcher.addURI( AUTH, DIR_VIDEO_BUCKET,				URI_VIDEO_BUCKETS );
		mMatcher.addURI( AUTH, DIR_VIDEO_BUCKET+DS+WC,			URI_VIDEO_BUCKET_FILES );
		mMatcher.addURI( AUTH, DIR_VIDEO_BUCKET+DS+WC+DS+WCID,	URI_VIDEO_BUCKET_FILE );
		mMatcher.addURI( AUTH, DIR_VIDEO_ARTIST,				URI_VIDEO_ARTISTS );
		mMatcher.addURI( AUTH, DIR_VIDEO_ARTIST+DS+WC,			URI_VIDEO_ARTIST_FILES );
		mMatcher.addURI( AUTH, DIR_VIDEO_ARTIST+DS+WC+DS+WCID,	URI_VIDEO_ARTIST_FILE );
		mMatcher.addURI( AUTH, DIR_VIDEO_FILE,					URI_VIDEO_FILES );
		mMatcher.addURI( AUTH, DIR_VIDEO_FILE+DS+WCID,			URI_VIDEO_FILE );

		// image
		mMatcher.addURI( AUTH, DIR_IMAGE,						URI_IMAGE );
		mMatcher.addURI( AUTH, DIR_IMAGE_BUCKET,				URI_IMAGE_BUCKETS );
		mMatcher.addURI( AUTH, DIR_IMAGE_BUCKET+DS+WC,			URI_IMAGE_BUCKET_FILES );
		mMatcher.addURI( AUTH, DIR_IMAGE_BUCKET+DS+WC+DS+WCID,	URI_IMAGE_BUCKET_FILE );
		mMatcher.addURI( AUTH, DIR_IMAGE_FILE,					URI_IMAGE_FILES );
		mMatcher.addURI( AUTH, DIR_IMAGE_FILE+DS+WCID,			URI_IMAGE_FILE );
	}
	
	/**
	 * Maps an object ID to one page of its children, starting at startIndex and capped at
	 * GET_CONTENTS_COUNT_MAX. For example a requestedCount of 500 becomes 100. Each branch either
	 * builds a fixed container or adds a column filter taken from the ID's numeric or text
	 * segment. filter is not read.
	 */
	public ContentInfo[] getContents( String objectID, int startIndex, int requestedCount, String filter ) {
		int count = Math.min( requestedCount, GET_CONTENTS_COUNT_MAX );
		ContentInfo[] contents;
		switch( mMatcher.match( Uri.parse(objectID) ) ) {
		// The root and any unmatched ID both list the audio container, so browsing starts at the
		// audio level.
		case URI_ROOT:
		case URI_AUDIO:
			contents = getAudioContainer( startIndex );
			break;
		case URI_AUDIO_ARTISTS:
			contents = getAudioArtistContainer( startIndex, count, null );
			break;
		case URI_AUDIO_ARTIST_TRACKS: {
			long artist_id = ContentUris.parseId(Uri.parse(objectID));
			contents = getAudioTracks( objectID, startIndex, count, "artist_id="+artist_id );
			break;
		}
		case URI_AUDIO_ARTIST_TRACK:
		case URI_AUDIO_TRACK:
		case URI_AUDIO_ALBUM_TRACK:
		// A single item is listed by dropping its last segment to get the parent container and
		// selecting by _id. For example ".../audio/album/7/42" becomes parent ".../audio/album/7"
		// with "_id=42". getAudioTracks then rebuilds the item ID as parent plus "/42", giving the
		// same ID back.
		case URI_AUDIO_PLAYLIST_TRACK: {
			long audio_id = ContentUris.parseId(Uri.parse(objectID));
			objectID = objectID.substring( 0, objectID.lastIndexOf(DS) );
			contents = getAudioTracks( objectID, startIndex, count, "_id="+audio_id );
			break;
		}
		case URI_AUDIO_ALBUMS:
			contents = getAudioAlbumContainer( startIndex, count, null );
			break;
		case URI_AUDIO_ALBUM_TRACKS: {
			long album_id = ContentUris.parseId(Uri.parse(objectID));
			contents = getAudioTracks( objectID, startIndex, count, "album_id="+album_id );
			break;
		}
		case URI_AUDIO_TRACKS:
			contents = getAudioTracks( objectID, startIndex, count, null );
			break;
		case URI_AUDIO_PLAYLISTS:
			contents = getAudioPlaylistContainer( startIndex, count );
			break;
		case URI_AUDIO_PLAYLIST_TRACKS: {
			long playlist_id = ContentUris.parseId(Uri.parse(objectID));
			// The playlist id is needed twice: to build the members URI and in the selection.
			contents = getAudioPlaylistMembers( objectID, startIndex, count, playlist_id, "playlist_id="+playlist_id );
			break;
		}
		case URI_VIDEO:
			contents = getVideoContainer( startIndex, count );
			break;
		case URI_VIDEO_BUCKETS:
			contents = getVideoBuckets( objectID, startIndex, count );
			break;
		case URI_VIDEO_BUCKET_FILES: {
			long bucket_id = ContentUris.parseId(Uri.parse(objectID));
			contents = getVideoFiles( objectID, startIndex, count, "bucket_id="+bucket_id );
			break;
		}
		case URI_VIDEO_BUCKET_FILE:
		case URI_VIDEO_FILE: {
			long video_id = ContentUris.parseId(Uri.parse(objectID));
			objectID = objectID.substring( 0, objectID.lastIndexOf(DS) );
			contents = getVideoFiles( objectID, startIndex, count, "_id="+video_id );
			break;
		}
		case URI_VIDEO_ARTISTS:
			contents = getVideoArtists( objectID, startIndex, count );
			break;
		case URI_VIDEO_ARTIST_FILES: {
			// The artist segment is matched by '*', so it is text and is used as it stands. Single
			// quotes are doubled for the SQL literal, so O'Hara becomes O''Hara.
			String artist_name = objectID.substring( objectID.lastIndexOf(DS) + 1 );
			artist_name = artist_name.replace( "'","''" );
			contents = getVideoFiles( objectID, startIndex, count, "artist='"+artist_name+"'" );
			break;
		}
		case URI_VIDEO_ARTIST_FILE:
			long video_id = ContentUris.parseId(Uri.parse(objectID));
			objectID = objectID.substring( 0, objectID.lastIndexOf(DS) );
			contents = getVideoFiles( objectID, startIndex, count, "_id="+video_id );
			break;
		case URI_VIDEO_FILES:
			contents = getVideoFiles( objectID, startIndex, count, null );
			break;
		case URI_IMAGE_BUCKETS:
			contents = getImageBuckets( objectID, startIndex, count );
			break;
		case URI_IMAGE_BUCKET_FILES: {
			long bucket_id = ContentUris.parseId(Uri.parse(objectID));
			contents = getImageFiles( objectID, startIndex, count, "bucket_id="+bucket_id );
			break;
		}
		case URI_IMAGE_BUCKET_FILE:
		case URI_IMAGE_FILE: {
			long image_id = ContentUris.parseId(Uri.parse(objectID));
			objectID = objectID.substring( 0, objectID.lastIndexOf(DS) );
			contents = getImageFiles( objectID, startIndex, count, "_id="+image_id );
			break;
		}
		case URI_IMAGE:
			contents = getImageContainer( startIndex, count );
			break;
		case URI_IMAGE_FILES:
			contents = getImageFiles( objectID, startIndex, count, null );
			break;
		default:
			contents = getAudioContainer( startIndex );
			break;
		}
		return contents;
	}

	/**
	 * Like getContents, but adds a LIKE filter on title, artist or album. searchKind picks the
	 * field: 1 audio titles, 2 image titles, 3 video titles, 4 audio artists, 5 audio albums.
	 * These are the same numbers this class passes as the item kind to LocalContentInfo. A
	 * container with no branch for the given kind returns an empty array and leaves
	 * mLastContentListCount as the previous call set it.
	 */
	public ContentInfo[] searchContents( String objectID, int startIndex, int requestedCount, String filter, String searchCriteria, int searchKind ) {
		int count = Math.min( requestedCount, GET_CONTENTS_COUNT_MAX );
		// % and _ are escaped before quotes are doubled, and the whole text is wrapped in % for a
		// substring match. For example "50%" gives " LIKE '%50" + escape + "%%' ESCAPE '" + escape
		// + "'". The caller prefixes the column name.
		String selection = " LIKE '%"+searchCriteria.replace("%", LIKE_WC_ESCAPE+"%").replace("_", LIKE_WC_ESCAPE+"_").replace("'", "''")+"%' ESCAPE '"+LIKE_WC_ESCAPE+"'";
		switch( mMatcher.match( Uri.parse(objectID) ) ) {
		case URI_ROOT:
		case URI_AUDIO:
			if( 4 == searchKind ) {
				return getAudioArtistContainer( startIndex, count, "artist"+selection );
			} else if( 5 == searchKind ) {
				return getAudioAlbumContainer( startIndex, count, "album"+selection );
			} else if( 1 == searchKind ) {
				// Audio tracks found from the root are given IDs under audio/track, since the root
				// ID is not a track container.
				objectID = makeId( DIR_AUDIO_TRACK );
				return getAudioTracks( objectID, startIndex, count, "title"+selection );
			}
			break;
		case URI_VIDEO:
		case URI_VIDEO_BUCKETS:
		case URI_VIDEO_ARTISTS:
		case URI_VIDEO_FILES:
			if( 3 == searchKind ) {
				return getVideoFiles( objectID, startIndex, count, "title"+selection );
			}
			break;
		case URI_VIDEO_ARTIST_FILES:
			if( 3 == searchKind ) {
				String artist_name = objectID.substring( objectID.lastIndexOf(DS) + 1 );
				artist_name = artist_name.replace( "'","''" );
				return getVideoFiles( objectID, startIndex, count, "artist='"+artist_name+"' AND title"+selection );
			}
			// fall through
		case URI_IMAGE:
		case URI_IMAGE_BUCKETS:
		case URI_IMAGE_FILES:
			if( 2 == searchKind ) {
				return getImageFiles( objectID, startIndex, count, "title"+selection );
			}
			break;
		case URI_AUDIO_ARTISTS:
			if( 4 == searchKind ) {
				return getAudioArtistContainer( startIndex, count, "artist"+selection );
			}
			break;
		case URI_AUDIO_ARTIST_TRACKS:
			if( 1 == searchKind ) {
				long artist_id = ContentUris.parseId(Uri.parse(objectID));
				return getAudioTracks( objectID, startIndex, count, "artist_id="+artist_id+" AND title"+selection );
			}
			break;
		case URI_AUDIO_ALBUMS:
			if( 5 == searchKind ) {
				return getAudioAlbumContainer( startIndex, count, "album"+selection );
			}
			break;
		case URI_AUDIO_ALBUM_TRACKS:
			if( 1 == searchKind ) {
				long album_id = ContentUris.parseId(Uri.parse(objectID));
				return getAudioTracks( objectID, startIndex, count, "album_id="+album_id+" AND title"+selection );
			}
			break;
		case URI_AUDIO_TRACKS:
			if( 1 == searchKind ) {
				return getAudioTracks( objectID, startIndex, count, "title"+selection );
			}
			break;
		case URI_AUDIO_PLAYLISTS:
			break;
		case URI_AUDIO_PLAYLIST_TRACKS:
			if( 1 == searchKind ) {
				long playlist_id = ContentUris.parseId(Uri.parse(objectID));
				return getAudioPlaylistMembers( objectID, startIndex, count, playlist_id, "playlist_id="+playlist_id+" AND title"+selection );
			}
			break;
		case URI_VIDEO_BUCKET_FILES:
			if( 3 == searchKind ) {
				long bucket_id = ContentUris.parseId(Uri.parse(objectID));
				return getVideoFiles( objectID, startIndex, count, "bucket_id="+bucket_id+" AND title"+selection );
			}
			break;
		case URI_IMAGE_BUCKET_FILES:
			if( 2 == searchKind ) {
				long bucket_id = ContentUris.parseId(Uri.parse(objectID));
				return getImageFiles( objectID, startIndex, count, "bucket_id="+bucket_id+" AND title"+selection );
			}
			break;
		default:
			if( 4 == searchKind ) {
				return getAudioArtistContainer( startIndex, count, "artist"+selection );
			} else if( 5 == searchKind ) {
				return getAudioAlbumContainer( startIndex, count, "album"+selection );
			} else if( 1 == searchKind ) {
				objectID = makeId( DIR_AUDIO_TRACK );
				return getAudioTracks( objectID, startIndex, count, "title"+selection );
			}
			break;
		}
		return new ContentInfo[0];
	}
	
	public int getLastContentListCount() {
		return mLastContentListCount;
	}
	
	/**
	 * Builds the top-level list of audio, video and image containers from the startIndex position
	 * onward, with a total of 3.
	 */
	private ContentInfo[] getRootContainer( int startIndex ) {
		mLastContentListCount = 3;
		ContentInfo[] contents = new ContentInfo[ Math.max( 0, mLastContentListCount-startIndex ) ];

		int idx = 0;
		if( 0 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_AUDIO ), mContext.getString(R.string.audio) );
		}
		if( 1 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_VIDEO ), mContext.getString(R.string.video) );
		}
		if( 2 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_IMAGE ), mContext.getString(R.string.photo) );
		}
		return contents;
	}

	/**
	 * Builds the four fixed audio containers, skipping those before startIndex. For example
	 * startIndex 2 gives a two-element array holding songs then playlists. startIndex 4 or more
	 * gives an empty array. The total is always 4, whatever the page.
	 */
	private ContentInfo[] getAudioContainer( int startIndex ) {
		mLastContentListCount = 4;
		ContentInfo[] contents = new ContentInfo[ Math.max( 0, mLastContentListCount-startIndex ) ];

		int idx = 0;
		if( 0 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_AUDIO_ARTIST ), mContext.getString(R.string.I01_tab_artists) );
		}
		if( 1 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_AUDIO_ALBUM ), mContext.getString(R.string.I01_tab_albums) );
		}
		if( 2 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_AUDIO_TRACK ), mContext.getString(R.string.I01_tab_songs) );
		}
		if( 3 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_AUDIO_PLAYLIST ), mContext.getString(R.string.I01_tab_playlists) );
		}
		return contents;
	}

	/**
	 * Lists artists sorted by ARTIST_KEY, each as a container with ID audio/artist/<id> and kind
	 * 4. selection is null for plain browsing or an artist LIKE filter when searching.
	 */
	private ContentInfo[] getAudioArtistContainer( int startIndex, int requestedCount, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				MediaColumns._ID
				, Artists.ARTIST
				};
		final Uri base_uri = Audio.Artists.EXTERNAL_CONTENT_URI;
		final String sort_order = Artists.ARTIST_KEY;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				contents[i] = new LocalContentInfo( 
						makeId( DIR_AUDIO_ARTIST, c.getLong(0) )
						, c.getString(1)
						, 4
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}
	
	/**
	 * Lists albums sorted by ALBUM_KEY as kind 5 containers with ID audio/album/<id>.
	 */
	private ContentInfo[] getAudioAlbumContainer( int startIndex, int requestedCount, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Audio.Media._ID
				, Audio.Media.ALBUM
				, Audio.Albums.ALBUM_ART
				};
		final Uri base_uri = Audio.Albums.EXTERNAL_CONTENT_URI;
		final String sort_order = Audio.Media.ALBUM_KEY;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				// The stored art path is kept only if the file exists on disk; otherwise "" is
				// used, and makeUri turns "" into an empty URL.
				String arturi = c.getString(2);
				if( TextUtils.isEmpty( arturi ) || !new File( arturi ).exists() )
					arturi = "";
				contents[i] = new LocalContentInfo( 
						makeId( DIR_AUDIO_ALBUM, c.getLong(0) )
						, c.getString(1)
						, makeUri( arturi )
						, arturi
						, 5
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}
	
	/**
	 * Lists music tracks page by page sorted by TITLE_KEY. Each item ID is the given container ID
	 * plus "/" plus the track _id, so items found under an album or artist stay under that parent.
	 */
	private ContentInfo[] getAudioTracks( String objectID, int startIndex, int requestedCount, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Audio.Media._ID
				, Audio.Media.TITLE
				, Audio.Media.ALBUM
				, Audio.Media.ARTIST
				, Audio.Media.DURATION
				, Audio.Media.TRACK
				, Audio.Media.ALBUM_ID
				, Audio.Media.DATA
				, Audio.Media.MIME_TYPE
				, Audio.Media.YEAR
				, Audio.Media.SIZE
			};
		final Uri base_uri = Audio.Media.EXTERNAL_CONTENT_URI;
		final String sort_order = Audio.Media.TITLE_KEY;
		// The caller's selection is wrapped in parentheses so an OR inside it cannot get around
		// the IS_MUSIC=1 condition.
		selection = TextUtils.isEmpty( selection ) ? Audio.Media.IS_MUSIC+"=1"		// audio track only
				: Audio.Media.IS_MUSIC+"=1 AND ("+selection+")";

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				// Artwork comes from the album through the cache, so tracks of the same album cost
				// one album lookup in total.
				String arturi = getArtworkPath( c.getLong(6) );
				String uri = c.getString(7);
				ContentValues values = new ContentValues();
				values.put( "artworkpath", arturi );
				// "date" holds the YEAR column as text.
				values.put( "date", String.valueOf(c.getInt(9)) );
				values.put( "size", Long.valueOf(c.getLong(10)) );
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getLong( 0 )
						, c.getString( 1 )
						, c.getString( 2 )
						, c.getString( 3 )
						, c.getInt( 4 )						// duration
						, c.getInt( 5 )						// track no.
						, makeUri( arturi )
						, 1
						, ""
						, objectID
						, makeUri( uri )
						, uri
						, translateMimeType( c.getString(8) )
						, values
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}
	
	/**
	 * Lists playlists sorted by name as kind 5 containers with ID audio/playlist/<id>. There is no
	 * selection, so searchContents has nothing to filter here.
	 */
	private ContentInfo[] getAudioPlaylistContainer( int startIndex, int requestedCount ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				MediaColumns._ID
				, Audio.Playlists.NAME
				};
		final Uri base_uri = Audio.Playlists.EXTERNAL_CONTENT_URI;
		final String sort_order = Audio.Playlists.NAME;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, null, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				contents[i] = new LocalContentInfo( 
						makeId( DIR_AUDIO_PLAYLIST, c.getLong(0) )
						, c.getString(1)
						, 5
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Lists a playlist's members in play order from the per-playlist members URI. Item IDs use
	 * AUDIO_ID, the track's media id, rather than the member row id. The PLAY_ORDER column fills
	 * the track-number slot.
	 */
	private ContentInfo[] getAudioPlaylistMembers( String objectID, int startIndex, int requestedCount, long playlist_id, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Audio.Playlists.Members.AUDIO_ID
				, Audio.Playlists.Members.TITLE
				, Audio.Playlists.Members.ALBUM
				, Audio.Playlists.Members.ARTIST
				, Audio.Playlists.Members.DURATION
				, Audio.Playlists.Members.PLAY_ORDER
				, Audio.Playlists.Members.ALBUM_ID
				, Audio.Playlists.Members.DATA
				, Audio.Playlists.Members.MIME_TYPE
				, Audio.Playlists.Members.YEAR
				, Audio.Playlists.Members.SIZE
			};
		final Uri base_uri = Audio.Playlists.Members.getContentUri( "external", playlist_id );
		final String sort_order = Audio.Playlists.Members.PLAY_ORDER;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				String arturi = getArtworkPath( c.getLong(6) );
				String uri = c.getString(7);
				ContentValues values = new ContentValues();
				values.put( "artworkpath", arturi );
				values.put( "date", String.valueOf(c.getInt(9)) );
				values.put( "size", Long.valueOf(c.getLong(10)) );
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getLong( 0 )
						, c.getString( 1 )
						, c.getString( 2 )
						, c.getString( 3 )
						, c.getInt( 4 )						// duration
						, c.getInt( 5 )						// track no.
						, makeUri( arturi )
						, 1
						, ""
						, objectID
						, makeUri( uri )
						, uri
						, translateMimeType( c.getString(8) )
						, values
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Builds the three fixed video containers from startIndex onward. requestedCount is not read.
	 */
	private ContentInfo[] getVideoContainer( int startIndex, int requestedCount ) {
		mLastContentListCount = 3;
		ContentInfo[] contents = new ContentInfo[ Math.max( 0, mLastContentListCount-startIndex ) ];

		int idx = 0;
		if( 0 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_VIDEO_BUCKET ), "Buckets" );
		}
		if( 1 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_VIDEO_ARTIST ), "Artists" );
		}
		if( 2 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_VIDEO_FILE ), "All Videos" );
		}
		return contents;
	}
	
	/**
	 * Lists video buckets sorted by display name. The "distinct" query parameter asks the provider
	 * for one row per bucket id and name pair. Item IDs append the bucket id as text, which the
	 * '*' bucket pattern matches.
	 */
	private ContentInfo[] getVideoBuckets( String objectID, int startIndex, int requestedCount ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Video.Media.BUCKET_ID
				, Video.Media.BUCKET_DISPLAY_NAME
				};
		final Uri base_uri = Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter( "distinct", "1").build();
		final String sort_order = Video.Media.BUCKET_DISPLAY_NAME;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, null, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getString( 0 )
						, c.getString( 1 )
						);
			}
			hasResult = true;
		} finally {
			if( null != c ) {
				c.close();
			}
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Lists video artist names from a distinct query. Each name becomes the last ID segment as it
	 * stands, and URI_VIDEO_ARTIST_FILES reads it back with substring.
	 */
	private ContentInfo[] getVideoArtists( String objectID, int startIndex, int requestedCount ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Video.Media.ARTIST
				};
		final Uri base_uri = Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter( "distinct", "1").build();
		final String sort_order = Video.Media.ARTIST;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, null, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				String artist = c.getString(0);
				contents[i] = new LocalContentInfo( 
						objectID + DS + artist
						, artist
						);
			}
			hasResult = true;
		} finally {
			if( null != c ) {
				c.close();
			}
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Lists videos sorted by title as kind 3 items with track number -1. Each item carries a
	 * thumbnail path, date taken, size and resolution in its extra values.
	 */
	private ContentInfo[] getVideoFiles( String objectID, int startIndex, int requestedCount, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Video.Media._ID
				, Video.Media.TITLE
				, Video.Media.ALBUM
				, Video.Media.ARTIST
				, Video.Media.DURATION
				, Video.Media.DATA
				, Video.Media.MIME_TYPE
				, Video.Media.DATE_TAKEN
				, Video.Media.SIZE
				, Video.Media.RESOLUTION
			};
		final Uri base_uri = Video.Media.EXTERNAL_CONTENT_URI;
		final String sort_order = Video.Media.TITLE;
		// Rows whose isprivate is 0 or NULL are kept, and the caller's filter is parenthesised and
		// ANDed after that condition.
		selection = TextUtils.isEmpty( selection ) ? "(isprivate=0 OR isprivate IS NULL)"
				: "(isprivate=0 OR isprivate IS NULL) AND (" + selection + ")";

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				String arturi = getVideoThumbnailPath( c.getLong(0) );
				String uri = c.getString(5);
				ContentValues values = new ContentValues();
				// Artwork is only recorded when a thumbnail file was found; otherwise the key is
				// left out rather than set to "".
				if( !TextUtils.isEmpty( arturi ) ) {
					values.put( "artworkpath", arturi );
				}
				values.put( "date", makeDateFromDateTaken(c.getLong(7)) );
				values.put( "size", Long.valueOf(c.getLong(8)) );
				values.put( "resolution", c.getString(9) );
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getLong( 0 )
						, c.getString( 1 )
						, c.getString( 2 )
						, c.getString( 3 )
						, c.getInt( 4 )						// duration
						, -1								// track no.
						, makeUri( arturi )
						, 3
						, ""
						, objectID
						, makeUri( uri )
						, uri
						, c.getString( 6 )
						, values
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Builds the two fixed image containers from startIndex onward, with a total of 2.
	 */
	private ContentInfo[] getImageContainer( int startIndex, int requestedCount ) {
		mLastContentListCount = 2;
		ContentInfo[] contents = new ContentInfo[ Math.max( 0, mLastContentListCount-startIndex ) ];

		int idx = 0;
		if( 0 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_IMAGE_BUCKET ), "Buckets" );
		}
		if( 1 >= startIndex ) {
			contents[idx++] = new LocalContentInfo( makeId( DIR_IMAGE_FILE ), "All Images" );
		}
		return contents;
	}
	
	/**
	 * Same as getVideoBuckets, for image buckets.
	 */
	private ContentInfo[] getImageBuckets( String objectID, int startIndex, int requestedCount ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Images.Media.BUCKET_ID
				, Images.Media.BUCKET_DISPLAY_NAME
				};
		final Uri base_uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter( "distinct", "1").build();
		final String sort_order = Images.Media.BUCKET_DISPLAY_NAME;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, null, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getString( 0 )
						, c.getString( 1 )
						);
			}
			hasResult = true;
		} finally {
			if( null != c ) {
				c.close();
			}
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Lists images as kind 2 items sorted by bucket display name. Album and artist are empty, and
	 * duration and track number are -1.
	 */
	private ContentInfo[] getImageFiles( String objectID, int startIndex, int requestedCount, String selection ) {
		ContentInfo[] contents;
		final String[] proj = new String[] {
				Images.Media._ID
				, Images.Media.TITLE
				, Images.Media.DATA
				, Images.Media.MIME_TYPE
				, Images.Media.DATE_TAKEN
				, Images.Media.SIZE
			};
		final Uri base_uri = Images.Media.EXTERNAL_CONTENT_URI;
		final String sort_order = Images.Media.BUCKET_DISPLAY_NAME;
		selection = TextUtils.isEmpty( selection ) ? "(isprivate=0 OR isprivate IS NULL)"
				: "(isprivate=0 OR isprivate IS NULL) AND (" + selection + ")" ;

		boolean hasResult = false;
		Cursor c = null;
		try {
			c = query( base_uri, proj, selection, sort_order, startIndex, requestedCount );
			contents = new ContentInfo[ c.getCount() ];
			for( int i = 0; c.moveToNext(); ++i ) {
				String arturi = getImageThumbnailPath( c.getLong(0) );
				String uri = c.getString(2);
				// Without a stored thumbnail the image file itself is used as the artwork.
				if( TextUtils.isEmpty( arturi ) ) {
					arturi = uri;
				}
				ContentValues values = new ContentValues();
				values.put( "artworkpath", arturi );
				values.put( "date", makeDateFromDateTaken(c.getLong(4)) );
				values.put( "size", Long.valueOf(c.getLong(5)) );
				contents[i] = new LocalContentInfo( 
						objectID + DS + c.getLong( 0 )
						, c.getString( 1 )
						, ""						// album
						, ""						// artist
						, -1						// duration
						, -1						// track no.
						, makeUri( arturi )
						, 2
						, ""
						, objectID
						, makeUri( uri )
						, uri
						, c.getString( 3 )
						, values
						);
			}
			hasResult = true;
		} finally {
			if( null != c )
				c.close();
		}
		if( !hasResult ) {
			contents = new ContentInfo[0];
		}
		return contents;
	}

	/**
	 * Runs two queries with the same selection. The first fetches only _id without a limit and
	 * stores its row count in mLastContentListCount as the list total. The second fetches the page
	 * through a "limit" parameter written as "offset,count", so offset 20 and count 100 give
	 * "20,100". The caller owns the returned cursor and must close it.
	 */
	private Cursor query( Uri uri, String[] projection, String selection, String order, int offset, int count ) {
		Uri uriWithLimit = uri.buildUpon().appendQueryParameter(
			"limit",
			String.valueOf(offset) + "," + String.valueOf(count) ).build();

		// total count without the limit
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query( uri, PROJECTION_LIST_COUNT, selection, null, null );
			mLastContentListCount = c.getCount();
			LogUtil.d( "uri=\""+uri.toString()+"\" selection=\""+selection+"\" count="+ mLastContentListCount + " " + c.getCount() );
		} finally {
			if( null != c ) {
				c.close();
			}
		}
		return mContext.getContentResolver().query( uriWithLimit, projection, selection, null, order );
	}

	
	/**
	 * Returns the first album-art path whose file exists, or "" if none does. The result is cached
	 * per album id, so a missing file found later is not picked up while this instance lives.
	 */
	private String getArtworkPath( long album_id ) {
		String path;
		if( mArtworkPathCache.containsKey( album_id ) ) {
			path = mArtworkPathCache.get(album_id);
		} else {
			final String[] proj = new String[] { Audio.Albums.ALBUM_ART };
			final Uri base_uri = ContentUris.withAppendedId( Audio.Albums.EXTERNAL_CONTENT_URI, album_id );
			
			path = "";
			Cursor c = mContext.getContentResolver().query( base_uri, proj, null, null, null );
			try {
				if( null != c ) {
					while( c.moveToNext() ) {
						path = c.getString(0);
						if( !TextUtils.isEmpty( path ) && new File( path ).exists() ) {
							break;
						}
						path = "";
					}
				}
			} finally {
				if( null != c )
					c.close();
			}
			// 取得した ArtworkPath をキャッシュしておく
			mArtworkPathCache.put( album_id, path );
		}
		return path;
	}
	
	/**
	 * Scans the thumbnail rows for this video and returns the first path whose file exists, or ""
	 * when there are none.
	 */
	private String getVideoThumbnailPath( long video_id ) {
		final String[] proj = new String[] { Video.Thumbnails.DATA };
		final Uri base_uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
		
		String path = "";
		Cursor c = mContext.getContentResolver().query( base_uri, proj, Video.Thumbnails.VIDEO_ID + "=" + video_id, null, null );
		try {
			if( null != c ) {
				while( c.moveToNext() ) {
					path = c.getString(0);
					if( !TextUtils.isEmpty( path ) && new File( path ).exists() ) {
						break;
					}
					path = "";
				}
			}
		} finally {
			if( null != c )
				c.close();
		}
		return path;
	}
	
	/**
	 * Image counterpart of getVideoThumbnailPath, matching thumbnail rows on IMAGE_ID.
	 */
	private String getImageThumbnailPath( long image_id ) {
		final String[] proj = new String[] { Images.Thumbnails.DATA };
		final Uri base_uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
		
		String path = "";
		Cursor c = mContext.getContentResolver().query( base_uri, proj, Images.Thumbnails.IMAGE_ID + "=" + image_id, null, null );
		try {
			if( null != c ) {
				while( c.moveToNext() ) {
					path = c.getString(0);
					if( !TextUtils.isEmpty( path ) && new File( path ).exists() ) {
						break;
					}
					path = "";
				}
			}
		} finally {
			if( null != c )
				c.close();
		}
		return path;
	}

	/**
	 * Formats milliseconds in the default time zone as year-month-day without zero padding. The
	 * month is Calendar.MONTH as it stands, which counts from zero.
	 */
	private static String makeDateFromDateTaken( long dateTaken ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( dateTaken );
		return cal.get( Calendar.YEAR ) +"-"+ cal.get( Calendar.MONTH ) +"-"+cal.get( Calendar.DAY_OF_MONTH );
	}

	private static String makeId( String base, long... ids ) {
		Uri.Builder b = AUTH_URI.buildUpon().appendEncodedPath( base );
		for( long id : ids ) {
			b.appendPath( String.valueOf(id) );
		}
		return b.build().toString();
	}

	/**
	 * Turns a file path into a URL under mBaseUri. The storage root is removed, the rest is
	 * percent-encoded, and slashes are restored. For example root + "/Music/a b.mp3" becomes
	 * mBaseUri + "/Music/a%20b.mp3". An empty or null path gives "".
	 */
	private String makeUri( String filepath ) {
		String result;
		if( TextUtils.isEmpty( filepath ) ) {
			result = "";
		} else {
			String path = Uri.encode( filepath.replace( mServerRoot, "" ) );
			path = path.replace( "%2F", "/" );
			// These replacements run after encoding. Uri.encode leaves an apostrophe as it is, so
			// "it's.mp3" becomes "itaposs.mp3".
			path = path.replace( "&", "amp" );
			path = path.replace( "<", "lt" );
			path = path.replace( ">", "gt" );
			path = path.replace( "\"", "quot" );
			path = path.replace( "'", "apos" );
			result = mBaseUri + path;
		}
		return result;
	}
	
	/**
	 * Only "audio/mp4" is rewritten, to "audio/x-m4a"; every other type is returned unchanged.
	 */
	private static String translateMimeType( String mime ) {
		String translatedMime = mime;
		if( mime.equals( "audio/mp4" ) ) {
			translatedMime = "audio/x-m4a";
		}
		return translatedMime;
	}
	
	/**
	 * Reads the arguments as key, value pairs and skips any key already present, so the first pair
	 * for an extension wins. With an odd count, the last lone argument is ignored.
	 */
	private static void initMimeMap( HashMap<String,String> map, String ... keyvalues ) {
		int count = keyvalues.length / 2;
		for( int it = 0; it < count * 2; it += 2 ) {
			if( !map.containsKey( keyvalues[it] ) ) {
				map.put( keyvalues[it], keyvalues[it+1] );
			}
		}
	}
	
	/**
	 * type uses the item kinds of this class: 2 image, 3 video, 1 audio. Any other type searches
	 * the audio, then video, then image maps in that order. When nothing matches, the result is
	 * "image/jpeg".
	 */
	private static String assumeMimetype( int type, String extension ) {
		HashMap<String,String> map;
		if( 2 == type ) {
			map = sImageExtMimeMap;
		} else if( 3 == type ) {
			map = sVideoExtMimeMap;
		} else if( 1 == type ) {
			map = sAudioExtMimeMap;
		} else {
			map = null;
		}
		if( null != map ) {
			if( map.containsKey( extension ) )
				return map.get( extension );
		} else {
			if( sAudioExtMimeMap.containsKey( extension ) )
				return sAudioExtMimeMap.get( extension );
			if( sVideoExtMimeMap.containsKey( extension ) )
				return sVideoExtMimeMap.get( extension );
			if( sImageExtMimeMap.containsKey( extension ) )
				return sImageExtMimeMap.get( extension );
		}
		return "image/jpeg";
	}
	
}
