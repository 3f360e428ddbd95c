/*
 * Switches an activity's window between fullscreen and normal mode by setting or clearing the
 * fullscreen and no-limits window flags together.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtil {
    public static void hideStatusBar(Activity activity, boolean enable) {
        if (enable) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // The fullscreen flag is changed on the attribute object and only takes effect once
            // written back through setAttributes; the else branch undoes both flags the same way.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
