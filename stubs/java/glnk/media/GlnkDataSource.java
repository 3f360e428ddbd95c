/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * The source a GlnkPlayer plays: a GlnkChannel to one channel of a stand-in device (live video, or stream
 * type 2 for recordings), with remote file requests, local recording of the frames shown, talk and listen.
 * Callbacks reach the GlnkDataSourceListener on the main looper.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.StandInDevices;

public class GlnkDataSource {
    private static final String TAG = "GlnkDataSource";

    private final GlnkChannel channel;
    private volatile GlnkDataSourceListener listener;
    private volatile GlnkPlayer player;
    private volatile boolean talking;
    private volatile boolean tracking;
    private double talkVolume = 1;
    private double trackVolume = 1;
    private int longConnFlag;
    private final Object recordLock = new Object();
    private OutputStream record;

    public GlnkDataSource(GlnkClient client) {
        channel = new GlnkChannel(new Forwarder());
    }

    public void setMetaData(String gid, String user, String pwd, int channel, int streamType, int dataType) {
        this.channel.setMetaData(gid, user, pwd, channel, streamType, dataType);
    }

    public void setMetaData2(String ip, int port, String user, String pwd, int channel, int streamType, int dataType) {
        this.channel.setMetaData2(ip, port, user, pwd, channel, streamType, dataType);
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public void setTalkVolue(double volume) {
        talkVolume = volume;
    }

    public void setTrackVole(double volume) {
        trackVolume = volume;
    }

    public void setLongConnFlag(int flag) {
        longConnFlag = flag;
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    public HashMap<String, Object> getDeviceInfo() {
        return channel.getDeviceInfo();
    }

    /** Version 0: opens a recording by the name the search reported; answered by onRemoteFileResp. */
    public void remoteFileRequest(final String fileName) {
        final StandInDevices.Playback p = StandInDevices.playbackOf(channel);
        if (p == null) {
            return;
        }
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                opened(p, p.openByName(fileName));
            }
        });
    }

    /** Version 1: opens the channel's recording at this time (or the next one); answered by onRemoteFileResp. */
    public void remoteFileRequest2(int y, int m, int d, int h, int mi, int s) {
        final StandInDevices.Playback p = StandInDevices.playbackOf(channel);
        if (p == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, mi, s);
        final long at = c.getTimeInMillis();
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                opened(p, p.openAt(at));
            }
        });
    }

    private void opened(StandInDevices.Playback p, boolean ok) {
        GlnkDataSourceListener l = listener;
        if (l != null) {
            l.onRemoteFileResp(ok ? 1 : 0, p.durationSeconds(), 0);
        }
        GlnkPlayer pl = player;
        if (ok && pl != null) {
            pl.kick();
        }
    }

    /** Writes each frame shown from now on (as JPEG, one after another) to path until stopRecordVideo. */
    public int startRecordVideo(int type, String path) {
        synchronized (recordLock) {
            closeRecord();
            try {
                record = new BufferedOutputStream(new FileOutputStream(path));
                return 0;
            } catch (IOException e) {
                Log.e(TAG, "cannot record to " + path, e);
                return -1;
            }
        }
    }

    public void stopRecordVideo() {
        synchronized (recordLock) {
            closeRecord();
        }
    }

    public boolean isRecordingVideo() {
        synchronized (recordLock) {
            return record != null;
        }
    }

    private void closeRecord() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                Log.e(TAG, "closing the recording", e);
            }
            record = null;
        }
    }

    void recordFrame(Bitmap frame) {
        synchronized (recordLock) {
            if (record != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, record);
            }
        }
    }

    /** 0 when the device takes it; onTalkingResp(1) follows. */
    public int startTalking() {
        if (!StandInDevices.isAuthorized(channel)) {
            return -1;
        }
        talking = true;
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                GlnkDataSourceListener l = listener;
                if (l != null && talking) {
                    l.onTalkingResp(1);
                }
            }
        });
        return 0;
    }

    public void stopTalking() {
        talking = false;
    }

    public boolean isTalking() {
        return talking;
    }

    public int startTracking() {
        if (!StandInDevices.isAuthorized(channel)) {
            return -1;
        }
        tracking = true;
        return 0;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }

    void attach(GlnkPlayer player) {
        this.player = player;
    }

    int channelIndex() {
        return StandInDevices.channelOf(channel);
    }

    StandInDevices.Playback playback() {
        return StandInDevices.streamTypeOf(channel) == 2 ? StandInDevices.playbackOf(channel) : null;
    }

    /** Whether frames come now: live once logged in; a recording while it is open, running and not at its end. */
    boolean hasVideo() {
        if (!StandInDevices.isAuthorized(channel)) {
            return false;
        }
        if (StandInDevices.streamTypeOf(channel) != 2) {
            return true;
        }
        StandInDevices.Playback p = StandInDevices.playbackOf(channel);
        return p != null && p.isRunning();
    }

    /** Tells the listener once the open recording has played to its end. */
    void checkEnd() {
        StandInDevices.Playback p = playback();
        int version = p == null ? -1 : p.takeEnd();
        GlnkDataSourceListener l = listener;
        if (version < 0 || l == null) {
            return;
        }
        if (version == 0) {
            l.onRemoteFileEOF();
        } else {
            l.onEndOfFileCtrl(0);
        }
    }

    private final class Forwarder extends DataSourceListener2 {
        @Override
        public void onConnecting() {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onConnecting();
            }
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onConnected(mode, ip, port);
            }
        }

        @Override
        public void onAuthorized(int result) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onAuthorized(result);
            }
            GlnkPlayer pl = player;
            if (result == 1 && pl != null) {
                pl.kick();
            }
        }

        @Override
        public void onPermision(int permission) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onPermision(permission);
            }
        }

        @Override
        public void onDisconnected(int errcode) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onDisconnected(errcode);
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onIOCtrl(type, data);
            }
        }

        @Override
        protected void onRemoteFileCtrlResp2(int ctrl, int result) {
            GlnkDataSourceListener l = listener;
            if (l != null) {
                l.onRemoteFileCtrlResp2(ctrl, result);
            }
        }
    }
}
