package dlna;

import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the renderer discovery of the maker's native DLNA library (libdandm): the natives
 * of DlnaManagerService, reached through stubs/native/dandm.c.
 * <p>
 * A search probes the loopback addresses listed in the system property {@value #PROPERTY}
 * (comma-separated, e.g. "127.0.0.2,127.0.0.3"), read at each search and refresh, with the unit's
 * own HTTP endpoints on port 4001: {@code /goform/formDeviceInformation.xml} (ModelName,
 * MacAddress) and a GetFriendlyName command to {@code /goform/formAppCommand.xml}. A unit that
 * answers both is found and reported with {@code onRendererNotify(udn, true)}; a unit that does
 * not answer is not found; a unit found before that no longer answers (or is no longer listed) is
 * reported lost with {@code onRendererNotify(udn, false)} on the next refresh. Probes run on the
 * stand-in's own thread, one address after another in the listed order; stop drops any later
 * report. The UDN is made from the unit's MAC address.
 */
public final class Renderers {

    public static final String PROPERTY = "consolette.devices";

    private static final int TIMEOUT_MS = 3000;
    private static final Pattern MODEL = Pattern.compile("<ModelName>(.*?)</ModelName>", Pattern.DOTALL);
    private static final Pattern MAC = Pattern.compile("<MacAddress>(.*?)</MacAddress>", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("<value>(.*?)</value>", Pattern.DOTALL);

    /** A unit that answered. */
    private static final class Unit {
        String udn;
        String friendlyName;
        String modelName;
        String address;
        String macAddress;
    }

    private static final Object LOCK = new Object();
    /** Found units by UDN. */
    private static final Map<String, Unit> sFound = new LinkedHashMap<String, Unit>();
    /** The DlnaManagerService to report to; null when stopped. */
    private static Object sService;
    /** Counts starts and stops, so that a probe of an earlier search reports nothing. */
    private static int sGeneration;
    private static final ExecutorService sProbes = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "renderer-discovery");
        t.setDaemon(true);
        return t;
    });

    private Renderers() {
    }

    // ---------------------------------------------------------------- natives

    public static Object start(Object self, Object[] a) {
        synchronized (LOCK) {
            sService = a[0];
            sGeneration++;
        }
        return 0;
    }

    public static Object stop(Object self, Object[] a) {
        synchronized (LOCK) {
            sService = null;
            sGeneration++;
        }
        return null;
    }

    public static Object searchDevice(Object self, Object[] a) {
        probe(false);
        return null;
    }

    public static Object refreshDmrInfoList(Object self, Object[] a) {
        probe(true);
        return null;
    }

    public static Object getRendererByUdn(Object self, Object[] a) {
        synchronized (LOCK) {
            Unit u = sFound.get((String) a[0]);
            if (u == null) {
                return null;
            }
            return new DSDDevice(u.udn, u.friendlyName, u.modelName, u.address, u.macAddress,
                    "http://" + u.address + ":4001/", true);
        }
    }

    public static Object isLastDeviceFind(Object self, Object[] a) {
        synchronized (LOCK) {
            for (Unit u : sFound.values()) {
                if (u.macAddress.equalsIgnoreCase((String) a[0])) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The address of the found renderer udn, or null. */
    static String addressOf(String udn) {
        synchronized (LOCK) {
            Unit u = sFound.get(udn);
            return u == null ? null : u.address;
        }
    }

    // ---------------------------------------------------------------- probing

    /**
     * Probes every listed address on the discovery thread. A search starts from nothing; a
     * refresh reports the units found before that do not answer now as lost.
     */
    private static void probe(final boolean refresh) {
        final int generation;
        synchronized (LOCK) {
            generation = sGeneration;
            if (!refresh) {
                sFound.clear();
            }
        }
        final String listed = System.getProperty(PROPERTY, "");
        sProbes.execute(Callbacks.logged(() -> {
            List<String> lost = new ArrayList<String>();
            synchronized (LOCK) {
                lost.addAll(sFound.keySet());
            }
            for (String address : listed.split(",")) {
                address = address.trim();
                if (address.isEmpty()) {
                    continue;
                }
                Unit u = ask(address);
                if (u == null) {
                    continue;
                }
                lost.remove(u.udn);
                synchronized (LOCK) {
                    if (generation != sGeneration) {
                        return;
                    }
                    sFound.put(u.udn, u);
                }
                notify(generation, u.udn, true);
            }
            for (String udn : lost) {
                synchronized (LOCK) {
                    if (generation != sGeneration) {
                        return;
                    }
                    sFound.remove(udn);
                }
                notify(generation, udn, false);
            }
        }));
    }

    /** Calls onRendererNotify unless the search was stopped or restarted meanwhile. */
    private static void notify(int generation, String udn, boolean alive) {
        Object service;
        synchronized (LOCK) {
            service = generation == sGeneration ? sService : null;
        }
        if (service != null) {
            Callbacks.call(service, "onRendererNotify", new Class<?>[] { String.class, boolean.class }, udn, alive);
        }
    }

    /** The unit at address, or null if it does not answer. */
    private static Unit ask(String address) {
        String info = post(address, "/goform/formDeviceInformation.xml", "");
        String name = post(address, "/goform/formAppCommand.xml",
                "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<tx>\n  <cmd id=\"1\">\nGetFriendlyName</cmd>\n</tx>\n");
        String mac = find(MAC, info);
        String friendlyName = find(VALUE, name);
        if (mac == null || friendlyName == null) {
            return null;
        }
        Unit u = new Unit();
        u.address = address;
        u.macAddress = mac;
        u.friendlyName = friendlyName;
        u.modelName = find(MODEL, info);
        u.udn = "uuid:" + UUID.nameUUIDFromBytes(("renderer-" + mac).getBytes(StandardCharsets.UTF_8));
        return u;
    }

    private static String find(Pattern p, String xml) {
        Matcher m = xml == null ? null : p.matcher(xml);
        return m != null && m.find() ? m.group(1).trim() : null;
    }

    /** POSTs body to the unit's port 4001; the answer, or null on any failure. */
    private static String post(String address, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + ":4001" + path).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("Connection", "close");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                in.transferTo(got);
                return got.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
