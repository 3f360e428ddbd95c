/*
 * Tests the alarm-push settings screen, where each device row has a switch whose value is saved as
 * the device's pushflag, both on the account server and in the in-memory dlist. It covers a save
 * started from the alarm page, a list holding an extra IP-address device, saves with no change, a
 * missing login, and a save that ends while the screen is paused. The fixture and the server reads
 * come from DeviceScreenTest.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AlarmPushTest extends DeviceScreenTest {
    @Test
    public void aDevicesPushSwitchIsSavedOnTheAccount() {
        loggedInWithDevice();
        openMenu(main, R.drawable.new_menu_alarm);
        main.findViewById(R.id.show_alarm_setting_list_textview).performClick();
        AlarmSettingActivity a = follow(main, AlarmSettingActivity.class);
        ListView list = a.findViewById(R.id.alarm_setting_list);
        // The first row's switch starts at "0", as the third test shows, so one click turns push
        // on.
        list.getChildAt(0).findViewById(R.id.alarm_setting_imageview).performClick();
        click(a, R.id.action_right_bto);
        waitFor("the save result", () -> "Alarm settings saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", serverDevice().get("pushflag").getAsString());
        assertEquals("1", MonitorApp.mBeanCollections.dlist.get(0).pushflag);
    }

    @Test
    public void anIpDeviceStaysListedAndASecondSaveIsSent() {
        loggedInWithDevice();
        // An IP-address device is put in front of the account's device; dlist keeping both entries
        // after each save shows that it is not dropped.
        MonitorApp.mBeanCollections.dlist.add(0, Devices.bean("192.0.2.34:6003", "Shop", "user", "", 1));
        AlarmSettingActivity a = start(AlarmSettingActivity.class);
        click(a, R.id.action_right_bto);
        waitFor("the save result", () -> "No changes to save".equals(ShadowToast.getTextOfLatestToast()));
        // Toggling twice sends "1" and then "0", which shows that a second save from the same
        // screen is sent too.
        for (String flag : new String[] {"1", "0"}) {
            ((ListView) a.findViewById(R.id.alarm_setting_list)).getChildAt(0).findViewById(R.id.alarm_setting_imageview).performClick();
            click(a, R.id.action_right_bto);
            waitFor("the save result", () -> "Alarm settings saved".equals(ShadowToast.getTextOfLatestToast()));
            // Both rounds show the same text, so the toast is reset to keep the next wait from
            // matching the previous round.
            ShadowToast.reset();
            assertEquals(flag, serverDevice().get("pushflag").getAsString());
            assertEquals(2, MonitorApp.mBeanCollections.dlist.size());
        }
    }

    @Test
    public void nothingIsSentWithoutAChangeOrALogin() {
        loggedInWithDevice();
        AlarmSettingActivity a = start(AlarmSettingActivity.class);
        click(a, R.id.action_right_bto);
        waitFor("the save result", () -> "No changes to save".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", serverDevice().get("pushflag").getAsString());
        // Without a login the save button is hidden, so it cannot be pressed at all.
        AppPresenter.loginInstance = null;
        AlarmSettingActivity loggedOut = start(AlarmSettingActivity.class);
        assertEquals(View.GONE, loggedOut.getActionBar().getCustomView().findViewById(R.id.action_right_bto).getVisibility());
    }

    @Test
    public void aSaveThatEndsWhileTheScreenIsInTheBackgroundClosesTheWaitDialog() {
        loggedInWithDevice();
        // A controller is kept so the screen can be paused and later stopped and destroyed after
        // the save.
        ActivityController<AlarmSettingActivity> c = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        idle(0);
        AlarmSettingActivity a = c.get();
        ((ListView) a.findViewById(R.id.alarm_setting_list)).getChildAt(0).findViewById(R.id.alarm_setting_imageview).performClick();
        click(a, R.id.action_right_bto);
        // Pausing right after the click makes the save finish while the screen is in the
        // background.
        c.pause();
        waitFor("the save result", () -> "Alarm settings saved".equals(ShadowToast.getTextOfLatestToast()));
        waitClosed("the wait dialog");
        c.stop().destroy();
    }
}
