/*
 * Servers live in a map that rescan rebuilds wholesale and that is read under LOCK. Browse and
 * search build their full result list from the file system on every call, then page slices it and
 * records its size as the count that getLastContentListCount returns, so that count belongs to
 * whichever list call finished last. Object ids double as paths: id and file convert between
 * "0/"-prefixed relative paths and files, and Player reaches tracks and their sibling queues
 * through track and siblings.
 */
package dlna;

import com.zendanor.ConsoletteLib.service.ContentInfo;
import com.zendanor.ConsoletteLib.service.ServerInfo;

import media.AudioFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the media servers (DLNA DMS) that the maker's native DLNA library (libdandm) finds
 * on the network: the server natives of ContentPlayerManagerImpl, reached through
 * stubs/native/dandm.c.
 * <p>
 * Each folder listed in the system property {@value #PROPERTY} (comma-separated paths) is one
 * server, read again whenever the app registers its listener or refreshes: friendly name = the
 * folder's name, UDN = "uuid:" + a name-based UUID of its path. Servers are announced with
 * {@code onServerNotify(udn, true)} on the stand-in's own thread once they are in the server list,
 * {@value #ANSWER_MS} ms after the search (servers on a network answer a search after a delay);
 * a server whose folder is gone or no longer listed is announced lost.
 * <p>
 * Content, browsed in pages: the root "0" is the folder; subfolders are containers (an album
 * container, type 5, when it holds music files itself, else type 7), with the object id "0/" +
 * their path under the folder; music files are tracks (type 1) with tags from
 * {@link AudioFile} (file name "[NN ]Artist - Title.ext", album = folder name, duration in
 * seconds from the size). Search, within the subtree of the given container, by
 * title (kind 1: tracks), artist (kind 4: artist containers "artist/" + name, which browse to
 * that artist's tracks) and album (kind 5: album containers), each a case-blind substring match.
 */
public final class MediaServers {

    public static final String PROPERTY = "consolette.mediaservers";

    static final String ROOT = "0";
    private static final String ARTIST = "artist/";

    private static final Object LOCK = new Object();
    /** Servers by UDN: their folders. */
    private static Map<String, File> sServers = new LinkedHashMap<String, File>();
    /** The ContentPlayerManagerImpl that listens, or null. */
    private static Object sListener;
    private static int sLastCount;
    private static final long ANSWER_MS = 300;
    private static final ExecutorService sNotifier = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "media-server-notify");
        t.setDaemon(true);
        return t;
    });

    private MediaServers() {
    }

    // ---------------------------------------------------------------- natives

    public static Object addServerNotifyListener(Object self, Object[] a) {
        synchronized (LOCK) {
            sListener = self;
        }
        rescan();
        return null;
    }

    public static Object removeServerNotifyListener(Object self, Object[] a) {
        synchronized (LOCK) {
            if (sListener == self) {
                sListener = null;
            }
        }
        return null;
    }

    public static Object refreshDmsInfoList(Object self, Object[] a) {
        rescan();
        return null;
    }

    public static Object getServerList(Object self, Object[] a) throws ReflectiveOperationException {
        Constructor<ServerInfo> c = ServerInfo.class.getDeclaredConstructor(String.class, String.class,
                boolean.class, boolean.class, boolean.class);
        c.setAccessible(true);
        List<ServerInfo> out = new ArrayList<ServerInfo>();
        synchronized (LOCK) {
            for (Map.Entry<String, File> e : sServers.entrySet()) {
                out.add(c.newInstance(e.getKey(), e.getValue().getName(), true, true, true));
            }
        }
        return out.toArray(new ServerInfo[0]);
    }

    public static Object getContentList(Object self, Object[] a) {
        File root = server((String) a[0]);
        List<ContentInfo> all = root == null ? null : children(root, (String) a[1]);
        return page(all, (Integer) a[2], (Integer) a[3]);
    }

    public static Object searchContentList(Object self, Object[] a) {
        File root = server((String) a[0]);
        List<ContentInfo> all = root == null ? null : search(root, (String) a[1], (String) a[5], (Integer) a[6]);
        return page(all, (Integer) a[2], (Integer) a[3]);
    }

    public static Object getLastContentListCount(Object self, Object[] a) {
        synchronized (LOCK) {
            return sLastCount;
        }
    }

    // ---------------------------------------------------------------- for the renderer (Player)

    /** The track objectId of server udn, or null. */
    static AudioFile track(String udn, String objectId) {
        File root = server(udn);
        File f = root == null ? null : file(root, objectId);
        return f == null ? null : AudioFile.of(f);
    }

    /** The object ids of the tracks in the folder of track objectId, in order. */
    static List<String> siblings(String udn, String objectId) {
        List<String> ids = new ArrayList<String>();
        File root = server(udn);
        File f = root == null ? null : file(root, objectId);
        if (f != null) {
            for (AudioFile t : AudioFile.tracks(f.getParentFile())) {
                ids.add(id(root, t.file));
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- servers

    /** Reads the listed folders again and announces the changes. */
    private static void rescan() {
        Map<String, File> now = new LinkedHashMap<String, File>();
        for (String path : System.getProperty(PROPERTY, "").split(",")) {
            File dir = new File(path.trim());
            if (!path.trim().isEmpty() && dir.isDirectory()) {
                now.put(udn(dir), dir);
            }
        }
        final List<String> lost = new ArrayList<String>();
        synchronized (LOCK) {
            for (String udn : sServers.keySet()) {
                if (!now.containsKey(udn)) {
                    lost.add(udn);
                }
            }
            sServers = now;
        }
        final List<String> alive = new ArrayList<String>(now.keySet());
        sNotifier.execute(Callbacks.logged(() -> {
            try {
                Thread.sleep(ANSWER_MS);
            } catch (InterruptedException e) {
                return;
            }
            for (String udn : lost) {
                notify(udn, false);
            }
            for (String udn : alive) {
                notify(udn, true);
            }
        }));
    }

    private static void notify(String udn, boolean alive) {
        Object listener;
        synchronized (LOCK) {
            listener = sListener;
        }
        if (listener != null) {
            Callbacks.call(listener, "onServerNotify", new Class<?>[] { String.class, boolean.class }, udn, alive);
        }
    }

    private static String udn(File dir) {
        String path;
        try {
            path = dir.getCanonicalPath();
        } catch (IOException e) {
            path = dir.getAbsolutePath();
        }
        return "uuid:" + UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The folder of server udn, or null if it is not (or no longer) there. */
    private static File server(String udn) {
        File dir;
        synchronized (LOCK) {
            dir = sServers.get(udn);
        }
        return dir != null && dir.isDirectory() ? dir : null;
    }

    // ---------------------------------------------------------------- content

    /** The page offset..offset+count of all; null (failure) for null. Sets the last count. */
    private static ContentInfo[] page(List<ContentInfo> all, int offset, int count) {
        if (all == null) {
            return null;
        }
        synchronized (LOCK) {
            sLastCount = all.size();
        }
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + Math.max(count, 0), all.size());
        return all.subList(from, to).toArray(new ContentInfo[0]);
    }

    /** The children of container id, or null if id is no container of root. */
    private static List<ContentInfo> children(File root, String id) {
        if (id.startsWith(ARTIST)) {
            return byArtist(root, AudioFile.allTracks(root), id.substring(ARTIST.length()));
        }
        File dir = file(root, id);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<ContentInfo> out = new ArrayList<ContentInfo>();
        for (File sub : AudioFile.folders(dir)) {
            out.add(folder(root, sub));
        }
        for (AudioFile t : AudioFile.tracks(dir)) {
            out.add(item(root, t));
        }
        return out;
    }

    /** Matches of key of the given kind under container id, or null if id is no container. */
    private static List<ContentInfo> search(File root, String id, String key, int kind) {
        List<AudioFile> tracks;
        File dir = null;
        if (id.startsWith(ARTIST)) {
            String name = id.substring(ARTIST.length());
            tracks = new ArrayList<AudioFile>();
            for (AudioFile t : AudioFile.allTracks(root)) {
                if (t.artist.equalsIgnoreCase(name)) {
                    tracks.add(t);
                }
            }
        } else {
            dir = file(root, id);
            if (dir == null || !dir.isDirectory()) {
                return null;
            }
            tracks = AudioFile.allTracks(dir);
        }
        String k = key.toLowerCase(Locale.ROOT);
        List<ContentInfo> out = new ArrayList<ContentInfo>();
        switch (kind) {
            case 1:
                List<AudioFile> hits = new ArrayList<AudioFile>();
                for (AudioFile t : tracks) {
                    if (t.title.toLowerCase(Locale.ROOT).contains(k)) {
                        hits.add(t);
                    }
                }
                Collections.sort(hits, new Comparator<AudioFile>() {
                    public int compare(AudioFile a, AudioFile b) {
                        return a.title.compareToIgnoreCase(b.title);
                    }
                });
                for (AudioFile t : hits) {
                    out.add(item(root, t));
                }
                break;
            case 4:
                TreeSet<String> artists = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                for (AudioFile t : tracks) {
                    if (!t.artist.isEmpty() && t.artist.toLowerCase(Locale.ROOT).contains(k)) {
                        artists.add(t.artist);
                    }
                }
                for (String name : artists) {
                    out.add(new ContentInfo(ARTIST + name, name, "", name, -1, -1, "", true,
                            ContentInfo.TYPE_ARTIST_CONTAINER, "", false));
                }
                break;
            case 5:
                TreeSet<File> albums = new TreeSet<File>(new Comparator<File>() {
                    public int compare(File a, File b) {
                        int c = a.getName().compareToIgnoreCase(b.getName());
                        return c != 0 ? c : a.compareTo(b);
                    }
                });
                for (AudioFile t : tracks) {
                    File album = t.file.getParentFile();
                    if (!album.equals(root) && album.getName().toLowerCase(Locale.ROOT).contains(k)) {
                        albums.add(album);
                    }
                }
                for (File album : albums) {
                    out.add(folder(root, album));
                }
                break;
            default:
                break;
        }
        return out;
    }

    private static List<ContentInfo> byArtist(File root, List<AudioFile> tracks, String name) {
        List<ContentInfo> out = new ArrayList<ContentInfo>();
        for (AudioFile t : tracks) {
            if (t.artist.equalsIgnoreCase(name)) {
                out.add(item(root, t));
            }
        }
        return out;
    }

    /** A container for folder dir: an album when it holds music files itself, with their artist if they share one. */
    private static ContentInfo folder(File root, File dir) {
        List<AudioFile> tracks = AudioFile.tracks(dir);
        String artist = tracks.isEmpty() ? "" : tracks.get(0).artist;
        for (AudioFile t : tracks) {
            if (!t.artist.equals(artist)) {
                artist = "";
                break;
            }
        }
        boolean album = !tracks.isEmpty();
        return new ContentInfo(id(root, dir), dir.getName(), album ? dir.getName() : "", artist, -1, -1, "", true,
                album ? ContentInfo.TYPE_ALBUM_CONTAINER : ContentInfo.TYPE_NO_CLASS, "", false);
    }

    static ContentInfo item(File root, AudioFile t) {
        return new ContentInfo(id(root, t.file), t.title, t.album, t.artist, t.seconds, t.track > 0 ? t.track : -1,
                "", false, ContentInfo.TYPE_MUSIC, t.extension, true);
    }

    /** The object id of f under root: "0" for root, "0/" + its path below root otherwise. */
    private static String id(File root, File f) {
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? ROOT : ROOT + "/" + rel;
    }

    /** The file or folder of object id under root, or null. */
    private static File file(File root, String id) {
        if (id.equals(ROOT)) {
            return root;
        }
        if (!id.startsWith(ROOT + "/")) {
            return null;
        }
        File f = new File(root, id.substring(ROOT.length() + 1));
        return f.exists() ? f : null;
    }
}
