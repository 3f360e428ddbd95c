/*
 * Drives the app from its launch screen through an automatic login, then pushes two alarms into it
 * and checks the popup each one raises. storedAccount, frontDoorAlarm and yardAlarm are public
 * static so that other tests reuse the same account and alarms. devicesLoaded is the condition
 * those tests wait on before delivering an alarm. Answering the first alarm must lift the keyguard
 * and open live view of the alarmed channel, and refusing the second must start nothing. Both
 * alarms then stay stored with their watched flags, and the keyguard comes back once the screens
 * are closed.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;
import com.jaldezo.stubs.push.PushService;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class IncomingAlarmTest extends AppTest {

    /** Account "ann" holding both stand-in devices, stored so that the app logs in at start. */
    public static void storedAccount() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"},
                new String[]{"se0200000002", "$Yard", "admin", "yard2024", "4"});
        AppPreferences p = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        // Clearing the permission-screen flag and saving user and pwd lets the launch skip the
        // permission screen and log in by itself.
        p.saveBooleanPreferences("needShowPermissionActivity", false);
        p.saveStringPreferences("user", "ann");
        p.saveStringPreferences("pwd", "pw1");
    }

    public static boolean devicesLoaded() {
        // Exactly two devices means the account's full list has arrived; a null list means nothing
        // has loaded yet.
        return AppPresenter.BeanCollections.dlist != null && AppPresenter.BeanCollections.dlist.size() == 2;
    }

    /** Front door channel 2 (index 1): "Motion". */
    public static void frontDoorAlarm() {
        // The channel argument is zero-based: index 1 here is shown on the popup as Channel2.
        PushService.deliverAlarm(RuntimeEnvironment.getApplication(), "av0100000001", 1, "Motion", "2024-05-06 10:00:00");
    }

    /** $Yard channel 4 (index 3): "Video loss". */
    public static void yardAlarm() {
        PushService.deliverAlarm(RuntimeEnvironment.getApplication(), "se0200000002", 3, "Video loss", "2024-05-06 10:05:00");
    }

    /**
     * Casts the view found by id to TextView, so an id that names any other kind of view throws
     * ClassCastException.
     */
    private static String text(MessageActivity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlarmPopsUpRingsAndIsAnsweredIntoLiveViewOrRefused() {
        // Every MediaPlayer source reports a 3000 ms duration with no preparation delay, so the
        // alarm sound can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        storedAccount();
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        // Runs the welcome screen's delayed work so that it hands over to MainActivity.
        idle(2000);
        MainActivity main = follow(welcome, MainActivity.class);
        // The popup shows the device name from the account's list and the push carries only the
        // device number, so the test waits for the list before pushing.
        waitFor("the account's devices", IncomingAlarmTest::devicesLoaded);
        frontDoorAlarm();
        MessageActivity first = follow(main, MessageActivity.class);
        assertEquals("Motion", text(first, R.id.JBInfo_type));
        assertEquals("2024-05-06 10:00:00", text(first, R.id.JBInfo_time));
        assertEquals("From Front door", text(first, R.id.JBInfo_device));
        // Index 1 from frontDoorAlarm appears as Channel2 because the popup shows the channel plus
        // one.
        assertEquals("Channel2", text(first, R.id.JBInfo_channelid));
        idle(200);
        // The 200 ms idle lets the popup's sound start run before showMessage is read.
        assertTrue("alarm sounds", PushMsgManager.showMessage);

        // seeJB answers the alarm: the popup finishes, turns the keyguard off and starts
        // MainActivity with an AlarmMessage bundle.
        first.findViewById(R.id.seeJB).performClick();
        assertTrue(first.isFinishing());
        assertFalse("lock screen off", keyguardEnabled());
        Intent toMain = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        Bundle alarm = toMain.getBundleExtra("AlarmMessage");
        assertEquals("av0100000001", alarm.getString("gid"));
        // The bundle keeps the channel zero-based, as the string "1", unlike the Channel2 label.
        assertEquals("1", alarm.getString("channelid"));
        // Polls until cell (0,0) of the grid plays the front door at channel index 1 and reports a
        // connection.
        waitFor("live view of the alarmed channel", () -> {
            PlayItemContainer w = (PlayItemContainer) ((PagedDragDropGrid) main.findViewById(R.id.gridview)).getView(0, 0);
            return w.getItem() != null && "av0100000001".equals(w.getItem().getDevno())
                    && w.getItem().getChannel() == 1 && w.isConnected();
        });

        yardAlarm();
        // Both alarms now sit in the shared in-memory list, with the answered one first.
        assertEquals(2, PushMsgManager.pushMessageList.size());
        MessageActivity second = follow(main, MessageActivity.class);
        assertEquals("From $Yard", text(second, R.id.JBInfo_device));
        assertEquals("Channel4", text(second, R.id.JBInfo_channelid));
        // caneJB refuses the alarm: the popup finishes without starting any screen.
        second.findViewById(R.id.caneJB).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        // Reloading from the database shows that the watched flags were written, not only set in
        // memory.
        PushDBManager.initPushMessage();
        PushMessage stored1 = PushMsgManager.pushMessageList.get(0), stored2 = PushMsgManager.pushMessageList.get(1);
        assertEquals("av0100000001", stored1.gid);
        assertTrue(stored1.isHaveWatched());
        assertEquals("se0200000002", stored2.gid);
        assertFalse(stored2.isHaveWatched());
        // The keyguard is enabled again only after every screen, the popup included, has closed.
        closeScreens();
        assertTrue("lock screen back once the popup is gone", keyguardEnabled());
    }

    /**
     * Reads the enabled flag through Robolectric's shadow of a keyguard lock taken from the
     * application's KeyguardManager.
     */
    private static boolean keyguardEnabled() {
        android.app.KeyguardManager km = RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class);
        return shadowOf(km.newKeyguardLock("test")).isEnabled();
    }
}
