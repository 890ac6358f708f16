/*
 * All state is static and guarded by LOCK. start and stop replace the one HttpServer and clear the
 * published table. Each request looks up its content and allowed addresses under the lock, then
 * streams the file outside it, so a slow client never blocks publishing.
 */
package dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's native local content server (libcserver): the natives of
 * LocalContentsServer, reached through stubs/native/cserver.c.
 * <p>
 * start binds an HTTP server to the address and port given (a running one is stopped first),
 * and answers false when the port cannot be had. addContent publishes a file under a path
 * (the encoded path of its URL) with its MIME type; setRendererAccessControl opens a published
 * path to one address (and records which renderer UDN that address belongs to). GET and HEAD of a
 * published path answer the file to the addresses it is open to, 403 to any other, and 404 for a
 * path never published. stop closes the server and forgets what was published.
 */
public final class ContentServer {

    /** A published file. */
    private static final class Content {
        File file;
        String mimeType;
        Set<String> allowed = new HashSet<String>();
    }

    private static final Object LOCK = new Object();
    private static HttpServer sServer;
    private static final Map<String, Content> sContents = new HashMap<String, Content>();
    /** Renderer addresses by UDN, as the app named them. */
    private static final Map<String, String> sRenderers = new HashMap<String, String>();

    private ContentServer() {
    }

    public static Object start(Object self, Object[] a) {
        synchronized (LOCK) {
            stop(self, a);
            try {
                HttpServer s = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName((String) a[0]), (Short) a[1]), 0);
                s.createContext("/", ContentServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "local-content-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                sServer = s;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static Object stop(Object self, Object[] a) {
        synchronized (LOCK) {
            if (sServer != null) {
                sServer.stop(0);
                sServer = null;
            }
            sContents.clear();
            return true;
        }
    }

    public static Object addContent(Object self, Object[] a) {
        synchronized (LOCK) {
            Content c = sContents.get((String) a[0]);
            if (c == null) {
                c = new Content();
                sContents.put((String) a[0], c);
            }
            c.file = new File((String) a[1]);
            c.mimeType = (String) a[2];
            return c.file.isFile();
        }
    }

    public static Object setRendererAccessControl(Object self, Object[] a) {
        synchronized (LOCK) {
            Content c = sContents.get((String) a[2]);
            if (c != null) {
                c.allowed.add((String) a[0]);
            }
            sRenderers.put((String) a[1], (String) a[0]);
            return null;
        }
    }

    /** The address the app opened content to for renderer udn, or null. */
    static String addressOf(String udn) {
        synchronized (LOCK) {
            return sRenderers.get(udn);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Content c;
        boolean allowed;
        synchronized (LOCK) {
            c = sContents.get(ex.getRequestURI().getRawPath());
            allowed = c != null && c.allowed.contains(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (c == null || !c.file.isFile() || !allowed) {
            ex.sendResponseHeaders(c == null || !c.file.isFile() ? 404 : 403, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", c.mimeType);
        ex.sendResponseHeaders(200, head ? -1 : c.file.length());
        if (!head) {
            try (OutputStream out = ex.getResponseBody(); InputStream in = Files.newInputStream(c.file.toPath())) {
                in.transferTo(out);
            }
        }
        ex.close();
    }
}
