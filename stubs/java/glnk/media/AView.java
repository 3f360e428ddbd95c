/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * The view the app adds to its layouts; it draws its AViewRenderer's current frame through the
 * renderer's matrix.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class AView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile AViewRenderer renderer;

    public AView(Context context) {
        super(context);
    }

    void setRenderer(AViewRenderer renderer) {
        this.renderer = renderer;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AViewRenderer r = renderer;
        Bitmap frame = r == null ? null : r.currentFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, r.getMatrix(), paint);
        }
    }
}
