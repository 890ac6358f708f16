package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the networked audio unit (the "DSD device") that the app drives over HTTP. One
 * instance listens on one loopback address (127.0.0.2, 127.0.0.3, ...), each with its own state:
 * <ul>
 * <li>port 4001 {@code /goform/formAppCommand.xml}: POST of a {@code <tx>} request, answered with
 * an {@code <rx>} holding one {@code <cmd>} per request command, in order; a Get is answered from
 * the state, a Set changes the state and answers {@code <value>OK</value>}; an unknown command or
 * a refused value is answered with {@code <err>}.</li>
 * <li>port 4001 {@code /goform/formDeviceInformation.xml}: GET or POST, the device information
 * XML (languages, MaxVolume, DeliveryCode, MAC, input sources).</li>
 * <li>port 80 {@code /NetAudio/art.asp-jpg}: a small placeholder picture (PNG made in code).</li>
 * </ul>
 * The protocol follows the app's own command classes (ConsoletteLib/other/dsdmscommand, webapi).
 *
 * <p>State keys for {@link #get(String)} / {@link #set(String, String)}:
 * <pre>
 * volume              master volume, 0..maxVolume
 * volumeLimit         "OFF" or 0..maxVolume
 * startVolume         "LAST" or 0..maxVolume
 * input               IDEVICE AUX IRADIO IRADIO1..IRADIO6 SERVER USB AIRPLAY
 * inputName           (read only) the name GetSIStatus reports for the input
 * playStatus          Play Pause Stop
 * mode chflag netp art  GetNetStatus fields (PlayView.., s.., 0/1, 0/1)
 * line1..line5        the szlines: display, song, artist, album, bit rate
 * repeat              Off One All          (SetNetControl REPEAT cycles it)
 * shuffle             Off On               (SetNetControl RANDOM toggles it)
 * mute                Off On               (SetNetControl MUTE toggles it)
 * sleep               minutes left or "OFF"; counts down by the wall clock
 * friendlyName
 * name.AIRPLAY name.IDEVICE name.IRADIO1..6 name.USB name.IRADIO name.AUX name.SERVER
 *                     source and preset names (GetSourceName / Set*Name)
 * preset1..preset6    station title stored in a preset (SetNetControl ADDPRESETn)
 * clockMode           0 AUTO, 1 MANUAL
 * clockTime           HHMM; AUTO: UTC + timeZone (+1 h summer); MANUAL: the set time running on
 * summer              0/1
 * timeZone            38..62 (50 = UTC, as Clock.getTimeZoneValue)
 * display             0 OFF, 1 DAR, 2 DIM, 3 BRI
 * language            ENG SPA FRA GER DUT RUS ITA DEU CHI JPN
 * dhcp ipAddress subnet gateway pdns sdns proxy proxyAddress proxyName proxyPort
 *                     network settings (flags 0/1, addresses dotted)
 * battery             FEW LOW MID FULL
 * colorStatus iradioStatus  0/1
 * vtunerTitle vtunerUrl vtunerMime   the station the app sent
 * startLevel          start volume reported while startVolume is LAST
 * maxVolume deliveryCode modelName languages (comma separated)   device information
 * macAddress          (read only)
 * </pre>
 */
public class DeviceStandIn {

    private static final Map<String, DeviceStandIn> sRunning = new ConcurrentHashMap<String, DeviceStandIn>();

    private static final List<String> SOURCES = Arrays.asList("IDEVICE", "AUX", "IRADIO", "IRADIO1",
            "IRADIO2", "IRADIO3", "IRADIO4", "IRADIO5", "IRADIO6", "SERVER", "USB", "AIRPLAY");
    private static final List<String> MEDIA_SOURCES = Arrays.asList("IDEVICE", "SERVER", "USB", "AIRPLAY");
    private static final List<String> LANGUAGE_CODES = Arrays.asList("ENG", "SPA", "FRA", "GER", "DUT",
            "RUS", "ITA", "DEU", "CHI", "JPN");
    private static final List<String> DISPLAY_WORDS = Arrays.asList("OFF", "DAR", "DIM", "BRI");
    /** GetSourceName order: AirPlay, iDevice, IRadio1-6, USB, Internet Radio, AUX. */
    private static final String[] SOURCE_NAME_ORDER = { "AIRPLAY", "IDEVICE", "IRADIO1", "IRADIO2",
            "IRADIO3", "IRADIO4", "IRADIO5", "IRADIO6", "USB", "IRADIO", "AUX" };
    private static final Pattern CMD = Pattern.compile("<cmd[^>]*>(.*?)</cmd>", Pattern.DOTALL);
    private static final Pattern CONTROL = Pattern.compile("<control>(.*?)</control>", Pattern.DOTALL);
    private static final Pattern VALUE = Pattern.compile("<value>(.*?)</value>", Pattern.DOTALL);

    private final String mAddress;
    private final String mMacAddress;
    private final Map<String, String> mState = new LinkedHashMap<String, String>();
    /** Wall-clock end of the sleep timer, 0 when off. */
    private long mSleepEnd;
    /** Manual clock: minutes of the day set, and when. */
    private int mClockMinutes;
    private long mClockSetAt;
    private int mTrack = 1;
    private volatile boolean mAnswering = true;
    private HttpServer mCommandServer;
    private HttpServer mArtServer;
    private ExecutorService mExecutor;

    private DeviceStandIn(String address, String friendlyName, String macAddress) {
        mAddress = address;
        mMacAddress = macAddress;
        Map<String, String> s = mState;
        s.put("volume", "20");
        s.put("volumeLimit", "OFF");
        s.put("startVolume", "LAST");
        s.put("startLevel", "20");
        s.put("input", "AUX");
        s.put("playStatus", "Play");
        s.put("mode", "PlayView");
        s.put("chflag", "s");
        s.put("netp", "0");
        s.put("art", "0");
        for (int i = 1; i <= 5; i++) {
            s.put("line" + i, "");
        }
        s.put("repeat", "Off");
        s.put("shuffle", "Off");
        s.put("mute", "Off");
        s.put("friendlyName", friendlyName);
        s.put("name.AIRPLAY", "AirPlay");
        s.put("name.IDEVICE", "iPod");
        for (int i = 1; i <= 6; i++) {
            s.put("name.IRADIO" + i, "Preset " + i);
            s.put("preset" + i, "");
        }
        s.put("name.USB", "USB");
        s.put("name.IRADIO", "Internet Radio");
        s.put("name.AUX", "AUX");
        s.put("name.SERVER", "Media Server");
        s.put("clockMode", "0");
        s.put("summer", "0");
        s.put("timeZone", "50");
        s.put("display", "3");
        s.put("language", "ENG");
        s.put("dhcp", "1");
        s.put("ipAddress", address);
        s.put("subnet", "255.0.0.0");
        s.put("gateway", "127.0.0.1");
        s.put("pdns", "127.0.0.1");
        s.put("sdns", "0.0.0.0");
        s.put("proxy", "0");
        s.put("proxyAddress", "");
        s.put("proxyName", "");
        s.put("proxyPort", "8080");
        s.put("battery", "FULL");
        s.put("colorStatus", "1");
        s.put("iradioStatus", "1");
        s.put("vtunerTitle", "");
        s.put("vtunerUrl", "");
        s.put("vtunerMime", "");
        s.put("maxVolume", "60");
        s.put("deliveryCode", "02");
        s.put("modelName", "NetAudio Unit");
        s.put("languages", "English,German,French,Spanish,Italian,Dutch,Swedish,Russian");
        s.put("line1", s.get("name.AUX"));
    }

    /**
     * Starts a unit on the loopback address (ports 4001 and 80). A null MAC address is made from
     * the address (02 00 00 + last three bytes).
     */
    public static DeviceStandIn start(String address, String friendlyName, String macAddress) {
        if (macAddress == null) {
            byte[] b;
            try {
                b = InetAddress.getByName(address).getAddress();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            macAddress = String.format("020000%02X%02X%02X", b[1] & 0xff, b[2] & 0xff, b[3] & 0xff);
        }
        DeviceStandIn d = new DeviceStandIn(address, friendlyName, macAddress);
        d.bind();
        sRunning.put(address, d);
        return d;
    }

    /** The running unit on that address, or null. */
    public static DeviceStandIn at(String address) {
        return sRunning.get(address);
    }

    /** Stops both servers and frees their ports at once. */
    public void stop() {
        sRunning.remove(mAddress, this);
        mCommandServer.stop(0);
        mArtServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** false: every request is cut off without an answer, as from a unit that stopped answering. */
    public void setAnswering(boolean answering) {
        mAnswering = answering;
    }

    public String address() {
        return mAddress;
    }

    public String macAddress() {
        return mMacAddress;
    }

    public synchronized String get(String key) {
        tick();
        switch (key) {
            case "macAddress":
                return mMacAddress;
            case "inputName":
                return mState.get("name." + mState.get("input"));
            case "sleep":
                return mSleepEnd == 0 ? "OFF"
                        : String.valueOf((mSleepEnd - System.currentTimeMillis() + 59999) / 60000);
            case "clockTime":
                return clockTime();
            default:
                if (!mState.containsKey(key)) {
                    throw new IllegalArgumentException("no state key " + key);
                }
                return mState.get(key);
        }
    }

    public synchronized void set(String key, String value) {
        switch (key) {
            case "sleep":
                mSleepEnd = "OFF".equals(value) ? 0
                        : System.currentTimeMillis() + Integer.parseInt(value) * 60000L;
                return;
            case "clockTime":
                mClockMinutes = Integer.parseInt(value.substring(0, 2)) * 60 + Integer.parseInt(value.substring(2, 4));
                mClockSetAt = System.currentTimeMillis();
                return;
            default:
                if (!mState.containsKey(key) || key.equals("inputName") || key.equals("macAddress")) {
                    throw new IllegalArgumentException("no state key " + key);
                }
                mState.put(key, value);
        }
    }

    /**
     * Starts one unit per argument "address[,friendly name[,MAC]]" and keeps running.
     */
    public static void main(String[] args) throws InterruptedException {
        for (String a : args) {
            String[] p = a.split(",");
            DeviceStandIn d = start(p[0], p.length > 1 ? p[1] : "Unit " + p[0], p.length > 2 ? p[2] : null);
            System.out.println("device stand-in " + d.address() + " \"" + d.get("friendlyName") + "\" MAC "
                    + d.macAddress() + " on ports 4001 and 80");
        }
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void bind() {
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "device-" + mAddress);
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress ip = InetAddress.getByName(mAddress);
            mCommandServer = HttpServer.create(new InetSocketAddress(ip, 4001), 0);
            mCommandServer.createContext("/goform/formAppCommand.xml", ex -> serve(ex, true));
            mCommandServer.createContext("/goform/formDeviceInformation.xml", ex -> serve(ex, false));
            mCommandServer.setExecutor(mExecutor);
            mArtServer = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            mArtServer.createContext("/NetAudio/art.asp-jpg", this::serveArt);
            mArtServer.setExecutor(mExecutor);
        } catch (IOException e) {
            if (mCommandServer != null) {
                mCommandServer.stop(0);
            }
            throw new UncheckedIOException("cannot bind device stand-in on " + mAddress, e);
        }
        mCommandServer.start();
        mArtServer.start();
    }

    private void serve(HttpExchange ex, boolean command) throws IOException {
        if (!mAnswering) {
            ex.close();
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        if (!command) {
            answer = deviceInformation();
        } else if (!body.contains("<tx>")) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        } else {
            answer = commands(body);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private void serveArt(HttpExchange ex) throws IOException {
        if (!mAnswering) {
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3366cc));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
        ex.close();
    }

    // ---------------------------------------------------------------- commands

    /** Answers a {@code <tx>} request: one {@code <cmd>} per request command, in order. */
    private synchronized String commands(String body) {
        tick();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rx>");
        Matcher m = CMD.matcher(body);
        while (m.find()) {
            String inner = m.group(1);
            Matcher c = CONTROL.matcher(inner);
            String answer;
            if (c.find()) {
                Matcher v = VALUE.matcher(inner);
                answer = doSet(unescape(c.group(1).trim()), v.find() ? unescape(v.group(1)) : "");
            } else {
                answer = doGet(inner.trim());
            }
            sb.append("<cmd id=\"1\">").append(answer == null ? "<err>1</err>" : answer).append("</cmd>");
        }
        return sb.append("</rx>").toString();
    }

    /** The answer of a Get, or null for an unknown command. */
    private String doGet(String name) {
        Map<String, String> s = mState;
        switch (name) {
            case "GetMVStatus":
                boolean limited = !"OFF".equals(s.get("volumeLimit"));
                return el("volume", s.get("volume")) + el("disptype", "ABSOLUTE") + el("dispvalue", s.get("volume"))
                        + el("limitcontrol", limited ? "1" : "0")
                        + el("limitvalue", limited ? s.get("volumeLimit") : s.get("maxVolume"));
            case "GetVolLimStatus":
                boolean on = !"OFF".equals(s.get("volumeLimit"));
                String lim = on ? s.get("volumeLimit") : s.get("maxVolume");
                return el("status", on ? "1" : "0") + el("volume", lim) + el("disptype", "ABSOLUTE")
                        + el("dispvalue", lim);
            case "GetStartVolStatus":
                boolean fixed = !"LAST".equals(s.get("startVolume"));
                String level = fixed ? s.get("startVolume") : s.get("startLevel");
                return el("status", fixed ? "1" : "0") + el("volume", level) + el("disptype", "ABSOLUTE")
                        + el("dispvalue", level);
            case "GetSIStatus":
                return el("function", s.get("input")) + el("name", s.get("name." + s.get("input")));
            case "GetNetStatus":
                StringBuilder sb = new StringBuilder();
                sb.append(el("playstatus", s.get("playStatus"))).append(el("mode", s.get("mode")))
                        .append(el("chflag", s.get("chflag")));
                for (int i = 1; i <= 5; i++) {
                    sb.append(el("szline", s.get("line" + i)));
                }
                sb.append(el("art", s.get("art"))).append(el("rep", s.get("repeat")))
                        .append(el("ran", s.get("shuffle"))).append(el("netp", s.get("netp")))
                        .append(el("mute", s.get("mute")));
                return sb.toString();
            case "GetSleepStatus":
                if (mSleepEnd == 0) {
                    return el("status", "0") + el("time", "00");
                }
                return el("status", "1") + el("time", String.format("%02d", Integer.parseInt(get("sleep"))));
            case "GetFriendlyName":
                return el("value", s.get("friendlyName"));
            case "GetBatStatus":
                return el("value", s.get("battery"));
            case "GetDispSetting":
                return el("value", s.get("display"));
            case "GetLanguage":
                return el("value", s.get("language"));
            case "GetNetworkSetting":
                return el("dhcp", s.get("dhcp")) + el("ipaddress", s.get("ipAddress")) + el("subnet", s.get("subnet"))
                        + el("gateway", s.get("gateway")) + el("pdns", s.get("pdns")) + el("sdns", s.get("sdns"))
                        + el("proxy", s.get("proxy")) + el("proxyaddress", s.get("proxyAddress"))
                        + el("proxyname", s.get("proxyName")) + el("port", s.get("proxyPort"));
            case "GetSourceName":
                StringBuilder names = new StringBuilder("<list>");
                for (String src : SOURCE_NAME_ORDER) {
                    names.append(el("name", s.get("name." + src)));
                }
                return names.append("</list>").toString();
            case "GetClockStatus":
                return el("status", s.get("clockMode")) + el("time", clockTime()) + el("summer", s.get("summer"));
            case "GetColorStatus":
                return el("status", s.get("colorStatus"));
            case "GetIRadioStatus":
                return el("status", s.get("iradioStatus"));
            default:
                return null;
        }
    }

    /** Applies a Set; OK answer, or null for an unknown command or a refused value. */
    private String doSet(String name, String value) {
        Map<String, String> s = mState;
        String v = value.trim();
        switch (name) {
            case "SetMasterVolume": {
                int vol = volume(v);
                if (vol < 0) {
                    return null;
                }
                if (!"OFF".equals(s.get("volumeLimit"))) {
                    vol = Math.min(vol, Integer.parseInt(s.get("volumeLimit")));
                }
                s.put("volume", String.valueOf(vol));
                break;
            }
            case "SetVolLimit": {
                if (v.equals("OFF")) {
                    s.put("volumeLimit", "OFF");
                    break;
                }
                int vol = volume(v);
                if (vol < 0) {
                    return null;
                }
                s.put("volumeLimit", String.valueOf(vol));
                if (Integer.parseInt(s.get("volume")) > vol) {
                    s.put("volume", String.valueOf(vol));
                }
                break;
            }
            case "SetStartVolume": {
                if (v.equals("LAST")) {
                    s.put("startVolume", "LAST");
                    break;
                }
                int vol = volume(v);
                if (vol < 0) {
                    return null;
                }
                s.put("startVolume", String.valueOf(vol));
                s.put("startLevel", String.valueOf(vol));
                break;
            }
            case "SetInputSource":
                if (!SOURCES.contains(v)) {
                    return null;
                }
                selectInput(v);
                break;
            case "SetNetControl":
                if (!netControl(v)) {
                    return null;
                }
                break;
            case "SetSleepTimer":
                if (v.equals("OFF")) {
                    mSleepEnd = 0;
                    break;
                }
                int min = number(v, 1, 90);
                if (min < 0) {
                    return null;
                }
                mSleepEnd = System.currentTimeMillis() + min * 60000L;
                break;
            case "SetFriendlyName":
                if (value.isEmpty()) {
                    return null;
                }
                s.put("friendlyName", value);
                break;
            case "SetIdeviceName":
                s.put("name.IDEVICE", value);
                break;
            case "SetIradio1Name":
            case "SetIradio2Name":
            case "SetIradio3Name":
            case "SetIradio4Name":
            case "SetIradio5Name":
            case "SetIradio6Name":
                s.put("name.IRADIO" + name.charAt(9), value);
                break;
            case "SetUsbName":
                s.put("name.USB", value);
                break;
            case "SetAuxName":
                s.put("name.AUX", value);
                break;
            case "SetServerName":
                s.put("name.SERVER", value);
                break;
            case "SetClockTimeMode":
                return putFlag("clockMode", v.equals("AUTO") ? "0" : v.equals("MANUAL") ? "1" : v);
            case "SetClockSummer":
                return putFlag("summer", v);
            case "SetClockTimeZone":
                if (number(v, 38, 62) < 0) {
                    return null;
                }
                s.put("timeZone", v);
                break;
            case "SetClockManual":
                if (!v.matches("\\d{4}") || number(v.substring(0, 2), 0, 23) < 0 || number(v.substring(2), 0, 59) < 0) {
                    return null;
                }
                set("clockTime", v);
                break;
            case "SetDisplaySetting": {
                int d = DISPLAY_WORDS.contains(v) ? DISPLAY_WORDS.indexOf(v) : number(v, 0, 3);
                if (d < 0) {
                    return null;
                }
                s.put("display", String.valueOf(d));
                break;
            }
            case "SetLangSetting":
                if (!LANGUAGE_CODES.contains(v)) {
                    return null;
                }
                s.put("language", v);
                break;
            case "SetDHCPStatus":
                return putFlag("dhcp", v);
            case "SetIPAddress":
                return putAddress("ipAddress", v);
            case "SetSubnetMask":
                return putAddress("subnet", v);
            case "SetGateway":
                return putAddress("gateway", v);
            case "SetPrimaryDNS":
                return putAddress("pdns", v);
            case "SetSecondaryDNS":
                return putAddress("sdns", v);
            case "SetProxyStatus":
                return putFlag("proxy", v);
            case "SetProxyAddress":
                return putAddress("proxyAddress", v);
            case "SetProxyName":
                s.put("proxyName", v);
                break;
            case "SetProxyPort":
                if (number(v, 0, 65535) < 0) {
                    return null;
                }
                s.put("proxyPort", String.valueOf(Integer.parseInt(v)));
                break;
            case "SetVtunerTitle":
                s.put("vtunerTitle", value);
                if (s.get("input").equals("IRADIO")) {
                    s.put("line2", value);
                }
                break;
            case "SetVtunerURL":
                // The unit tunes in to the station it is sent.
                s.put("vtunerUrl", value);
                selectInput("IRADIO");
                break;
            case "SetVtunerMimeType":
                s.put("vtunerMime", value);
                break;
            default:
                return null;
        }
        return el("value", "OK");
    }

    private void selectInput(String input) {
        Map<String, String> s = mState;
        s.put("input", input);
        s.put("playStatus", "Play");
        s.put("line1", s.get("name." + input));
        for (int i = 2; i <= 5; i++) {
            s.put("line" + i, "");
        }
        mTrack = 1;
        if (input.equals("IRADIO")) {
            s.put("line2", s.get("vtunerTitle"));
        } else if (input.startsWith("IRADIO")) {
            String station = s.get("preset" + input.charAt(6));
            s.put("line2", station.isEmpty() ? s.get("name." + input) : station);
        } else if (MEDIA_SOURCES.contains(input)) {
            s.put("line2", "Track " + mTrack);
        }
        s.put("art", MEDIA_SOURCES.contains(input) ? "1" : "0");
    }

    private boolean netControl(String v) {
        Map<String, String> s = mState;
        switch (v) {
            case "PLAYPAUSE":
                s.put("playStatus", s.get("playStatus").equals("Play") ? "Pause" : "Play");
                return true;
            case "STOP":
                s.put("playStatus", "Stop");
                return true;
            case "SKIPFF":
            case "SKIPREW":
                if (MEDIA_SOURCES.contains(s.get("input"))) {
                    mTrack = Math.max(1, mTrack + (v.equals("SKIPFF") ? 1 : -1));
                    s.put("line2", "Track " + mTrack);
                }
                return true;
            case "REPEAT":
                String r = s.get("repeat");
                s.put("repeat", r.equals("Off") ? "One" : r.equals("One") ? "All" : "Off");
                return true;
            case "RANDOM":
                s.put("shuffle", s.get("shuffle").equals("Off") ? "On" : "Off");
                return true;
            case "MUTE":
                s.put("mute", s.get("mute").equals("Off") ? "On" : "Off");
                return true;
            default:
                if (v.matches("ADDPRESET[1-6]") && s.get("input").startsWith("IRADIO")) {
                    // The station playing becomes the preset, under its title.
                    String title = s.get("line2");
                    s.put("preset" + v.charAt(9), title);
                    s.put("name.IRADIO" + v.charAt(9), title);
                    return true;
                }
                return false;
        }
    }

    private String putFlag(String key, String v) {
        String f = v.equals("1") || v.equals("ON") ? "1" : v.equals("0") || v.equals("OFF") ? "0" : null;
        if (f == null) {
            return null;
        }
        mState.put(key, f);
        return el("value", "OK");
    }

    /** Takes the 12-digit form of ApiCommand.setAddressParam ("192168000010") or a dotted one. */
    private String putAddress(String key, String v) {
        String[] parts;
        if (v.matches("\\d{12}")) {
            parts = new String[] { v.substring(0, 3), v.substring(3, 6), v.substring(6, 9), v.substring(9) };
        } else {
            parts = v.split("\\.", -1);
        }
        if (parts.length != 4) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            int n = number(p, 0, 255);
            if (n < 0) {
                return null;
            }
            sb.append(sb.length() > 0 ? "." : "").append(n);
        }
        mState.put(key, sb.toString());
        return el("value", "OK");
    }

    private int volume(String v) {
        return number(v, 0, Integer.parseInt(mState.get("maxVolume")));
    }

    /** The number, or -1 when it is not a whole number in min..max. */
    private static int number(String v, int min, int max) {
        try {
            int n = Integer.parseInt(v);
            return n >= min && n <= max ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A sleep timer that ran out turns the unit off (stop). */
    private void tick() {
        if (mSleepEnd != 0 && System.currentTimeMillis() >= mSleepEnd) {
            mSleepEnd = 0;
            mState.put("playStatus", "Stop");
        }
    }

    private String clockTime() {
        int minutes;
        if (mState.get("clockMode").equals("1")) {
            minutes = (int) ((mClockMinutes + (System.currentTimeMillis() - mClockSetAt) / 60000) % 1440);
        } else {
            int hours = 50 - Integer.parseInt(mState.get("timeZone")) + Integer.parseInt(mState.get("summer"));
            LocalTime t = LocalTime.now(ZoneOffset.UTC).plusHours(hours);
            minutes = t.getHour() * 60 + t.getMinute();
        }
        return String.format("%02d%02d", minutes / 60, minutes % 60);
    }

    // ---------------------------------------------------------------- device information

    private synchronized String deviceInformation() {
        Map<String, String> s = mState;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Device_Info>");
        sb.append(el("DeviceInfoVers", "1")).append(el("DeliveryCode", s.get("deliveryCode")))
                .append(el("ModelName", s.get("modelName"))).append(el("MacAddress", mMacAddress))
                .append("<DeviceCapabilities><Setup><Language><List>");
        for (String lang : s.get("languages").split(",")) {
            sb.append(el("Name", lang));
        }
        sb.append("</List></Language><DeviceColor><Control>1</Control><Color>0</Color></DeviceColor>")
                .append("<BatteryMode><Control>1</Control></BatteryMode></Setup></DeviceCapabilities>")
                .append("<DeviceZoneCapabilities><Volume>").append(el("MaxVolume", s.get("maxVolume")))
                .append("</Volume><InputSource><List>");
        String[][] sources = { { "26", "Internet Radio" }, { "28", "Dock" }, { "27", "USB" }, { "10", "AUX" },
                { "25", "Media Library" } };
        for (String[] src : sources) {
            sb.append("<Source>").append(el("IconId", src[0])).append(el("DefaultName", src[1])).append("</Source>");
        }
        return sb.append("</List></InputSource></DeviceZoneCapabilities></Device_Info>").toString();
    }

    // ---------------------------------------------------------------- XML text

    private static String el(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String t) {
        return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
