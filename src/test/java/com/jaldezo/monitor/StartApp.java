/*
 * The test walks the app's start-up chain one screen at a time. It starts the launcher activity,
 * waits, and takes a screenshot, then pops the next intent that activity started and repeats until
 * a screen starts nothing. The chain must end on MainActivity. The test then opens the side menu
 * and clicks each row in turn, printing the rows that start another activity and taking a
 * screenshot of those that change the page inside MainActivity.
 */
package com.jaldezo.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.monitor.activity.PermissionActivity;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as the launcher would, for a look at it (not part of the test run; see README "Start the app"):
 * MonitorApp, then the manifest's launcher activity, with the account and firmware server stand-ins running and
 * the stand-in devices (stubs/devices.json) added as local devices. Follows each screen the app starts (the
 * first-run permission screen is answered with "continue" and "allow"), then opens each side-menu page.
 * Each screen's activity and title are printed and a screenshot written to <build dir>/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * The build.dir system property sets the output root; without it, the screenshots go under
     * "target".
     */
    private final File dir = new File(System.getProperty("build.dir", "target"), "screens");
    /**
     * This counter prefixes each file name so the files sort in the order the screens were taken.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        // The package manager resolves the manifest's launcher activity, the same entry point the
        // home screen uses.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (next != null) {
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            idle(500);
            screenshot(screen, title(screen));
            if (screen instanceof PermissionActivity) {
                // The permission screen's first button, found depth-first, is taken to be
                // "continue"; clicking it can trigger a runtime permission request.
                firstButton(screen.getWindow().getDecorView()).performClick();
                ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
                if (asked != null) {
                    // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                    // every requested permission is answered as allowed.
                    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                            new int[asked.requestedPermissions.length]);
                }
            }
            idle(2000);
            next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component (implicit ones, such as a share or a system page) can't
            // be started here; they are printed and skipped.
            while (next != null && next.getComponent() == null) {
                System.out.println(screen.getClass().getSimpleName() + " sent " + next);
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
        // The loop leaves screen on the last activity that started nothing further.
        if (!(screen instanceof MainActivity)) throw new AssertionError("the main screen was not reached");
        MainActivity main = (MainActivity) screen;
        main.toggle();
        idle(500);
        screenshot(main, "side menu");
        ListView menu = main.findViewById(com.jaldezo.sydefen5.R.id.lv_left_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row gets a fresh view from the adapter to pass as the clicked view; the
            // position doubles as the id.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            idle(1500);
            Intent started = shadowOf(main).getNextStartedActivity();
            // A row that starts another activity is only logged by its action and title extra;
            // otherwise the row changed MainActivity's page, which is captured.
            if (started != null) {
                System.out.println("menu row " + i + " sent " + started.getAction() + " ("
                        + started.getStringExtra(Intent.EXTRA_TITLE) + ")");
            } else {
                screenshot(main, title(main));
            }
        }
    }

    private static String title(Activity a) {
        // The custom action bar's title text is preferred; screens without one fall back to the
        // activity title.
        View t = a.getActionBar() != null && a.getActionBar().getCustomView() != null
                ? a.getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text) : null;
        return t instanceof TextView ? ((TextView) t).getText().toString() : String.valueOf(a.getTitle());
    }

    /**
     * The search is depth-first in child order and returns null when the tree holds no Button.
     */
    private static Button firstButton(View v) {
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Draws the window's decor view into a PNG named by order, activity and title. */
    private void screenshot(Activity a, String title) throws IOException {
        View decor = a.getWindow().getDecorView();
        // A decor view that has not been laid out has width 0, and Bitmap.createBitmap rejects a
        // zero size, so the view is measured and laid out at the display size first.
        if (decor.getWidth() == 0) {
            android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, the third shot of MainActivity titled "Device list" becomes
        // "03-MainActivity-Device_list.png"; each run of other characters becomes one underscore.
        File file = new File(dir, String.format("%02d-%s-%s.png", ++shot, a.getClass().getSimpleName(),
                title.replaceAll("[^A-Za-z0-9]+", "_")));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + a.getClass().getName() + " \"" + title + "\" -> " + file);
    }
}
