/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Renders into an AView through a Matrix the app scales (always the same instance), and calls the
 * invalidate callback after each frame.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;

public class AViewRenderer extends VideoRenderer {
    public interface InvalidateImgCallback {
        void imgCallback();
    }

    private final AView view;
    private final Matrix matrix = new Matrix();
    private volatile InvalidateImgCallback invalidateCallBack;

    public AViewRenderer(Context context, AView view) {
        this.view = view;
        view.setRenderer(this);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setInvalidateCallBack(InvalidateImgCallback callback) {
        invalidateCallBack = callback;
    }

    @Override
    void onFrame() {
        view.postInvalidate();
        InvalidateImgCallback c = invalidateCallBack;
        if (c != null) {
            c.imgCallback();
        }
    }
}
