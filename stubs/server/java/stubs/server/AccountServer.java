/*
 * Stand-in for the app's account server, which cannot be had here: a small working replacement written from the
 * app's own callers (ProtocolInteractive, ProtocolUtil). It answers on 127.0.0.1 the POST endpoints the app calls,
 * each body Base64(RC4(JSON, key)) both ways, with accounts, devices, favourites and push switches kept in memory.
 * Start: see README (java stubs.server.AccountServer [port]); the tests start it in-process.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountServer {
    public static final String KEY = "RC4_KEY_PLACEHOLDER";

    /** One account: its password, security question and answer, devices, favourites and groups. */
    public static class Account {
        public String up, securityQu = "", securityAn = "", token;
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final JsonArray clist = new JsonArray();
        final JsonObject packList = new JsonObject();
        final JsonObject push = new JsonObject();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    private HttpServer server;
    private int nextId = 1;

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets every account (the tests start from none). */
    public synchronized void reset() {
        accounts.clear();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply;
        try {
            JsonObject req = JsonParser.parseString(decode(read(ex.getRequestBody()))).getAsJsonObject();
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), req);
            }
        } catch (RuntimeException e) {
            reply = re(3);
        }
        byte[] body = encode(reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Answers one decoded request; the tests also call it to set up accounts and devices. */
    public synchronized JsonObject answer(String endpoint, JsonObject q) {
        String ua = str(q, "ua");
        Account a = accounts.get(ua);
        switch (endpoint) {
            case "reg.php": {
                if (ua.trim().isEmpty() || str(q, "up").isEmpty()) return re(3);
                if (a != null) return re(4);
                a = new Account();
                a.up = str(q, "up");
                a.securityQu = str(q, "securityQu");
                a.securityAn = str(q, "securityAn");
                accounts.put(ua, a);
                return re(1);
            }
            case "sign.php": {
                if (a == null) return withLists(re(3), null);
                if (!a.up.equals(str(q, "up"))) return withLists(re(2), null);
                String token = str(q, "token");
                if ("1".equals(str(q, "flag")) && a.token != null && !a.token.equals(token)) return withLists(re(4), null);
                a.token = token;
                return withLists(re(1), a);
            }
            case "quit.php":
                if (a == null) return re(2);
                a.token = null;
                return re(1);
            case "uinfoedit.php":
                if (a == null) return re(4);
                if (!a.up.equals(str(q, "userpwd0"))) return re(5);
                a.up = str(q, "userpwd");
                return re(1);
            case "getSecurityQu.php": {
                if (a == null || a.securityQu.isEmpty()) return re(a == null ? 4 : 5);
                JsonObject r = re(1), info = new JsonObject();
                info.addProperty("securityQu", a.securityQu);
                r.add("info", info);
                return r;
            }
            case "getpwd_security.php": {
                boolean ok = a != null && a.securityAn.equals(str(q, "securityAn"));
                JsonObject r = re(a == null ? 4 : ok ? 1 : 2);
                r.addProperty("up", ok ? a.up : "");
                return r;
            }
            case "editSecurity.php":
                if (a == null) return re(4);
                if (!a.up.equals(str(q, "up"))) return re(5);
                a.securityQu = str(q, "securityQu");
                a.securityAn = str(q, "securityAn");
                return re(1);
            case "devadd.php": {
                if (a == null) return re(5);
                String dev = str(q, "dev");
                if (dev.isEmpty()) return re(4);
                if (a.devices.containsKey(dev)) return re(6);
                for (Account other : accounts.values()) if (other.devices.containsKey(dev)) return re(7);
                JsonObject d = device(q, dev);
                d.addProperty("did", String.valueOf(nextId++));
                d.addProperty("comid", String.valueOf(nextId++));
                d.addProperty("channelList", "[]");
                a.devices.put(dev, d);
                JsonObject r = re(1);
                r.addProperty("devid", str(d, "did"));
                r.addProperty("comid", str(d, "comid"));
                return r;
            }
            case "devedit.php": {
                if (a == null) return re(5);
                JsonObject old = a.devices.get(str(q, "dev"));
                if (old == null) return re(4);
                JsonObject d = device(q, str(q, "dev"));
                d.addProperty("did", str(old, "did"));
                d.addProperty("comid", str(old, "comid"));
                d.addProperty("channelList", str(old, "channelList"));
                a.devices.put(str(q, "dev"), d);
                return re(1);
            }
            case "devdel.php":
                if (a == null || a.devices.remove(str(q, "devno")) == null) return re(2);
                return re(1);
            case "setChannel.php": {
                JsonObject d = a == null ? null : a.devices.get(str(q, "devno"));
                if (d == null) return re(2);
                JsonArray now = JsonParser.parseString(str(d, "channelList").isEmpty() ? "[]" : str(d, "channelList")).getAsJsonArray();
                for (JsonElement c : JsonParser.parseString(str(q, "channelList")).getAsJsonArray()) {
                    now.remove(c);
                    if ("1".equals(str(q, "flag"))) now.add(c);
                }
                d.addProperty("channelList", now.toString());
                JsonObject r = re(1);
                r.add("channelList", now);
                return r;
            }
            case "setPackage.php": {
                if (a == null) return re(2);
                String id = str(q, "package"), flag = str(q, "flag"), devno = str(q, "devno"), channel = str(q, "channel");
                if (id.isEmpty()) return re(3);
                JsonObject p = a.packList.has(id) ? a.packList.getAsJsonObject(id) : null;
                if ("1".equals(flag)) {
                    if (p == null) a.packList.add(id, p = new JsonObject());
                    p.addProperty("packageName", str(q, "packageName"));
                    JsonArray chs = p.has(devno) ? p.getAsJsonArray(devno) : new JsonArray();
                    chs.remove(new com.google.gson.JsonPrimitive(channel));
                    chs.add(channel);
                    p.add(devno, chs);
                } else if (p == null) {
                    return re(2);
                } else if ("0".equals(flag)) {
                    if (p.has(devno)) {
                        p.getAsJsonArray(devno).remove(new com.google.gson.JsonPrimitive(channel));
                        if (p.getAsJsonArray(devno).size() == 0) p.remove(devno);
                    }
                } else if ("3".equals(flag)) {
                    a.packList.remove(id);
                } else if ("4".equals(flag)) {
                    p.addProperty("packageName", str(q, "packageName"));
                }
                return re(1);
            }
            case "getPackageList.php": {
                if (a == null || a.packList.size() == 0) return re(2);
                JsonObject r = re(1);
                r.add("packList", a.packList.deepCopy());
                return r;
            }
            case "collection.php": {
                if (a == null) return re(2);
                for (JsonElement c : JsonParser.parseString(str(q, "clist")).getAsJsonArray()) a.clist.add(c);
                return re(1);
            }
            case "setpush.php": {
                if (a == null) return re(2);
                for (JsonElement e : q.getAsJsonArray("dlist")) {
                    JsonObject d = e.getAsJsonObject();
                    a.push.addProperty(str(d, "devno"), str(d, "flag"));
                    if (a.devices.containsKey(str(d, "devno"))) a.devices.get(str(d, "devno")).addProperty("pushflag", str(d, "flag"));
                }
                return re(1);
            }
            default:
                return re(-1);
        }
    }

    /** The device record as the app's DeviceBean reads it, from an add or edit request. */
    private static JsonObject device(JsonObject q, String dev) {
        JsonObject d = new JsonObject();
        d.addProperty("devno", dev);
        d.addProperty("devname", str(q, "dname"));
        d.addProperty("devuser", str(q, "duser"));
        d.addProperty("devpwd", str(q, "dpwd"));
        d.addProperty("chanums", str(q, "dchanums"));
        d.addProperty("chaname", str(q, "chaname"));
        d.addProperty("gidtype", str(q, "gidtype"));
        d.addProperty("pushflag", str(q, "pushflag"));
        d.addProperty("remark", str(q, "remark"));
        d.addProperty("status", 0);
        return d;
    }

    private static JsonObject withLists(JsonObject r, Account a) {
        JsonArray dlist = new JsonArray();
        if (a != null) for (JsonObject d : a.devices.values()) dlist.add(d.deepCopy());
        r.add("dlist", dlist);
        r.add("clist", a == null ? new JsonArray() : a.clist.deepCopy());
        return r;
    }

    private static JsonObject re(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("re", code);
        return r;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public static String decode(String body) {
        byte[] data = Base64.getMimeDecoder().decode(body.trim());
        return new String(rc4(data, KEY), StandardCharsets.UTF_8);
    }

    public static String encode(String json) {
        return Base64.getEncoder().encodeToString(rc4(json.getBytes(StandardCharsets.UTF_8), KEY));
    }

    /** Plain RC4, as the app applies it with the same key. */
    static byte[] rc4(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new AccountServer().start(port);
        System.out.println("account server on http://127.0.0.1:" + port);
    }
}
