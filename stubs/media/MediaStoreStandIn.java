package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks;
 * the phone's own music server (LocalContentDirectory) reads it. Register it under the authority
 * "media", e.g. {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, "media")}.
 * <p>
 * It lists the music files under the folder named in the system property {@value #PROPERTY}
 * (read at the first query; subfolders included), with tags from {@link AudioFile}: title,
 * artist ("&lt;unknown&gt;" when the name has none), album (the folder's name), track, duration
 * (ms), MIME type, size. Albums are the folders that hold music files, with the first picture
 * (.jpg, .png) in the folder as album art. Playlists are the .m3u files in the folder: name = file
 * name, members = the lines naming music files (relative to the playlist or absolute).
 * <p>
 * Read-only. Answers queries of external/audio/media[/#], audio/artists, audio/albums[/#],
 * audio/playlists and audio/playlists/#/members with the platform's column names, selections and
 * sort orders (on an in-memory SQLite database), and the "limit" parameter ("offset,count").
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String PROPERTY = "consolette.phonemusic";

    private static final String UNKNOWN = "<unknown>";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (mDb == null) {
            // The music is scanned only once, at the first query, so later changes to the folder
            // never appear here; Android's media provider instead picks up files as its media
            // scanner indexes them.
            mDb = scan(new File(System.getProperty(PROPERTY, "")));
        }
        List<String> p = uri.getPathSegments();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String path = String.join("/", p);
        if (path.equals("external/audio/media")) {
            qb.setTables("audio");
        } else if (path.matches("external/audio/media/\\d+")) {
            qb.setTables("audio");
            qb.appendWhere("_id=" + Long.parseLong(p.get(3)));
        } else if (path.equals("external/audio/artists")) {
            qb.setTables("artists");
        } else if (path.equals("external/audio/albums")) {
            qb.setTables("albums");
        } else if (path.matches("external/audio/albums/\\d+")) {
            qb.setTables("albums");
            qb.appendWhere("_id=" + Long.parseLong(p.get(3)));
        } else if (path.equals("external/audio/playlists")) {
            qb.setTables("playlists");
        } else if (path.matches("external/audio/playlists/\\d+/members")) {
            qb.setTables("members");
            qb.appendWhere("playlist_id=" + Long.parseLong(p.get(3)));
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    /** The database of the music under dir. */
    private static SQLiteDatabase scan(File dir) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, duration INTEGER, track INTEGER, year INTEGER,"
                + " is_music INTEGER)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT,"
                + " number_of_tracks INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, album_art TEXT,"
                + " artist TEXT, numsongs INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title, a.album AS album,"
                + " a.artist AS artist, a.duration AS duration, a.album_id AS album_id, a._data AS _data,"
                + " a.mime_type AS mime_type, a.year AS year, a._size AS _size, a.title_key AS title_key"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        Map<String, Long> artists = new HashMap<String, Long>();
        Map<File, Long> albums = new HashMap<File, Long>();
        Map<Path, Long> ids = new HashMap<Path, Long>();
        for (AudioFile t : dir.isDirectory() ? AudioFile.allTracks(dir) : new ArrayList<AudioFile>()) {
            String artist = t.artist.isEmpty() ? UNKNOWN : t.artist;
            Long artistId = artists.get(artist);
            if (artistId == null) {
                ContentValues v = new ContentValues();
                v.put("artist", artist);
                v.put("artist_key", key(artist));
                v.put("number_of_tracks", 0);
                artistId = db.insert("artists", null, v);
                artists.put(artist, artistId);
            }
            db.execSQL("UPDATE artists SET number_of_tracks = number_of_tracks + 1 WHERE _id = ?",
                    new Object[] { artistId });
            File folder = t.file.getParentFile();
            Long albumId = albums.get(folder);
            if (albumId == null) {
                ContentValues v = new ContentValues();
                v.put("album", t.album);
                v.put("album_key", key(t.album));
                v.put("album_art", art(folder));
                v.put("artist", artist);
                v.put("numsongs", AudioFile.tracks(folder).size());
                albumId = db.insert("albums", null, v);
                albums.put(folder, albumId);
            }
            ContentValues v = new ContentValues();
            v.put("_data", t.file.getAbsolutePath());
            v.put("_display_name", t.file.getName());
            v.put("_size", t.file.length());
            v.put("mime_type", t.mimeType);
            v.put("title", t.title);
            v.put("title_key", key(t.title));
            v.put("artist", artist);
            v.put("artist_id", artistId);
            v.put("artist_key", key(artist));
            v.put("album", t.album);
            v.put("album_id", albumId);
            v.put("album_key", key(t.album));
            v.put("duration", t.seconds * 1000L);
            v.put("track", t.track);
            // Every row gets year 0 here, whereas Android's media provider takes the year from the
            // file's tags when they have one.
            v.put("year", 0);
            v.put("is_music", 1);
            ids.put(t.file.toPath().toAbsolutePath().normalize(), db.insert("audio", null, v));
        }
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".m3u")) {
                playlist(db, f, ids);
            }
        }
        return db;
    }

    private static void playlist(SQLiteDatabase db, File m3u, Map<Path, Long> ids) {
        ContentValues v = new ContentValues();
        v.put("name", m3u.getName().substring(0, m3u.getName().length() - 4));
        v.put("_data", m3u.getAbsolutePath());
        long playlistId = db.insert("playlists", null, v);
        int order = 0;
        try (BufferedReader in = Files.newBufferedReader(m3u.toPath(), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                File f = new File(line).isAbsolute() ? new File(line) : new File(m3u.getParentFile(), line);
                Long audioId = ids.get(f.toPath().toAbsolutePath().normalize());
                if (audioId != null) {
                    ContentValues m = new ContentValues();
                    m.put("playlist_id", playlistId);
                    m.put("audio_id", audioId);
                    m.put("play_order", order++);
                    db.insert("playlist_members", null, m);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first picture in folder, or null. */
    private static String art(File folder) {
        File[] files = folder.listFiles();
        String found = null;
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if ((n.endsWith(".jpg") || n.endsWith(".png")) && (found == null || f.getPath().compareTo(found) < 0)) {
                found = f.getPath();
            }
        }
        return found;
    }

    /** The sort key of a name, as the platform's keys sort: case-blind. */
    private static String key(String name) {
        // This stub only lowercases, while Android's MediaStore.Audio.keyFor also drops a leading
        // "the", "an" or "a" and punctuation and encodes a collation key, so sort orders by these
        // keys can differ.
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, whereas Android's media provider answers with a content MIME
        // type for its audio directory and item URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's media provider accepts inserts, updates and deletes on its audio URIs; in this
        // stub all three throw.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
