/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Where a GlnkPlayer puts its frames: it reports the video size when it first changes and keeps the
 * current frame.
 */
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    private volatile OnVideoSizeChangedListener sizeListener;
    private volatile Bitmap frame;
    private int width;
    private int height;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public void clearScreen() {
        frame = null;
        onFrame();
    }

    /** A copy of the frame shown now (the caller may recycle it), or null. */
    public Bitmap getFrame() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    Bitmap currentFrame() {
        return frame;
    }

    /** Called by GlnkPlayer on the main looper for each frame. */
    void render(Bitmap bm) {
        if (bm.getWidth() != width || bm.getHeight() != height) {
            width = bm.getWidth();
            height = bm.getHeight();
            OnVideoSizeChangedListener l = sizeListener;
            if (l != null) {
                l.onVideoSizeChanged(this, width, height);
            }
        }
        frame = bm;
        onFrame();
    }

    abstract void onFrame();
}
