package media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-ins for the music that the app reaches through outside parts (the folder
 * media servers of the native DLNA stand-in, stubs/dlna, and the stand-in for Android's media
 * provider, MediaStoreStandIn): what a music file holds, read from its name and size instead of
 * its tags.
 * <ul>
 * <li>file name "[NN ]Artist - Title.ext": NN (optional, up to three digits) is the track
 * number; a name without " - " is only a title, with no artist;</li>
 * <li>album: the name of the folder that holds the file;</li>
 * <li>duration: the file size at 128 kbit/s (16000 bytes a second), rounded up.</li>
 * </ul>
 * Music files are those with one of the extensions of {@link #MIME_TYPES}.
 */
public final class AudioFile {

    /** Bytes per second of the assumed bit rate. */
    private static final int BYTES_PER_SECOND = 16000;
    private static final Pattern NAME = Pattern.compile("(?:(\\d{1,3})[ ._-]+)?(?:(.+?) - )?(.+)");
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
    }

    public final File file;
    public final String title;
    /** "" when the name has none. */
    public final String artist;
    public final String album;
    /** 0 when the name has none. */
    public final int track;
    public final int seconds;
    public final String extension;
    public final String mimeType;

    private AudioFile(File f) {
        file = f;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        Matcher m = NAME.matcher(name.substring(0, dot));
        m.matches();
        track = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        artist = m.group(2) == null ? "" : m.group(2).trim();
        title = m.group(3).trim();
        album = f.getAbsoluteFile().getParentFile().getName();
        seconds = (int) ((f.length() + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND);
        mimeType = MIME_TYPES.get(extension);
    }

    public static boolean isAudio(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return f.isFile() && dot > 0 && MIME_TYPES.containsKey(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The music file f, or null if f is none. */
    public static AudioFile of(File f) {
        return isAudio(f) ? new AudioFile(f) : null;
    }

    /** The subfolders of dir, by name. */
    public static List<File> folders(File dir) {
        List<File> out = new ArrayList<File>();
        for (File f : sorted(dir)) {
            if (f.isDirectory()) {
                out.add(f);
            }
        }
        return out;
    }

    /** The music files directly in dir, by track number, then name. */
    public static List<AudioFile> tracks(File dir) {
        List<AudioFile> out = new ArrayList<AudioFile>();
        for (File f : sorted(dir)) {
            AudioFile a = of(f);
            if (a != null) {
                out.add(a);
            }
        }
        Collections.sort(out, new Comparator<AudioFile>() {
            public int compare(AudioFile a, AudioFile b) {
                return Integer.compare(a.track, b.track);
            }
        });
        return out;
    }

    /** The music files anywhere under dir, folder by folder. */
    public static List<AudioFile> allTracks(File dir) {
        List<AudioFile> out = new ArrayList<AudioFile>(tracks(dir));
        for (File sub : folders(dir)) {
            out.addAll(allTracks(sub));
        }
        return out;
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return Arrays.asList(files);
    }
}
