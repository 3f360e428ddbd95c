/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * A LAN search round: each stand-in device marked as on the LAN is reported through onSearched2 with its
 * address, then onSearchFinish once, all on the main looper; a round takes ROUND_MS, as a real search waits
 * for the answers.
 */
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;
import glnk.client.StandInDevices;

public class LanSearchIndep {
    static final long ROUND_MS = 1000;
    private final OnLanSearchListener listener;
    private Runnable round;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        stop();
        round = new Runnable() {
            @Override
            public void run() {
                for (StandInDevices.Device d : StandInDevices.lanDevices()) {
                    listener.onSearched2(d.id, d.getIp());
                }
                listener.onSearchFinish();
            }
        };
        StandInDevices.postDelayed(round, ROUND_MS);
    }

    public synchronized void stop() {
        if (round != null) {
            StandInDevices.cancel(round);
            round = null;
        }
    }

    public void release() {
        stop();
    }
}
