/*
 * Stand-in for the firmware version server, which cannot be had here: a small working replacement written from
 * the app's own caller (APIInteractive.getFirmwareVersion, UpdateFirmwarePresenter). The app POSTs its device's
 * version "AppCom.SolCom.ReleaseTime.HDVersion" as JSON, each part Base64(RC4); this answers {re, downurl, version,
 * md5}, each part encoded the same way, from the list in stubs/firmware.json: re 1 a newer version exists for that
 * hardware (HDVersion), 2 the same, 3 the device's is newer, 4 the version is malformed or unknown.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirmwareServer {
    private final JsonArray firmware;
    private HttpServer server;

    public FirmwareServer(String listFile) throws IOException {
        firmware = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(listFile)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            JsonObject reply;
            try {
                JsonObject q = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                reply = answer(part(q, "AppCom") + "." + part(q, "SolCom") + "." + part(q, "ReleaseTime") + "." + part(q, "HDVersion"));
            } catch (RuntimeException e) {
                reply = answer("");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    JsonObject answer(String deviceVersion) {
        int re = 4;
        JsonObject latest = null;
        long[] have = parse(deviceVersion);
        if (have != null) {
            for (JsonElement e : firmware) {
                long[] v = parse(e.getAsJsonObject().get("version").getAsString());
                if (v != null && v[3] == have[3] && (latest == null || compare(v, parse(latest.get("version").getAsString())) > 0)) {
                    latest = e.getAsJsonObject();
                }
            }
            if (latest != null) {
                int c = compare(parse(latest.get("version").getAsString()), have);
                re = c > 0 ? 1 : c == 0 ? 2 : 3;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("re", AccountServer.encode(String.valueOf(re)));
        r.addProperty("downurl", AccountServer.encode(latest == null ? "" : latest.get("downurl").getAsString()));
        r.addProperty("version", AccountServer.encode(latest == null ? "" : latest.get("version").getAsString()));
        r.addProperty("md5", AccountServer.encode(latest == null ? "" : latest.get("md5").getAsString()));
        return r;
    }

    private static String part(JsonObject q, String name) {
        return AccountServer.decode(q.get(name).getAsString());
    }

    /** The four numbers of "a.b.c.d", or null when it is not that. */
    private static long[] parse(String version) {
        String[] p = version.trim().split("\\.");
        if (p.length != 4) return null;
        long[] v = new long[4];
        try {
            for (int i = 0; i < 4; i++) v[i] = Long.parseLong(p[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }

    /** Orders two versions of one hardware by AppCom, SolCom, then ReleaseTime. */
    private static int compare(long[] a, long[] b) {
        for (int i = 0; i < 3; i++) if (a[i] != b[i]) return Long.compare(a[i], b[i]);
        return 0;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        new FirmwareServer(args.length > 1 ? args[1] : "stubs/firmware.json").start(port);
        System.out.println("firmware version server on http://127.0.0.1:" + port);
    }
}
