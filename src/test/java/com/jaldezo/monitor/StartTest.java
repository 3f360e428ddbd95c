/*
 * Robolectric tests of how the app starts: the splash screen, the first-run permission screen,
 * which page the main screen opens on, and the left menu. Each test seeds the "Settings"
 * preferences, and sometimes device and account fixtures, before launching, because those values
 * decide the route. The "needShowPermissionActivity" flag picks the permission screen or the main
 * screen. A stored "user" leads to the preview page instead of the cloud page. The title and
 * settings helpers are shared by the tests below.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import com.jaldezo.monitor.activity.PermissionActivity;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSearchPlayback;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;
import com.jaldezo.sydefen5.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenOnTheCloudPageWhenNoUserIsStored() {
        // Setting the permission flag to false lets the splash skip the permission screen; without
        // it the route of the next test is taken instead.
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        // The splash is still open before the clock moves; it is expected to finish only after
        // 2000 ms of idling.
        assertFalse(welcome.isFinishing());
        idle(2000);
        assertTrue(welcome.isFinishing());
        MainActivity main = follow(welcome, MainActivity.class);
        // With no "user" saved, the main screen is expected to open on the cloud page.
        assertTrue(shownPage(main) instanceof FragmentCloud);
    }

    @Test
    public void firstRunGoesThroughThePermissionScreen() {
        // No flag is saved here, so the default leads to the permission screen, which is followed
        // at once without idling.
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        PermissionActivity permission = follow(welcome, PermissionActivity.class);
        assertTrue(welcome.isFinishing());
        // The permission screen starts nothing on its own; it waits for its button.
        assertEquals(null, shadowOf(permission).getNextStartedActivity());
        // The button is found by position, as the second child of the layout's first child, so
        // reordering that layout breaks this lookup.
        android.view.ViewGroup root = permission.findViewById(android.R.id.content);
        ((Button) ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(1)).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        // A new int array is filled with zeros, which equals PackageManager.PERMISSION_GRANTED, so
        // each requested permission is answered as granted.
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        assertTrue(permission.isFinishing());
        // The default true in this read makes a missing key fail the check, so the flag must
        // really have been written as false.
        assertFalse(AppPreferences.getPreferences(permission, "Settings")
                .getBooleanPreferences("needShowPermissionActivity", true));
        MainActivity main = follow(permission, MainActivity.class);
        assertTrue(shownPage(main) instanceof FragmentCloud);
    }

    /**
     * Reads the page title from the main screen's custom action-bar view; the preview and menu
     * tests compare it with the expected text.
     */
    static String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.action_title_text)).getText().toString();
    }

    /**
     * Writes a string into the same "Settings" store the flag uses; here it plants the saved user
     * name and password before the splash runs.
     */
    static void settings(String key, String value) {
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings").saveStringPreferences(key, value);
    }

    @Test
    public void withAStoredUserTheMainScreenOpensOnPreviewAndDeviceStatusReachesTheLists() {
        // One device is stored locally and one belongs to the account, so both the local list and
        // the login are exercised.
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"});
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        settings("user", "ann");
        settings("pwd", "pw1");
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        idle(2000);
        MainActivity main = follow(welcome, MainActivity.class);
        assertTrue(shownPage(main) instanceof FragmentPreview);
        assertEquals("Live preview", title(main));
        // Status and login are set asynchronously, so waitFor polls for them instead of asserting
        // once.
        BeanCollections.DeviceBean shop = MonitorApp.mBeanCollections.nativeDeviceList.get(0);
        waitFor("the local device's status", () -> shop.status == 1);
        waitFor("login", () -> AppPresenter.loginInstance != null);
    }

    @Test
    public void eachMenuEntryOpensItsPage() {
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        MainActivity main = start(MainActivity.class);
        ListView menu = main.findViewById(R.id.lv_left_menu);
        // The drawer titles run one entry ahead of the pages: menu position i matches titles[i +
        // 1], so position 0, the preview page, expects titles[1].
        String[] titles = main.getResources().getStringArray(com.common.gooclient.R.array.nav_drawer_items);
        Class<?>[] pages = {FragmentPreview.class, FragmentEquipment.class, FragmentPlayback.class,
                FragmentSearchPlayback.class, FragmentAlarm.class, FragmentImageMgr.class, FragmentCloud.class,
                FragmentSet.class};
        for (int i = 0; i < pages.length; i++) {
            // Clicks each row with the adapter's own view for that row, then idles 200 ms so the
            // page switch can run before the checks.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            idle(200);
            assertEquals(pages[i], shownPage(main).getClass());
            assertEquals(titles[i + 1], title(main));
        }
        // Position 8, one past the last page, opens no page: it is expected to start a chooser
        // that wraps a send intent with a mail recipient.
        menu.performItemClick(null, pages.length, pages.length);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
