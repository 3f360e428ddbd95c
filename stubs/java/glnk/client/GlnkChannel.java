/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * A connection to one channel of a stand-in device (StandInDevices): start() connects and logs in, then
 * requests are answered from the device's state. All callbacks reach the listener on the main looper.
 */
package glnk.client;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GlnkChannel {
    private final DataSourceListener2 listener;
    private String gid;
    private String user;
    private String pwd;
    int channel;
    int streamType;
    private int dataType;
    private int authMode = 1;
    private int timeout;
    private boolean modeChangeable;
    private boolean reconnectable;

    private volatile int generation;
    volatile StandInDevices.Device device;
    volatile boolean authorized;
    private StandInDevices.Playback playback;
    private final HashMap<String, Object> deviceInfo = new HashMap<String, Object>();

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(String gid, String user, String pwd, int channel, int streamType, int dataType) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        this.channel = channel;
        this.streamType = streamType;
        this.dataType = dataType;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int streamType, int dataType) {
        setMetaData(new String(gid), new String(user), new String(pwd), channel, streamType, dataType);
    }

    /** Connects to a LAN device by its address instead of its id. */
    public void setMetaData2(String ip, int port, String user, String pwd, int channel, int streamType, int dataType) {
        setMetaData(ip + ":" + port, user, pwd, channel, streamType, dataType);
    }

    public void setModeChangeable(boolean changeable) {
        modeChangeable = changeable;
    }

    public void setReconnectable(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    /** 0 = the device is reached without logging in (as the hotspot set-up does). */
    public void setAuthMode(int mode) {
        authMode = mode;
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    /**
     * Returns 0 at once; then onConnecting, onConnected and onAuthorized follow on the main looper, or
     * onDisconnected(-1) when the device id is unknown.
     */
    public int start() {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            close();
            device = null;
            authorized = false;
            playback = null;
        }
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!current(gen)) {
                    return;
                }
                listener.onConnecting();
                StandInDevices.post(new Runnable() {
                    @Override
                    public void run() {
                        connect(gen);
                    }
                });
            }
        });
        return 0;
    }

    private synchronized boolean current(int gen) {
        return gen == generation;
    }

    private void connect(final int gen) {
        if (!current(gen)) {
            return;
        }
        final StandInDevices.Device d = StandInDevices.find(gid);
        if (d == null) {
            listener.onDisconnected(-1);
            return;
        }
        device = d;
        if (authMode == 0) {
            // no login step: requests may be sent as soon as onConnected arrives
            loggedIn(d);
        }
        if (d.lan) {
            listener.onConnected(1, d.ip, d.port);
        } else {
            listener.onConnected(2, "", 0);
        }
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!current(gen)) {
                    return;
                }
                boolean ok = authMode == 0 || d.login(user, pwd);
                if (ok) {
                    loggedIn(d);
                }
                listener.onAuthorized(ok ? 1 : 2);
                if (ok && current(gen)) {
                    listener.onPermision(1);
                }
            }
        });
    }

    private void loggedIn(StandInDevices.Device d) {
        synchronized (deviceInfo) {
            deviceInfo.put("name", d.name);
            deviceInfo.put("channelNum", d.channelNum);
        }
        authorized = true;
        synchronized (d) {
            d.open.add(this);
        }
    }

    /** The device no longer counts this connection as open. */
    private void close() {
        StandInDevices.Device d = device;
        if (d != null) {
            synchronized (d) {
                d.open.remove(this);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            generation++;
            authorized = false;
            playback = null;
            close();
        }
    }

    public void release() {
        stop();
    }

    public void keepliveReq() {
    }

    /** Name ("name") and channel count ("channelNum", an Integer) once logged in; never null. */
    public HashMap<String, Object> getDeviceInfo() {
        synchronized (deviceInfo) {
            return new HashMap<String, Object>(deviceInfo);
        }
    }

    /** Returns 0 when sent; the reply arrives as onIOCtrl(type + 1, body) for the requests the device knows. */
    public int sendData(final int type, byte[] data) {
        final StandInDevices.Device d = device;
        if (!authorized || d == null) {
            return -1;
        }
        final byte[] body = data == null ? new byte[0] : data.clone();
        final int gen = generation;
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                byte[] reply;
                try {
                    reply = d.answer(type, body);
                } catch (RuntimeException e) {
                    reply = null;
                }
                if (reply != null && current(gen)) {
                    listener.onIOCtrl(type + 1, reply);
                }
            }
        });
        return 0;
    }

    /** Raw vendor data: accepted, but the stand-in devices have nothing to answer. */
    public int sendManuData(byte[] data) {
        return authorized ? 0 : -1;
    }

    /** The device records the command while logged in. */
    public void sendPTZCmd(int cmd, int speed) {
        StandInDevices.Device d = device;
        if (authorized && d != null) {
            synchronized (d) {
                d.ptzCommands.add(new int[]{channel, cmd, speed});
            }
        }
    }

    /** Hour-precise search (version 0): from y-m-d h:00:00 to y2-m2-d2 h2:59:59. */
    public int searchRemoteFile(int chMask, int typeMask, int y, int m, int d, int h,
                                int y2, int m2, int d2, int h2) {
        return search(chMask, typeMask, time(y, m, d, h, 0, 0), time(y2, m2, d2, h2, 59, 59), 0);
    }

    public int searchRemoteFile(int chMask, int typeMask, int y, int m, int d, int h, int mi, int s,
                                int y2, int m2, int d2, int h2, int mi2, int s2) {
        return search(chMask, typeMask, time(y, m, d, h, mi, s), time(y2, m2, d2, h2, mi2, s2), 0);
    }

    public int searchRemoteFile2(int chMask, int typeMask, int y, int m, int d, int h, int mi, int s,
                                 int y2, int m2, int d2, int h2, int mi2, int s2) {
        return search(chMask, typeMask, time(y, m, d, h, mi, s), time(y2, m2, d2, h2, mi2, s2), 1);
    }

    static long time(int y, int m, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, mi, s);
        return c.getTimeInMillis();
    }

    private int search(final int chMask, final int typeMask, final long from, final long to, final int version) {
        final StandInDevices.Device d = device;
        if (!authorized || d == null) {
            return -1;
        }
        final int gen = generation;
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!current(gen)) {
                    return;
                }
                List<StandInDevices.Recording> found = d.search(chMask, typeMask, from, to);
                Calendar s = Calendar.getInstance();
                Calendar e = Calendar.getInstance();
                for (StandInDevices.Recording r : found) {
                    s.setTimeInMillis(r.start);
                    e.setTimeInMillis(r.end);
                    if (version == 0) {
                        listener.onRemoteFileSearchItem(r.name, r.type,
                                s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DAY_OF_MONTH),
                                s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), s.get(Calendar.SECOND), 0,
                                e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DAY_OF_MONTH),
                                e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), e.get(Calendar.SECOND), 0);
                    } else {
                        listener.onRemoteFileSearchItem2(r.type,
                                s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DAY_OF_MONTH),
                                s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), s.get(Calendar.SECOND), 0,
                                e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DAY_OF_MONTH),
                                e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), e.get(Calendar.SECOND), 0);
                    }
                }
                if (version == 0) {
                    listener.onRemoteFileSearchResp(1, found.size());
                } else {
                    listener.onRemoteFileSearchResp2(1, found.size());
                }
            }
        });
        return 0;
    }

    /** The recording this channel plays (GlnkDataSource's remote file requests). */
    synchronized StandInDevices.Playback playback() {
        if (playback == null && authorized && device != null) {
            playback = new StandInDevices.Playback(device, channel);
        }
        return playback;
    }

    /** Version 0 control: SeekTo arg = percent of the file; Plus/Minus arg = speed factor. */
    public int remoteFileCtrlRequest(final int ctrl, int arg, int date, int time) {
        StandInDevices.Playback p = playback();
        if (p == null || !control(p, ctrl, arg, date, time, 0)) {
            return -1;
        }
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoteFileCtrlResp(ctrl, 1);
            }
        });
        return 0;
    }

    /** Version 1 control: SeekTo to date = y<<16|m<<8|d, time = h<<16|mi<<8|s; Plus/Minus as version 0. */
    public int remoteFileCtrlRequest2(final int ctrl, int arg, int date, int time) {
        StandInDevices.Playback p = playback();
        if (p == null || !control(p, ctrl, arg, date, time, 1)) {
            return -1;
        }
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoteFileCtrlResp2(ctrl, 1);
            }
        });
        return 0;
    }

    private boolean control(StandInDevices.Playback p, int ctrl, int arg, int date, int time, int version) {
        switch (ctrl) {
            case RecPlayCtrl.Play_Ctrl_SeekTo:
                if (version == 0) {
                    return p.seekPercent(arg);
                }
                return p.seekTo(time(date >>> 16, (date >> 8) & 0xFF, date & 0xFF,
                        time >>> 16, (time >> 8) & 0xFF, time & 0xFF));
            case RecPlayCtrl.Play_Ctrl_Plus:
                p.setSpeed(Math.max(1, arg));
                return true;
            case RecPlayCtrl.Play_Ctrl_Minus:
                p.setSpeed(1.0 / Math.max(1, arg));
                return true;
            default:
                return false;
        }
    }
}
