/*
 * Renderer state lives in sRenderers under LOCK, and the position is kept lazily as a value plus a
 * timestamp that update brings forward before any read or state change. Every command that changes
 * state calls changed, which snapshots the renderer with an increasing sequence number and queues
 * a report on the single sEvents thread. The once-a-second tick also reports. report drops any
 * snapshot older than the one a monitor last got, and compares the fields against it to decide
 * which callbacks to send. next and previous schedule their completion on the same thread after
 * SKIP_MS, and abandon it if the renderer has left the transitioning state meanwhile.
 */
package dlna;

import com.zendanor.ConsoletteLib.service.ContentInfo;
import com.zendanor.ConsoletteLib.service.status.ContentPlayerStatus;
import com.zendanor.ConsoletteLib.service.status.VolumeStatus;

import device.DeviceStandIn;

import media.AudioFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the renderer side of the maker's native DLNA library (libdandm): the transport,
 * status, volume and state-monitoring natives of ContentPlayerManagerImpl, reached through
 * stubs/native/dandm.c.
 * <p>
 * Each renderer (by UDN) keeps its own play state from when its unit (the device stand-in at its
 * address) started: transport state (0 playing, 1 paused, 2 stopped, 3 transitioning, 4 no
 * media; it starts with no media), transport status 10, the content set, the position (advancing
 * with the wall clock while playing; a track played to its end stops, at position 0), volume
 * (0..100, starting at 20) and mute.
 * <ul>
 * <li>setContent takes a track of a folder media server ({@link MediaServers}); setLocalContent
 * takes a published URI and its DIDL-Lite metadata: the renderer fetches the URI over HTTP from
 * its own address, and refuses the content (1) when that fails. Both leave the renderer stopped
 * at 0 and answer 0.</li>
 * <li>play from stopped or paused (the unit switches its input to SERVER, as a unit does when
 * its renderer is played to); pause toggles between playing and paused; stop; seek while
 * playing or paused. next / previous move through the tracks of the folder the content came
 * from (the renderer's own queue; none for published content) by way of state 3, ending in
 * the state they started from (playing, else stopped).</li>
 * <li>Monitoring (one per ContentPlayerManagerImpl): the changes of the fields in the mask
 * (1 state, 2 status, 4 actions, 8|16 position and duration, 32 volume, 64 mute) go to the object
 * given, as onBeginNotifySequence, onPlayStatusChanged / onPlayActions / onPlayPositionChanged /
 * onVolumeChanged / onMuteChanged, onEndNotifySequence, on the stand-in's own thread: all fields
 * when monitoring starts or the mask changes, then at once after each command and every second.
 * Nothing is sent after endStateMonitoring.</li>
 * </ul>
 */
public final class Player {

    private static final int PLAYING = 0;
    private static final int PAUSED = 1;
    private static final int STOPPED = 2;
    private static final int TRANSITIONING = 3;
    private static final int NO_MEDIA = 4;
    private static final int STATUS_OK = 10;

    private static final long SKIP_MS = 300;
    private static final int TIMEOUT_MS = 5000;
    /** Bytes per second assumed for published content whose metadata has no duration. */
    private static final int BYTES_PER_SECOND = 16000;

    /** What a renderer plays. */
    private static final class Track {
        String serverUdn;
        String objectId;
        String title = "";
        String artist = "";
        String album = "";
        String extension = "";
        String artworkUri = "";
        int number = -1;
        int seconds;
        /** The renderer's own next / previous: object ids, in order. */
        List<String> queue = new ArrayList<String>();
    }

    private static final class Renderer {
        /** The unit (device stand-in) the renderer belongs to, or null. */
        Object unit;
        int state = NO_MEDIA;
        Track track;
        /** Position at since. */
        long positionMs;
        long since;
        String volume = "20";
        boolean mute;

        /** Brings the position up to now; a track played to its end stops at 0. */
        void update() {
            long now = System.currentTimeMillis();
            if (state == PLAYING) {
                positionMs += now - since;
                if (positionMs >= track.seconds * 1000L) {
                    state = STOPPED;
                    positionMs = 0;
                }
            }
            since = now;
        }

        void set(int newState) {
            update();
            state = newState;
            if (newState == STOPPED) {
                positionMs = 0;
            }
        }

        String actions() {
            switch (state) {
                case PLAYING:
                    return "Pause,Stop,Next,Previous,Seek,X_DLNA_SeekTime";
                case PAUSED:
                    return "Play,Pause,Stop,Next,Previous,Seek,X_DLNA_SeekTime";
                case STOPPED:
                    return "Play,Next,Previous";
                case TRANSITIONING:
                    return "Stop";
                default:
                    return "";
            }
        }
    }

    private static final class Snapshot {
        long seq;
        int state;
        int position;
        int duration;
        String actions;
        String volume;
        boolean mute;
    }

    private static final class Monitor {
        String udn;
        Object target;
        int flag;
        boolean active;
        Snapshot last;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Renderer> sRenderers = new HashMap<String, Renderer>();
    /** Monitors by the ContentPlayerManagerImpl that runs them. */
    private static final Map<Object, Monitor> sMonitors = new IdentityHashMap<Object, Monitor>();
    private static long sSeq;
    private static String sFavorites;
    private static final ScheduledExecutorService sEvents = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "renderer-events");
        t.setDaemon(true);
        return t;
    });
    static {
        sEvents.scheduleAtFixedRate(Callbacks.logged(Player::tick), 1, 1, TimeUnit.SECONDS);
    }

    private Player() {
    }

    // ---------------------------------------------------------------- transport

    public static Object setContent(Object self, Object[] a) {
        Track t = folderTrack((String) a[1], (String) a[2]);
        if (t == null) {
            return 1;
        }
        load((String) a[0], t);
        return 0;
    }

    public static Object setLocalContent(Object self, Object[] a) {
        String udn = (String) a[0];
        String uri = (String) a[1];
        Track t;
        try {
            t = fromDidl((String) a[2]);
        } catch (Exception e) {
            return 1;
        }
        long bytes = fetch(uri, udn);
        if (bytes < 0) {
            return 1;
        }
        if (t.seconds <= 0) {
            t.seconds = (int) ((bytes + BYTES_PER_SECOND - 1) / BYTES_PER_SECOND);
        }
        int dot = uri.lastIndexOf('.');
        t.extension = dot > uri.lastIndexOf('/') ? uri.substring(dot + 1) : "";
        load(udn, t);
        return 0;
    }

    public static Object play(Object self, Object[] a) {
        synchronized (LOCK) {
            Renderer r = renderer((String) a[0]);
            r.update();
            if (r.state == STOPPED || r.state == PAUSED) {
                r.set(PLAYING);
                if (r.unit != null) {
                    ((DeviceStandIn) r.unit).set("input", "SERVER");
                }
                changed((String) a[0]);
            }
            return r.state == PLAYING;
        }
    }

    public static Object pause(Object self, Object[] a) {
        synchronized (LOCK) {
            Renderer r = renderer((String) a[0]);
            r.update();
            if (r.state != PLAYING && r.state != PAUSED) {
                return false;
            }
            r.set(r.state == PLAYING ? PAUSED : PLAYING);
            changed((String) a[0]);
            return true;
        }
    }

    public static Object stop(Object self, Object[] a) {
        synchronized (LOCK) {
            Renderer r = renderer((String) a[0]);
            r.update();
            if (r.state == NO_MEDIA) {
                return false;
            }
            if (r.state != STOPPED) {
                r.set(STOPPED);
                changed((String) a[0]);
            }
            return true;
        }
    }

    public static Object next(Object self, Object[] a) {
        return skip((String) a[0], 1);
    }

    public static Object previous(Object self, Object[] a) {
        return skip((String) a[0], -1);
    }

    public static Object seek(Object self, Object[] a) {
        synchronized (LOCK) {
            Renderer r = renderer((String) a[0]);
            r.update();
            if (r.state == PLAYING || r.state == PAUSED) {
                r.positionMs = Math.max(0, Math.min((Integer) a[1] * 1000L, r.track.seconds * 1000L));
                changed((String) a[0]);
            }
            return null;
        }
    }

    public static Object setVolume(Object self, Object[] a) {
        synchronized (LOCK) {
            Renderer r = renderer((String) a[0]);
            r.volume = String.valueOf(Math.max(0, Math.min(100, (int) Double.parseDouble((String) a[2]))));
            changed((String) a[0]);
            return new VolumeStatus(VolumeStatus.DISPLAY_ABSOLUTE, r.volume, r.mute);
        }
    }

    public static Object setMute(Object self, Object[] a) {
        synchronized (LOCK) {
            renderer((String) a[0]).mute = (Boolean) a[2];
            changed((String) a[0]);
            return true;
        }
    }

    /** A unit has one zone, itself. */
    public static Object setPlayZone(Object self, Object[] a) {
        return a[0].equals(a[1]);
    }

    public static Object favorites(Object self, Object[] a) {
        synchronized (LOCK) {
            sFavorites = (String) a[0];
        }
        return null;
    }

    // ---------------------------------------------------------------- status

    public static Object getContent(Object self, Object[] a) {
        synchronized (LOCK) {
            Track t = renderer((String) a[0]).track;
            if (t == null) {
                return null;
            }
            ContentInfo ci = new ContentInfo(t.objectId, t.title, t.album, t.artist, t.seconds, t.number,
                    t.artworkUri, false, ContentInfo.TYPE_MUSIC, t.extension, true);
            if (t.serverUdn != null) {
                ci.setServerUdn(t.serverUdn);
            }
            return ci;
        }
    }

    public static Object getContentPlayerStatus(Object self, Object[] a) {
        Snapshot s = snapshot((String) a[0]);
        return new ContentPlayerStatus(s.state, s.volume, s.mute, s.position, s.duration, s.actions);
    }

    public static Object startStateMonitoring(Object self, Object[] a) {
        Monitor m = monitor(self);
        synchronized (m) {
            m.udn = (String) a[0];
            m.target = a[1];
            m.active = true;
            m.last = null;
        }
        post(m, m.udn);
        return null;
    }

    public static Object setMonitoringFlag(Object self, Object[] a) {
        Monitor m = monitor(self);
        String udn;
        synchronized (m) {
            m.flag = (Integer) a[0];
            m.last = null;
            udn = m.active ? m.udn : null;
        }
        if (udn != null) {
            post(m, udn);
        }
        return null;
    }

    public static Object endStateMonitoring(Object self, Object[] a) {
        Monitor m = monitor(self);
        synchronized (m) {
            m.active = false;
            m.target = null;
            m.last = null;
        }
        return null;
    }

    // ---------------------------------------------------------------- state

    /** The state of renderer udn; a fresh one when its unit was started again meanwhile. */
    private static Renderer renderer(String udn) {
        String address = Renderers.addressOf(udn);
        if (address == null) {
            address = ContentServer.addressOf(udn);
        }
        Object unit = address == null ? null : DeviceStandIn.at(address);
        Renderer r = sRenderers.get(udn);
        if (r == null || (unit != null && unit != r.unit)) {
            r = new Renderer();
            r.unit = unit;
            sRenderers.put(udn, r);
        }
        return r;
    }

    private static Monitor monitor(Object owner) {
        synchronized (LOCK) {
            Monitor m = sMonitors.get(owner);
            if (m == null) {
                m = new Monitor();
                sMonitors.put(owner, m);
            }
            return m;
        }
    }

    /** Track id of folder server udn, or null. */
    private static Track folderTrack(String server, String id) {
        AudioFile f = MediaServers.track(server, id);
        if (f == null) {
            return null;
        }
        Track t = new Track();
        t.serverUdn = server;
        t.objectId = id;
        t.title = f.title;
        t.artist = f.artist;
        t.album = f.album;
        t.extension = f.extension;
        t.number = f.track > 0 ? f.track : -1;
        t.seconds = f.seconds;
        t.queue = MediaServers.siblings(server, id);
        return t;
    }

    /** Puts t on renderer udn, stopped at 0. */
    private static void load(String udn, Track t) {
        synchronized (LOCK) {
            Renderer r = renderer(udn);
            r.track = t;
            r.set(STOPPED);
            changed(udn);
        }
    }

    private static boolean skip(final String udn, int step) {
        synchronized (LOCK) {
            final Renderer r = renderer(udn);
            r.update();
            if (r.track == null || r.state == NO_MEDIA || r.state == TRANSITIONING) {
                return false;
            }
            int i = r.track.queue.indexOf(r.track.objectId) + step;
            if (i < 0 || i >= r.track.queue.size()) {
                return false;
            }
            final String server = r.track.serverUdn;
            final String id = r.track.queue.get(i);
            final int end = r.state == PLAYING ? PLAYING : STOPPED;
            r.set(TRANSITIONING);
            changed(udn);
            sEvents.schedule(Callbacks.logged(() -> {
                synchronized (LOCK) {
                    if (r.state != TRANSITIONING) {
                        return;
                    }
                    Track t = folderTrack(server, id);
                    if (t != null) {
                        r.track = t;
                    }
                    r.set(t != null ? end : STOPPED);
                    r.positionMs = 0;
                    changed(udn);
                }
            }), SKIP_MS, TimeUnit.MILLISECONDS);
            return true;
        }
    }

    private static Snapshot snapshot(String udn) {
        synchronized (LOCK) {
            Renderer r = renderer(udn);
            r.update();
            Snapshot s = new Snapshot();
            s.seq = ++sSeq;
            s.state = r.state;
            s.position = (int) (r.positionMs / 1000);
            s.duration = r.track == null ? 0 : r.track.seconds;
            s.actions = r.actions();
            s.volume = r.volume;
            s.mute = r.mute;
            return s;
        }
    }

    /** Queues a report of renderer udn as it is now, for every monitor watching it. */
    private static void changed(String udn) {
        synchronized (LOCK) {
            for (Monitor m : sMonitors.values()) {
                if (udn.equals(m.udn)) {
                    post(m, udn);
                }
            }
        }
    }

    private static void post(final Monitor m, String udn) {
        final Snapshot s = snapshot(udn);
        sEvents.execute(Callbacks.logged(() -> report(m, s)));
    }

    private static void tick() {
        List<Monitor> all;
        synchronized (LOCK) {
            all = new ArrayList<Monitor>(sMonitors.values());
        }
        for (Monitor m : all) {
            String udn;
            synchronized (m) {
                udn = m.active ? m.udn : null;
            }
            if (udn != null) {
                report(m, snapshot(udn));
            }
        }
    }

    /** Sends m the fields of its mask that differ from what it was sent last. */
    private static void report(Monitor m, Snapshot s) {
        synchronized (m) {
            if (!m.active || (m.last != null && m.last.seq > s.seq)) {
                return;
            }
            Snapshot last = m.last;
            int f = m.flag;
            m.last = s;
            boolean state = (f & 1) != 0 && (last == null || last.state != s.state);
            boolean status = (f & 2) != 0 && last == null;
            boolean actions = (f & 4) != 0 && (last == null || !last.actions.equals(s.actions));
            boolean position = (f & (8 | 16)) != 0
                    && (last == null || last.position != s.position || last.duration != s.duration);
            boolean volume = (f & 32) != 0 && (last == null || !last.volume.equals(s.volume));
            boolean mute = (f & 64) != 0 && (last == null || last.mute != s.mute);
            if (!(state || status || actions || position || volume || mute)) {
                return;
            }
            Object t = m.target;
            Callbacks.call(t, "onBeginNotifySequence", new Class<?>[0]);
            if (status) {
                Callbacks.call(t, "onPlayStatusChanged", new Class<?>[] { int.class }, STATUS_OK);
            }
            if (actions) {
                Callbacks.call(t, "onPlayActions", new Class<?>[] { String.class }, s.actions);
            }
            if (state) {
                Callbacks.call(t, "onPlayStatusChanged", new Class<?>[] { int.class }, s.state);
            }
            if (position) {
                Callbacks.call(t, "onPlayPositionChanged", new Class<?>[] { int.class, int.class }, s.position,
                        s.duration);
            }
            if (volume) {
                Callbacks.call(t, "onVolumeChanged", new Class<?>[] { String.class }, s.volume);
            }
            if (mute) {
                Callbacks.call(t, "onMuteChanged", new Class<?>[] { boolean.class }, s.mute);
            }
            Callbacks.call(t, "onEndNotifySequence", new Class<?>[0]);
        }
    }

    // ---------------------------------------------------------------- published content

    /** The track that DIDL-Lite metadata describes. */
    private static Track fromDidl(String didl) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(didl)));
        Element item = (Element) d.getElementsByTagName("item").item(0);
        Track t = new Track();
        t.objectId = item.getAttribute("id");
        t.title = text(d, "dc:title");
        t.artist = text(d, "upnp:artist");
        t.album = text(d, "upnp:album");
        t.artworkUri = text(d, "upnp:albumArtURI");
        String n = text(d, "upnp:originalTrackNumber");
        t.number = n.isEmpty() ? -1 : Integer.parseInt(n);
        NodeList res = d.getElementsByTagName("res");
        String duration = res.getLength() == 0 ? "" : ((Element) res.item(0)).getAttribute("duration");
        for (String part : duration.isEmpty() ? new String[0] : duration.split(":")) {
            t.seconds = t.seconds * 60 + (int) Double.parseDouble(part);
        }
        return t;
    }

    private static String text(Document d, String tag) {
        NodeList l = d.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent();
    }

    /**
     * GETs uri from the renderer's own address (the found unit's, else the one the app opened the
     * content to); the number of bytes received, or -1 unless the answer is 200.
     */
    private static long fetch(String uri, String rendererUdn) {
        String from = Renderers.addressOf(rendererUdn);
        if (from == null) {
            from = ContentServer.addressOf(rendererUdn);
        }
        URI u = URI.create(uri);
        try (Socket s = new Socket()) {
            if (from != null) {
                s.bind(new InetSocketAddress(from, 0));
            }
            s.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            s.getOutputStream().write(("GET " + u.getRawPath() + " HTTP/1.0\r\nHost: " + u.getHost() + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = new BufferedInputStream(s.getInputStream());
            if (!line(in).matches("HTTP/1\\.[01] 200 .*")) {
                return -1;
            }
            while (!line(in).isEmpty()) {
                // headers
            }
            long n = 0;
            byte[] buf = new byte[8192];
            for (int k; (k = in.read(buf)) > 0;) {
                n += k;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n';) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
