/*
 * Tests the alarm page of the main screen against alarms pushed through PushService, reusing
 * IncomingAlarmTest's account and alarms. openApp repeats the path from launch to the main screen
 * and waits for the account's two devices, which decide whose alarms are listed. The long test
 * lists two alarms newest first, deletes one by long press and marks the other watched by a tap.
 * It then empties the in-memory list and starts the app again to show that the rest is reloaded
 * from the database, and finally clears everything. The shorter tests cover an alarm from a device
 * outside the account and the deletion of the last entry.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.IncomingAlarmTest;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;
import com.jaldezo.stubs.push.PushService;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmListTest extends AppTest {

    private MainActivity openApp() {
        // Both the first start and the restart go through the welcome screen, so the restart runs
        // the same loading path.
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        idle(2000);
        MainActivity main = follow(welcome, MainActivity.class);
        waitFor("the account's devices", IncomingAlarmTest::devicesLoaded);
        return main;
    }

    private static ListView alarmPage(MainActivity main) {
        openMenu(main, R.drawable.new_menu_alarm);
        assertTrue(shownPage(main) instanceof FragmentAlarm);
        return main.findViewById(R.id.alarm_list);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view at the position, so rows can be read without laying
        // out or scrolling the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Reloads the shared list from the database before counting, so the count reflects what was
     * stored rather than what is only in memory.
     */
    private static int stored() {
        PushDBManager.initPushMessage();
        return PushMsgManager.pushMessageList.size();
    }

    @Test
    public void storedAlarmsAreListedNewestFirstMarkedDeletedClearedAndKeptOverARestart() {
        IncomingAlarmTest.storedAccount();
        MainActivity main = openApp();
        ListView list = alarmPage(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_info_layout).getVisibility());
        IncomingAlarmTest.frontDoorAlarm();
        IncomingAlarmTest.yardAlarm();
        idle(0);
        assertEquals(View.GONE, main.findViewById(R.id.no_info_layout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // The yard alarm arrived second but is listed first. Its label joins the device name with
        // the channel plus one, so index 3 becomes Camera4.
        assertEquals("$Yard-Camera4", text(row(list, 0), R.id.tv_name_channel));
        assertEquals("Video loss", text(row(list, 0), R.id.tv_alarm_type));
        assertEquals("av0100000001", text(row(list, 1), R.id.tv_gid));
        assertEquals("2024-05-06 10:00:00", text(row(list, 1), R.id.tv_alalrm_time));

        // performLongClick returns true only if a listener handled the long press, which here asks
        // to delete the row.
        assertTrue(row(list, 0).findViewById(R.id.ly_root).performLongClick());
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("av0100000001", text(row(list, 0), R.id.tv_gid));

        // A tap marks the remaining alarm as watched, and stored() then shows that the flag was
        // written to the database.
        row(list, 0).findViewById(R.id.ly_root).performClick();
        assertTrue(PushMsgManager.pushMessageList.get(0).isHaveWatched());
        assertEquals(1, stored());
        assertTrue(PushMsgManager.pushMessageList.get(0).isHaveWatched());

        // Emptying the in-memory list before the restart makes the page depend on what gets
        // reloaded.
        PushMsgManager.pushMessageList.clear();
        MainActivity restarted = openApp();
        ListView again = alarmPage(restarted);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("Motion", text(row(again, 0), R.id.tv_alarm_type));

        // The right-hand action button clears all alarms after confirmation, from both the list
        // and the database.
        restarted.findViewById(R.id.action_right_bto).performClick();
        confirm();
        assertEquals(0, again.getAdapter().getCount());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.no_info_layout).getVisibility());
        assertEquals(0, stored());
    }

    @Test
    public void alarmsOfDevicesOutsideTheAccountAreNotListedAndAnEmptyListIsNotCleared() {
        IncomingAlarmTest.storedAccount();
        MainActivity main = openApp();
        // This device is not in the account, so its alarm is received but not listed.
        PushService.deliverAlarm(main, "ch0300000003", 0, "Motion", "2024-05-07 09:00:00");
        ListView list = alarmPage(main);
        assertEquals(0, list.getAdapter().getCount());
        // With nothing listed, clearing shows a toast and opens no confirmation dialog.
        main.findViewById(R.id.action_right_bto).performClick();
        assertEquals(main.getString(com.common.gooclient.R.string.kNoAlarmMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deletingTheLastAlarmShowsTheNoMessagesHint() {
        IncomingAlarmTest.storedAccount();
        MainActivity main = openApp();
        ListView list = alarmPage(main);
        IncomingAlarmTest.frontDoorAlarm();
        idle(0);
        assertEquals(View.GONE, main.findViewById(R.id.no_info_layout).getVisibility());
        assertTrue(row(list, 0).findViewById(R.id.ly_root).performLongClick());
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_info_layout).getVisibility());
    }
}
