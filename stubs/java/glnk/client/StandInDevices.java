/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Not part of the vendor's surface: the stand-in devices behind GlnkClient, GlnkChannel, GlnkDataSource,
 * GlnkPlayer and LanSearchIndep. Their state is read once per process from a JSON file (system property
 * "glnk.devices", default stubs/devices.json) and then kept in memory; every callback goes out on the
 * main looper. A firmware update runs for UPDATE_MS to the newest version stubs/firmware.json lists for the
 * device's hardware.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInDevices {
    private static final String TAG = "StandInDevices";

    private static Handler sMain;
    private static Map<String, Device> sDevices;

    private StandInDevices() {
    }

    static synchronized Handler main() {
        if (sMain == null || sMain.getLooper() != Looper.getMainLooper()) {
            sMain = new Handler(Looper.getMainLooper());
        }
        return sMain;
    }

    /** Runs r on the main looper, never inside the caller. */
    public static void post(Runnable r) {
        main().post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        main().removeCallbacks(r);
    }

    /**
     * For tests only (the app never calls it): reads the data file again, which drops every change made
     * since (passwords, channel names, time, Wi-Fi).
     */
    public static synchronized void reload() {
        sDevices = null;
    }

    private static synchronized Map<String, Device> devices() {
        if (sDevices == null) {
            sDevices = load(System.getProperty("glnk.devices", "stubs/devices.json"));
        }
        return sDevices;
    }

    private static Map<String, Device> load(String path) {
        Map<String, Device> map = new LinkedHashMap<String, Device>();
        try {
            JSONArray list = new JSONObject(readFile(new File(path))).getJSONArray("devices");
            for (int i = 0; i < list.length(); i++) {
                Device d = new Device(list.getJSONObject(i));
                map.put(d.id, d);
            }
        } catch (IOException | JSONException | ParseException e) {
            Log.e(TAG, "cannot read stand-in devices from " + path, e);
        }
        return map;
    }

    private static String readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buf, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    /** The device with this id, or the LAN device at this "host:port"; null when there is none. */
    public static synchronized Device find(String id) {
        if (id == null) {
            return null;
        }
        Device d = devices().get(id);
        if (d != null) {
            return d;
        }
        for (Device lan : devices().values()) {
            if (lan.lan && id.equals(lan.ip + ":" + lan.port)) {
                return lan;
            }
        }
        return null;
    }

    /** Time a firmware update takes, and the size it reports. */
    public static final long UPDATE_MS = 5000;
    static final int FIRMWARE_BYTES = 8 << 20;

    /** The newest version in stubs/firmware.json for the hardware (last part) of have, if newer; else null. */
    static String newerFirmware(String have) {
        String best = have;
        try {
            JSONArray list = new JSONArray(readFile(new File("stubs/firmware.json")));
            for (int i = 0; i < list.length(); i++) {
                String v = list.getJSONObject(i).getString("version");
                String[] a = v.split("\\."), b = best.split("\\.");
                int c = 0;
                for (int k = 0; k < 3 && c == 0; k++) {
                    c = Long.compare(Long.parseLong(a[k]), Long.parseLong(b[k]));
                }
                if (a[3].equals(b[3]) && c > 0) {
                    best = v;
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Log.e(TAG, "cannot read the firmware list", e);
        }
        return best.equals(have) ? null : best;
    }

    /** Time a device takes to join the Wi-Fi after it heard its sound-wave set-up. */
    static final long JOIN_MS = 2000;

    /**
     * The sound-wave set-up as the devices hear it (voice.encoder.VoicePlayer): the first stand-in device
     * not on the LAN keeps the Wi-Fi name and password and joins the LAN JOIN_MS later.
     */
    public static synchronized void heard(String ssid, String password) {
        for (final Device d : devices().values()) {
            if (!d.lan) {
                synchronized (d) {
                    d.wifiSsid = ssid;
                    d.wifiPassword = password;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (StandInDevices.class) {
                            d.lan = true;
                        }
                    }
                }, JOIN_MS);
                return;
            }
        }
    }

    public static synchronized List<Device> lanDevices() {
        List<Device> list = new ArrayList<Device>();
        for (Device d : devices().values()) {
            if (d.lan) {
                list.add(d);
            }
        }
        return list;
    }

    // Access for glnk.media to the channel a data source wraps.
    public static Device deviceOf(GlnkChannel c) {
        return c.device;
    }

    public static int channelOf(GlnkChannel c) {
        return c.channel;
    }

    /** 2 = remote playback; 0, 1 and others = live video. */
    public static int streamTypeOf(GlnkChannel c) {
        return c.streamType;
    }

    public static boolean isAuthorized(GlnkChannel c) {
        return c.authorized;
    }

    public static Playback playbackOf(GlnkChannel c) {
        return c.playback();
    }

    static String cString(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, Math.max(0, end - off));
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** 4-byte little-endian length, then the JSON text, as the app's APP_*_CHANNEL_NAME_REQ_SEND write it. */
    static byte[] lenJson(String json) {
        byte[] text = json.getBytes();
        return le(4 + text.length).putInt(text.length).put(text).array();
    }

    public static final class Recording {
        public final int channel;
        public final int type;
        public final long start;
        public final long end;
        public final String name;

        Recording(int channel, int type, long start, long end) {
            this.channel = channel;
            this.type = type;
            this.start = start;
            this.end = end;
            this.name = String.format(Locale.US, "ch%d_%tY%<tm%<td%<tH%<tM%<tS.h264", channel, start);
        }
    }

    public static final class Device {
        public final String id;
        final String name;
        final String user;
        final String filePassword;
        final int channelNum;
        final List<String> fileNames;
        String firmware;
        boolean lan;
        final String ip;
        final int port;
        final List<Recording> recordings = new ArrayList<Recording>();

        String password;
        List<String> channelNames;
        long timeOffsetMs;
        int timezone;
        int dst;
        boolean twelveHour;
        String wifiSsid;
        String wifiPassword;
        boolean updating;
        String updateTo;
        long updateStart;
        final Map<Integer, Integer> videoModes = new HashMap<Integer, Integer>();
        /** PTZ commands received, each {channel, cmd, speed}, oldest first. */
        final List<int[]> ptzCommands = new ArrayList<int[]>();
        /** The connections logged in to this device and not stopped since. */
        final java.util.Set<GlnkChannel> open = new java.util.HashSet<GlnkChannel>();

        Device(JSONObject o) throws JSONException, ParseException {
            id = o.getString("id");
            name = o.optString("name", id);
            user = o.getString("user");
            filePassword = o.getString("password");
            password = filePassword;
            channelNum = o.getInt("channelNum");
            fileNames = new ArrayList<String>();
            JSONArray names = o.optJSONArray("channelNames");
            for (int i = 0; names != null && i < names.length(); i++) {
                fileNames.add(names.getString(i));
            }
            channelNames = new ArrayList<String>(fileNames);
            firmware = o.getString("firmware");
            lan = o.optBoolean("lan");
            ip = o.optString("ip", "");
            port = o.optInt("port");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            JSONArray recs = o.optJSONArray("recordings");
            for (int i = 0; recs != null && i < recs.length(); i++) {
                JSONObject r = recs.getJSONObject(i);
                recordings.add(new Recording(r.getInt("channel"), r.getInt("type"),
                        f.parse(r.getString("start")).getTime(), f.parse(r.getString("end")).getTime()));
            }
            Collections.sort(recordings, new Comparator<Recording>() {
                @Override
                public int compare(Recording a, Recording b) {
                    return a.start < b.start ? -1 : (a.start == b.start ? 0 : 1);
                }
            });
        }

        public String getIp() {
            return ip;
        }

        /** For tests: the PTZ commands received so far, each {channel, cmd, speed}. */
        public synchronized List<int[]> ptzCommands() {
            return new ArrayList<int[]>(ptzCommands);
        }

        /** For tests: the channel of each connection open on this device now, in channel order. */
        public synchronized List<Integer> openStreams() {
            List<Integer> channels = new ArrayList<Integer>();
            for (GlnkChannel c : open) {
                channels.add(c.channel);
            }
            Collections.sort(channels);
            return channels;
        }

        /** For tests: the stream type (0 main, 1 sub, 2 recordings) of each connection open on this channel now. */
        public synchronized List<Integer> streamTypes(int channel) {
            List<Integer> types = new ArrayList<Integer>();
            for (GlnkChannel c : open) {
                if (c.channel == channel) {
                    types.add(c.streamType);
                }
            }
            return types;
        }

        synchronized boolean login(String u, String p) {
            return user.equals(u) && password.equals(p);
        }

        /** Recordings on a channel of chMask whose type is in typeMask and which overlap [from, to]. */
        synchronized List<Recording> search(int chMask, int typeMask, long from, long to) {
            List<Recording> found = new ArrayList<Recording>();
            for (Recording r : recordings) {
                if ((chMask & (1 << r.channel)) != 0 && (typeMask & r.type) != 0 && r.start <= to && r.end > from) {
                    found.add(r);
                }
            }
            return found;
        }

        /** The reply body of request type t (its reply type is t + 1), or null when the device has none. */
        synchronized byte[] answer(int t, byte[] body) {
            if (updating && SystemClock.uptimeMillis() - updateStart >= UPDATE_MS) { // the update has ended
                firmware = updateTo;
                updating = false;
            }
            switch (t) {
                case 0x03EF: { // time sync: istwelve(1) reserve(3) timezone dst sec usec, little-endian
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    twelveHour = b.get() == 1;
                    b.position(4);
                    timezone = b.getInt();
                    dst = b.getInt();
                    long sec = b.getInt() & 0xFFFFFFFFL;
                    int usec = b.getInt();
                    timeOffsetMs = sec * 1000 + usec - System.currentTimeMillis();
                    // short result, then the 3 reserve bytes the app reads after it
                    return le(8).putShort((short) 1).array();
                }
                case 0x01C1: { // account password: name[32] old[16] new[16]
                    boolean ok = body.length >= 64 && user.equals(cString(body, 0, 32))
                            && password.equals(cString(body, 32, 16));
                    if (ok) {
                        password = cString(body, 48, 16);
                    }
                    return le(4).putShort((short) (ok ? 1 : 0)).array();
                }
                case 0x0416: // reboot
                    return le(4).putInt(1).array();
                case 0x0418: // factory reset
                    password = filePassword;
                    channelNames = new ArrayList<String>(fileNames);
                    wifiSsid = null;
                    wifiPassword = null;
                    videoModes.clear();
                    return le(4).putInt(1).array();
                case 0x01D5: { // firmware version: 256 bytes, the JSON the app reads into FirmwareVersionBean
                    String[] p = firmware.split("\\.");
                    JSONObject v = new JSONObject();
                    try {
                        v.put("AppCom", p[0]).put("SolCom", p.length > 1 ? p[1] : "")
                                .put("ReleaseTime", p.length > 2 ? p[2] : "").put("HDVersion", p.length > 3 ? p[3] : "");
                    } catch (JSONException e) {
                        return null;
                    }
                    byte[] text = v.toString().getBytes();
                    byte[] out = new byte[256];
                    System.arraycopy(text, 0, out, 0, Math.min(text.length, 255));
                    return out;
                }
                case 0x04C4: { // firmware update start: status (1 updating), totalSize, currentLength by the time run
                    if (!updating && (updateTo = newerFirmware(firmware)) != null) {
                        updating = true;
                        updateStart = SystemClock.uptimeMillis();
                    }
                    long done = updating ? SystemClock.uptimeMillis() - updateStart : 0;
                    return le(14).putInt(updating ? 1 : 0).putInt(updating ? FIRMWARE_BYTES : 0)
                            .putInt((int) (FIRMWARE_BYTES * done / UPDATE_MS)).array();
                }
                case 0x04CA: // firmware update stop: int result; an update not yet ended is cancelled
                    updating = false;
                    return le(6).putInt(1).array();
                case 0x3A01: { // channel names: {"count":n,"detail":{"0":name,...}}
                    try {
                        JSONObject detail = new JSONObject();
                        for (int i = 0; i < channelNames.size(); i++) {
                            detail.put(String.valueOf(i), channelNames.get(i));
                        }
                        return lenJson(new JSONObject().put("count", channelNames.size()).put("detail", detail).toString());
                    } catch (JSONException e) {
                        return null;
                    }
                }
                case 0x3A03: { // set channel names: [{"channel_id":i,"channel_name":s},...]
                    String result = "success";
                    try {
                        int len = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        JSONArray list = new JSONArray(cString(body, 4, len));
                        List<String> names = new ArrayList<String>(channelNames);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject n = list.getJSONObject(i);
                            int ch = n.getInt("channel_id");
                            if (!n.has("channel_name") || ch < 0 || ch >= channelNum) {
                                continue;
                            }
                            while (names.size() <= ch) {
                                names.add("");
                            }
                            names.set(ch, n.getString("channel_name"));
                        }
                        channelNames = names;
                    } catch (JSONException | RuntimeException e) {
                        result = "failed";
                    }
                    return lenJson("{\"result\":\"" + result + "\"}");
                }
                case 0x01B3: { // Wi-Fi configuration: name[32] ssid[32] password[32]; int result
                    if (body.length < 96) {
                        return le(4).putInt(0).array();
                    }
                    wifiSsid = cString(body, 32, 32);
                    wifiPassword = cString(body, 64, 32);
                    return le(4).putInt(1).array();
                }
                case 0x01AF: { // video mode: int 0, short channel, short 0, int mode
                    ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    b.getInt();
                    short ch = b.getShort();
                    b.getShort();
                    videoModes.put((int) ch, b.getInt());
                    // deviceId, channel, reserve 1 = done, then the 16-byte video format of the frames sent
                    return le(24).putInt(0).putShort(ch).putShort((short) 1)
                            .putInt(0).putInt(0).putShort((short) FRAME_WIDTH).putShort((short) FRAME_HEIGHT)
                            .put((byte) (1000 / FRAME_INTERVAL_MS)).array();
                }
                default:
                    return null;
            }
        }
    }

    /** Size and pace of the plain frames the stand-in players show. */
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 180;
    public static final int FRAME_INTERVAL_MS = 200;

    /**
     * One remote recording being played on a channel. Version 0 opens a file by name and reports the
     * position in ms into that file; version 1 opens by time and reports ms since midnight of that day.
     */
    public static final class Playback {
        private final Device device;
        private final int channel;
        private Recording file;
        private int version;
        private long base;
        private long baseClock;
        private double speed = 1;
        private boolean paused;
        private boolean ended;

        Playback(Device device, int channel) {
            this.device = device;
            this.channel = channel;
        }

        /** Opens the recording with this name; false when the device has none. */
        public synchronized boolean openByName(String name) {
            for (Recording r : device.recordings) {
                if (r.name.equals(name)) {
                    open(r, 0, r.start);
                    return true;
                }
            }
            return false;
        }

        /** Opens the channel's recording running at time t (past its last second), else the next one after it. */
        public synchronized boolean openAt(long t) {
            Recording r = recordingAt(t);
            if (r != null && t >= r.end - 1000) {
                // the asked second is the recording's last: play on from the next recorded moment
                r = recordingAt(r.end);
            }
            if (r == null) {
                return false;
            }
            open(r, 1, Math.max(t, r.start));
            return true;
        }

        private Recording recordingAt(long t) {
            for (Recording r : device.recordings) {
                if (r.channel == channel && r.end > t) {
                    return r;
                }
            }
            return null;
        }

        private void open(Recording r, int v, long at) {
            file = r;
            version = v;
            base = at;
            baseClock = SystemClock.uptimeMillis();
            paused = false;
            ended = false;
        }

        public synchronized int durationSeconds() {
            return file == null ? 0 : (int) ((file.end - file.start) / 1000);
        }

        private long position() {
            if (file == null) {
                return 0;
            }
            long p = base;
            if (!paused && !ended) {
                p += (long) ((SystemClock.uptimeMillis() - baseClock) * speed);
            }
            return Math.min(p, file.end);
        }

        private void rebase(long at) {
            base = at;
            baseClock = SystemClock.uptimeMillis();
        }

        public synchronized int currentPosition() {
            if (file == null) {
                return 0;
            }
            long p = position();
            if (version == 0) {
                return (int) (p - file.start);
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(p);
            return ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000
                    + c.get(Calendar.MILLISECOND);
        }

        public synchronized boolean isRunning() {
            return file != null && !paused && !ended;
        }

        public synchronized int pause() {
            if (file == null) {
                return -1;
            }
            rebase(position());
            paused = true;
            return 0;
        }

        public synchronized int resume() {
            if (file == null) {
                return -1;
            }
            rebase(position());
            paused = false;
            return 0;
        }

        /** Plus n plays n times as fast, Minus n at 1/n; a negative speed(sp) is the same as Minus -sp. */
        public synchronized void setSpeed(double s) {
            rebase(position());
            speed = s;
        }

        synchronized boolean seekPercent(int percent) {
            if (file == null) {
                return false;
            }
            ended = false;
            rebase(file.start + (file.end - file.start) * Math.max(0, Math.min(100, percent)) / 100);
            return true;
        }

        /** Version 1 seek to an absolute time; it may move to another recording of the channel. */
        synchronized boolean seekTo(long t) {
            Recording r = recordingAt(t);
            if (r == null) {
                return false;
            }
            file = r;
            ended = false;
            rebase(Math.max(t, r.start));
            return true;
        }

        /** Once the open recording has played to its end: its version (0 or 1); otherwise -1. */
        public synchronized int takeEnd() {
            if (file != null && !ended && position() >= file.end) {
                rebase(file.end);
                ended = true;
                return version;
            }
            return -1;
        }
    }
}
