/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview), which no registry serves.
 * Written from the callers (ViewPagerActivity): holds the tap listener interface that PhotoView
 * reports to; the zoom handling itself lives in PhotoView.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /** A single tap on the view; x and y are in the view's coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
