/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Plays a GlnkDataSource into a VideoRenderer. A video is not decoded: while the source has video, a
 * plain frame (one solid colour per channel, StandInDevices.FRAME_WIDTH x FRAME_HEIGHT) is shown every
 * FRAME_INTERVAL_MS on the main looper, and recorded when the source records. For recordings, pause,
 * resume and speed act on the position the device plays.
 */
package glnk.media;

import android.graphics.Bitmap;

import glnk.client.StandInDevices;

public class GlnkPlayer {
    private static final int[] COLOURS = {
            0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFFF9A825, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFF4E342E
    };

    private volatile GlnkDataSource source;
    private volatile VideoRenderer renderer;
    private volatile boolean running;
    private volatile Bitmap frame;
    private boolean speakerMute;
    private boolean microphoneMute;
    private boolean talkFlag;
    private boolean trackFlag;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public GlnkPlayer() {
    }

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource source) {
        this.source = source;
    }

    public GlnkDataSource getDataSource() {
        return source;
    }

    public void setDisplay(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    /** Connects the source; frames follow once it has video. */
    public void start() {
        GlnkDataSource s = source;
        if (s == null) {
            return;
        }
        running = true;
        s.attach(this);
        s.getGlnkChannel().start();
        kick();
    }

    public void stop() {
        running = false;
        StandInDevices.cancel(tick);
        GlnkDataSource s = source;
        if (s != null) {
            s.getGlnkChannel().stop();
            s.stopRecordVideo();
        }
    }

    public void release() {
        stop();
    }

    /** True while frames come: false before login, while paused and after a recording's end. */
    public boolean isPlaying() {
        GlnkDataSource s = source;
        return running && s != null && s.hasVideo();
    }

    public int pause() {
        StandInDevices.Playback p = playback();
        return p == null ? -1 : p.pause();
    }

    public int resume() {
        StandInDevices.Playback p = playback();
        return p == null ? -1 : p.resume();
    }

    /** sp > 0 plays sp times as fast, sp < 0 at 1/-sp; returns 1 when taken. */
    public int speed(int sp) {
        StandInDevices.Playback p = playback();
        if (p == null || sp == 0) {
            return -1;
        }
        p.setSpeed(sp > 0 ? sp : 1.0 / -sp);
        return 1;
    }

    /** Version 0: ms into the open file; version 1: ms since midnight of the recording's day. */
    public int getCurrentPosition() {
        StandInDevices.Playback p = playback();
        return p == null ? 0 : p.currentPosition();
    }

    /** A copy of the frame shown now (the caller may recycle it), or null before the first one. */
    public Bitmap getFrame() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public void setTalkFlag(boolean flag) {
        talkFlag = flag;
    }

    public void setTrackFlag(boolean flag) {
        trackFlag = flag;
    }

    private StandInDevices.Playback playback() {
        GlnkDataSource s = source;
        return s == null ? null : s.playback();
    }

    /** Shows the next frame now instead of at the next tick (after login or when a recording opens). */
    void kick() {
        if (running) {
            StandInDevices.cancel(tick);
            StandInDevices.post(tick);
        }
    }

    private void onTick() {
        GlnkDataSource s = source;
        if (!running || s == null) {
            return;
        }
        if (s.hasVideo()) {
            if (frame == null) {
                Bitmap bm = Bitmap.createBitmap(StandInDevices.FRAME_WIDTH, StandInDevices.FRAME_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                bm.eraseColor(COLOURS[Math.abs(s.channelIndex()) % COLOURS.length]);
                frame = bm;
            }
            VideoRenderer r = renderer;
            if (r != null) {
                r.render(frame);
            }
            s.recordFrame(frame);
        }
        s.checkEnd();
        if (running) {
            StandInDevices.postDelayed(tick, StandInDevices.FRAME_INTERVAL_MS);
        }
    }
}
