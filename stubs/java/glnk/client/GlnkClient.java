/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * The one client: init/setAppKey/start may be repeated (every screen calls them), release then init works.
 * Each device id handed to addGID has its status reported to the OnDeviceStatusChangedListener on the main
 * looper: 1 (online) for the stand-in devices (StandInDevices), -1 for an unknown id.
 */
package glnk.client;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import glnk.io.OnDeviceStatusChangedListener;

public class GlnkClient {
    private static final GlnkClient INSTANCE = new GlnkClient();

    private Context context;
    private String appKey;
    private boolean statusAutoUpdate;
    private boolean started;
    private final Set<String> gids = new LinkedHashSet<String>();
    private volatile OnDeviceStatusChangedListener statusListener;

    private GlnkClient() {
    }

    public static GlnkClient getInstance() {
        return INSTANCE;
    }

    public static boolean supported() {
        return true;
    }

    public synchronized void init(Context app, String vendor, String appId, String secret, int type, int group) {
        context = app == null ? null : app.getApplicationContext();
    }

    public synchronized void setStatusAutoUpdate(boolean update) {
        statusAutoUpdate = update;
    }

    public synchronized void setAppKey(String key) {
        appKey = key;
    }

    /** Starts (once) and reports the status of every id added so far. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (String gid : gids) {
            report(gid);
        }
    }

    public synchronized void release() {
        started = false;
        gids.clear();
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
        statusListener = listener;
    }

    public synchronized void addGID(String gid) {
        if (gid == null) {
            return;
        }
        gids.add(gid);
        if (started) {
            report(gid);
        }
    }

    private void report(final String gid) {
        StandInDevices.post(new Runnable() {
            @Override
            public void run() {
                OnDeviceStatusChangedListener l = statusListener;
                if (l != null) {
                    l.onChanged(gid, StandInDevices.find(gid) != null ? 1 : -1);
                }
            }
        });
    }
}
