/*
 * Serves byte arrays held in memory over HTTP on a loopback port the system chooses, as a JUnit
 * rule that stops the server after each test. For each request, the handler looks up the request
 * path in the shared files map and the forbidden set. Tests fill both with add, addJar or
 * forbidden.add, and may do so while the server runs. The static helpers build composite XML text
 * and an ExampleHost from configuration lines, so that tests can point repositories at url()
 * addresses.
 */
package org.talleto.p2;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.utils.DateUtils;
import org.junit.rules.ExternalResource;
import org.talleto.host.ExampleHost;

/**
 * A P2 site served on loopback (port 0) from files held in memory, for the length of a test;
 * forbidden paths answer 403.
 */
public class P2TestSite extends ExternalResource {
    /**
     * Sent as Last-Modified on every 200 answer, so tests can compare it with timestamps the code
     * under test derives from remote files.
     */
    public static final long LAST_MODIFIED = 1700000000000L;

    private final HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence a concurrent map.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /**
     * Checked before the files map, so a forbidden path answers 403 even when content is stored
     * for it.
     */
    public final Set<String> forbidden = ConcurrentHashMap.newKeySet();

    public P2TestSite() {
        try {
            // Port 0 lets the system pick a free port, read back through getAddress in url and
            // localhostUrl; backlog 0 asks for the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            // Order matters: 403 wins over 404, and only a path that is both allowed and stored
            // yields 200.
            int status = forbidden.contains(path) ? 403 : body == null ? 404 : 200;
            if (status == 200) {
                exchange.getResponseHeaders().add("Last-Modified", DateUtils.formatDate(new Date(LAST_MODIFIED)));
            }
            // A length of -1 tells HttpServer that the 403 and 404 answers carry no body.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // Started in the constructor, so the site already answers when the rule field is
        // initialised, before any @Before method runs.
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String localhostUrl(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void add(String path, String content) {
        files.put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A compositeContent.jar at the path, holding the XML as compositeContent.xml.
     */
    public void addJar(String path, String xml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream before toByteArray writes the central directory; without it the
        // jar would be truncated.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("compositeContent.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        files.put(path, bytes.toByteArray());
    }

    /**
     * Locations are inserted without escaping, and the size attribute equals the number of
     * arguments.
     */
    public static String composite(String... locations) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<repository name='c'>\n"
                + "  <children size='" + locations.length + "'>\n");
        for (String location : locations) {
            xml.append("    <child location='").append(location).append("'/>\n");
        }
        return xml.append("  </children>\n</repository>\n").toString();
    }

    /**
     * The example host built from the given host configuration lines, in a folder of its own.
     */
    public static ExampleHost host(File folder, String... lines) throws IOException {
        File config = new File(folder, "host.properties");
        FileUtils.writeLines(config, Arrays.asList(lines));
        return new ExampleHost(config);
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }
}
