/*
 * Drives the live page end to end. openLive saves the autoPlay setting, starts the app and takes
 * the cloud page's local login; playTwo and threeDevicesPanel add devices to the local store and
 * tick channels in the channel panel. Windows are read from the paged grid by page and index, and
 * shows() counts a window as playing once it is connected and its renderer holds a frame. State
 * with no getter is read from private fields by reflection, and what reaches the devices (open
 * streams, stream types, PTZ commands) is checked through StandInDevices. The tests cover layouts,
 * paging, selection, stop and replay, snapshot, recording, audio, PTZ, quality, drag, favourites,
 * groups and the saved last play.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.db.LocalLastPlay;
import com.jaldezo.monitorpresenter.db.PwdLastPlay;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glnk.client.StandInDevices;
import glnk.media.GlnkDataSource;

/** Live view against the stand-in devices, after a local login with devices in the app's local store. */
public class LiveViewTest extends AppTest {
    /**
     * Set by openLive or playAsStoredUser; every helper finds its views through it.
     */
    private MainActivity main;

    /** The app started as the launcher does; the main screen it opens. */
    /** App start, then the cloud page's local login: the live page. */
    private void openLive(boolean autoPlay) {
        // Saved before the launch so the live page reads it when it opens; with true the last play
        // starts without ticking anything.
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("autoPlay", autoPlay);
        main = launchApp();
        main.findViewById(R.id.btn_native_login_login).performClick();
        idle(100);
        // shownPage comes from AppTest; the local login must land on FragmentPreview.
        assertTrue("live page shown", shownPage(main) instanceof FragmentPreview);
    }

    /** In the open channel panel, ticks channels of one device. */
    private void tick(int group, int... children) {
        // The panel must already be open; each click goes to a fresh child view from the adapter
        // and toggles that channel, so ticking a playing channel again turns it off.
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_linear_layout).getVisibility());
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        for (int c : children) {
            list.getExpandableListAdapter().getChildView(group, c, false, null, list).performClick();
        }
    }

    /** In the open channel panel, ticks channels of one device, then "start". */
    private void tickAndStart(int group, int... children) {
        tick(group, children);
        idle(0);
        main.findViewById(R.id.start_liveview).performClick();
        // The long idle gives the windows time to open their streams before callers check them.
        idle(1100);
    }

    /** Front door (2 ch) and Yard (4 ch) stored, live page open, both Front door channels playing. */
    private void playTwo() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        // The leading $ is part of the stored name; later checks compare against it, as in
        // "$Yard=se0200000002".
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        openLive(false);
        main.findViewById(R.id.action_right_bto).performClick();
        idle(100);
        tickAndStart(0, 0, 1);
        // Front door is group 0, so its two channels fill windows 0 and 1 on page 0.
        waitFor("both windows show frames", () -> shows(window(0, 0)) && shows(window(0, 1)));
    }

    private PagedDragDropGrid grid() {
        return main.findViewById(R.id.gridview);
    }

    private PlayItemContainer window(int page, int index) {
        return (PlayItemContainer) grid().getView(page, index);
    }

    private static boolean shows(PlayItemContainer w) {
        // A window counts as showing only with a connection, a renderer and a rendered frame;
        // being connected without frames is not enough.
        return w.isConnected() && w.getVideoRenderer() != null && w.getVideoRenderer().getFrame() != null;
    }

    /** A private field of the app's window or the stand-in player (the SDK offers no getter). */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static GlnkDataSource source(PlayItemContainer w) throws Exception {
        return (GlnkDataSource) field(w, "source");
    }

    /** Lets the player play the shutter sound, the resource the capture names by its number. */
    private void shutterSound() {
        // Registers the raw shutter resource with a 300 ms duration and no preparation delay,
        // since the shadow media player refuses a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse("android.resource://"
                + main.getPackageName() + "/" + R.raw.glnk_shutter_sound)), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private File[] saved(String suffix) {
        // listFiles returns null when the directory is missing or unreadable, so that case becomes
        // an empty array.
        File[] files = AppPresenter.getSaveCacheDir(main).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(0);
    }

    /** Windows in a row of the page shown. */
    private int columns() {
        idle(200);
        // Counts the windows in the first row of the current page after the idle lets layout run;
        // e.g. the four-window layout gives 2 and nine windows give 3.
        return ((ViewGroup) ((ViewGroup) grid().getChildAt(grid().currentPage())).getChildAt(0)).getChildCount();
    }

    @Test
    public void tickedChannelsPlayInWindowsAndAreSavedAsTheLastLocalPlay() {
        playTwo();
        // Starting closes the channel panel, and two channels give the four-window layout.
        assertEquals(View.GONE, main.findViewById(R.id.right_linear_layout).getVisibility());
        assertEquals(2, columns());
        assertTrue(window(0, 0).getItem().getChecked());
        // One local last-play row per window, in window order; PwdLastPlay stays empty because no
        // account is logged in.
        List<LocalLastPlay> last = AppPresenter.getDaoSession().getLocalLastPlayDao().loadAll();
        assertEquals(2, last.size());
        assertEquals("av0100000001", last.get(0).getGid());
        assertEquals(1, last.get(1).getChannel());
        assertEquals(0, AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll().size());
    }

    @Test
    public void theLastPlayIsPlayedAgainAtTheNextStartWithAutoPlay() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        // The rows go in Yard first, yet window 0 must show Front door and window 1 Yard's channel
        // 2.
        AppPresenter.getDaoSession().getLocalLastPlayDao().insert(new LocalLastPlay(null, "se0200000002", 2, "CH3"));
        AppPresenter.getDaoSession().getLocalLastPlayDao().insert(new LocalLastPlay(null, "av0100000001", 1, "CH2"));
        openLive(true);
        idle(1100);
        waitFor("saved channels play", () -> shows(window(0, 0)) && shows(window(0, 1)));
        assertEquals("av0100000001", window(0, 0).getItem().getDevno());
        assertEquals(2, window(0, 1).getItem().getChannel());
    }

    @Test
    public void aTapOnAnEmptyWindowOpensTheChannelPanel() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        openLive(false);
        assertEquals(View.GONE, main.findViewById(R.id.right_linear_layout).getVisibility());
        // Tapping an empty window opens the panel; the channel started lands in window 0 and, as
        // the only one, gets the one-window layout.
        window(0, 1).performClick();
        idle(100);
        tickAndStart(0, 1);
        waitFor("the channel plays", () -> shows(window(0, 0)));
        assertEquals(1, window(0, 0).getItem().getChannel());
        assertEquals(1, columns());
    }

    @Test
    public void aWrongPasswordOrAnOfflineDeviceIsToldInItsWindow() {
        // Front door gets a wrong password and a second device is offline; each window must show
        // its own error text at the bottom.
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "wrong", 2));
        Devices.addLocal(Devices.bean("zz0900000009", "Gone", "admin", "x", 1));
        openLive(false);
        main.findViewById(R.id.action_right_bto).performClick();
        idle(100);
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        // Ticks the offline device's only channel first; tickAndStart then adds Front door channel
        // 0, which still ends up in window 0.
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).performClick();
        tickAndStart(0, 0);
        // The expected texts come from the same format strings, with 2 for the password error and
        // -1 for the offline one.
        String wrong = main.getString(R.string.username_or_password_error, 2);
        waitFor("wrong password shown", () -> wrong.equals(bottomText(window(0, 0))));
        waitFor("offline shown", () -> main.getString(R.string.error_gid, -1).equals(bottomText(window(0, 1))));
        assertFalse(shows(window(0, 0)));
        assertFalse(window(0, 1).isConnected());
    }

    private static String bottomText(PlayItemContainer w) {
        return ((TextView) w.findViewById(R.id.window_bottom_textview)).getText().toString();
    }

    @Test
    public void layoutsPagesSelectionAndDoubleTap() throws Exception {
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        openLive(false);
        main.findViewById(R.id.action_right_bto).performClick();
        idle(100);
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        // Yard was stored first, so Front door is group 1; its two channels plus Yard's four make
        // six.
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).performClick();
        list.getExpandableListAdapter().getChildView(1, 1, false, null, list).performClick();
        tickAndStart(0, 0, 1, 2, 3); // groups in the order stored: Yard, then Front door
        assertEquals(3, columns()); // six channels: nine windows
        // The four-window layout spreads six channels over two pages, hence "1/2".
        click(R.id.liveview_page_four_img);
        assertEquals(2, columns());
        TextView indicator = main.findViewById(R.id.pageindicator_tv);
        assertEquals("1/2", indicator.getText().toString());
        grid().scrollToPage(1);
        idle(200);
        assertEquals("2/2", indicator.getText().toString());
        PlayItemContainer fifth = window(1, 0);
        fifth.performClick();
        idle(0);
        // The first window on page 1 is the fifth overall, index 4, and selecting it unticks
        // window 0.
        assertEquals(4, grid().getSelectIndex());
        assertTrue(fifth.getItem().getChecked());
        assertFalse(window(0, 0).getItem().getChecked());
        fifth.performClick(); // double tap: one window
        assertEquals(1, columns());
        // With one window a page, the page index equals the window index, 4.
        assertEquals(4, grid().currentPage());
        // The sleep keeps the next two taps from being paired with the tap before them.
        Thread.sleep(600);
        fifth.performClick();
        fifth.performClick(); // double tap again: back to four
        assertEquals(2, columns());
        click(R.id.liveview_page_sixteen_img);
        assertEquals(4, columns());
        click(R.id.liveview_page_one_img);
        assertEquals(1, columns());
    }

    @Test
    public void aChannelTickedOffLeavesItsWindowBlankAndTheOtherInPlace() {
        playTwo();
        DeviceInfo second = window(0, 1).getItem();
        click(R.id.action_right_bto);
        tickAndStart(0, 0); // the first channel off: one window a page
        assertEquals(1, columns());
        // The emptied slot stays as a blank window, and the second channel's item, the same
        // object, sits on page 1 of the one-window layout.
        assertTrue(window(0, 0).getItem().isEmpty());
        assertSame(second, window(1, 0).getItem());
    }

    @Test
    public void stopOneWindowAndReplayIt() throws Exception {
        playTwo();
        CheckBox single = main.findViewById(R.id.ckBoxStopSingle);
        // The stop-single box starts ticked while playing; a tap stops only the selected window 0
        // and the other keeps its frames.
        assertTrue(single.isChecked());
        single.performClick();
        waitFor("window stops", () -> !window(0, 0).isConnected());
        assertTrue(shows(window(0, 1)));
        single.performClick();
        waitFor("window plays again", () -> shows(window(0, 0)));
        // Reflection takes the data source after the replay; a second later the window must still
        // hold that same object.
        GlnkDataSource replayed = source(window(0, 0));
        idle(1000);
        assertEquals("one player for the replay", replayed, source(window(0, 0)));
    }

    /** Front door (2 ch), Yard (4 ch) and Shop (1 ch) stored, the live page open, its channel panel shown. */
    private void threeDevicesPanel() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        openLive(false);
        click(R.id.action_right_bto);
    }

    @Test
    public void stopAllClosesTheStreamOfEveryWindowOnTheDevicesAndPlaysThemAgain() throws Exception {
        threeDevicesPanel();
        // Yard channel 2 and Shop channel 0 are ticked, then Front door channels 0 and 1: four
        // windows.
        tick(1, 2);
        tick(2, 0);
        tickAndStart(0, 0, 1);
        waitFor("four windows play", () -> shows(window(0, 0)) && shows(window(0, 1)) && shows(window(0, 2)) && shows(window(0, 3)));
        List<StandInDevices.Device> devices = List.of(StandInDevices.find("av0100000001"),
                StandInDevices.find("se0200000002"), StandInDevices.find("ch0300000003"));
        // openStreams lists the channel numbers a device has open at that moment.
        assertEquals(List.of(0, 1), devices.get(0).openStreams());
        CheckBox stopAll = (CheckBox) main.findViewById(R.id.liveview_stop_selector);
        // Waits past a second before the first tap as well, so it is not refused as too close to
        // the start.
        Thread.sleep(1100);
        stopAll.performClick();
        waitFor("no stream open", () -> devices.stream().allMatch(d -> d.openStreams().isEmpty()));
        Thread.sleep(1100); // taps within a second are refused
        stopAll.performClick();
        waitFor("all windows play again", () -> shows(window(0, 0)) && shows(window(0, 1)) && shows(window(0, 2)) && shows(window(0, 3)));
        // After the replay Yard again has only channel 2 open, so only the channels that were
        // playing are reopened.
        assertEquals(List.of(2), devices.get(1).openStreams());
    }

    /** The middle of a view, in the screen's coordinates. */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Adds half the size to the top-left corner in window coordinates, the same coordinates
        // the decor view's touch events use.
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** Long-presses the window, moves the finger to the point, holds it there for holdMs and lifts it. */
    private void drag(View window, float[] to, long holdMs) {
        View screen = main.getWindow().getDecorView();
        float[] from = centre(window);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Waits past the long-press timeout so the grid starts the drag before the finger moves.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        // One MOVE jumps straight to the target; the shared downTime t ties all three events into
        // one gesture.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        // holdMs keeps the finger still at the target; the page-edge drag holds a second so the
        // grid turns the page.
        idle(holdMs);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle(200);
    }

    @Test
    public void aDraggedWindowSwapsWithTheOneItIsDroppedOnMovesPageAtTheEdgeAndStopsOnTheRemoveZone() {
        threeDevicesPanel();
        // Yard channels 0 and 1 and Shop channel 0 are ticked, then Front door 0 and 1: five
        // channels.
        tick(1, 0, 1);
        tick(2, 0);
        tickAndStart(0, 0, 1);
        click(R.id.liveview_page_four_img); // five channels: two pages of four
        assertEquals(2, columns());
        waitFor("four windows play", () -> shows(window(0, 0)) && shows(window(0, 1)) && shows(window(0, 2)) && shows(window(0, 3)));
        DeviceInfo one = window(0, 0).getItem();
        DeviceInfo three = window(0, 2).getItem();
        // Dropping window 0 on window 2 swaps their items, and both windows keep playing.
        drag(window(0, 0), centre(window(0, 2)), 0);
        assertSame(three, window(0, 0).getItem());
        assertSame(one, window(0, 2).getItem());
        assertTrue(shows(window(0, 0)) && shows(window(0, 2)));

        DeviceInfo four = window(0, 3).getItem();
        // Before the drop the device has this window's channel open; dropping it on the grid's top
        // strip must close that stream.
        assertTrue(StandInDevices.find(four.getDevno()).openStreams().contains(four.getChannel()));
        int[] grid = new int[2];
        grid().getLocationInWindow(grid);
        drag(window(0, 3), new float[]{grid[0] + grid().getWidth() / 2f, grid[1] + 2}, 0); // the remove zone on top
        waitFor("its stream closed", () -> !StandInDevices.find(four.getDevno()).openStreams().contains(four.getChannel()));

        DeviceInfo two = window(0, 1).getItem();
        // Dropped two pixels inside the grid's right edge after a one-second hold, the window must
        // move to page 1.
        drag(window(0, 1), new float[]{grid[0] + grid().getWidth() - 2, centre(window(0, 1))[1]}, 1000);
        assertEquals(1, grid().currentPage());
        boolean moved = false;
        // Scans page 1 until getView returns null, looking for the dragged item in a window that
        // still shows frames.
        for (int i = 0; grid().getView(1, i) != null; i++) moved |= window(1, i).getItem() == two && shows(window(1, i));
        assertTrue("on the next page, playing", moved);
    }

    @Test
    public void snapshotSavesTheSelectedWindowsFrameWithTheShutterSound() {
        playTwo();
        shutterSound();
        // The capture must write one JPEG named after the selected window's device number,
        // followed by digits.
        click(R.id.ckBoxScreenShot);
        File[] jpg = saved(".jpg");
        assertEquals(1, jpg.length);
        assertTrue(jpg[0].getName().matches("av0100000001-\\d+\\.jpg"));
        assertTrue(jpg[0].length() > 0);
    }

    @Test
    public void recordRunsUntilTheSecondTap() throws Exception {
        playTwo();
        // The source is read before recording starts so the same object can be polled after the
        // second tap.
        GlnkDataSource source = source(window(0, 0));
        click(R.id.ckBoxRecord);
        assertTrue(source.isRecordingVideo());
        // The selected window shows a record frame while recording.
        assertEquals(View.VISIBLE, window(0, 0).findViewById(R.id.window_record_frame).getVisibility());
        idle(1000);
        click(R.id.ckBoxRecord);
        waitFor("recording stops", () -> !source.isRecordingVideo());
        File[] mp4 = saved(".mp4");
        assertEquals(1, mp4.length);
        assertTrue(mp4[0].getName().matches("av0100000001-\\d+\\.mp4"));
        assertTrue(mp4[0].length() > 0);
    }

    @Test
    public void listenAndPushToTalk() throws Exception {
        playTwo();
        PlayItemContainer w = window(0, 0);
        GlnkDataSource source = source(w);
        // player is a private field of the window; its private speakerMute and microphoneMute
        // flags give the audio state.
        Object player = field(w, "player");
        click(R.id.ckBoxTrack);
        assertTrue(source.isTracking() && w.isTrackFlag);
        assertEquals(false, field(player, "speakerMute"));
        click(R.id.ckBoxTrack); // listen off: the speaker is muted
        assertFalse(w.isTrackFlag);
        assertEquals(true, field(player, "speakerMute"));
        CheckBox talk = main.findViewById(R.id.liveview_voicetalk_selector);
        talk.performClick();
        idle(0);
        assertFalse(source.isTalking()); // no RECORD_AUDIO yet: it is asked for
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the second tap starts talking with the microphone muted
        // until the talk button is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        talk.performClick();
        idle(0);
        assertTrue(source.isTalking());
        assertEquals(View.VISIBLE, main.findViewById(R.id.liveview_talk_button_frame).getVisibility());
        assertEquals(true, field(player, "microphoneMute"));
        View hold = main.findViewById(R.id.talking);
        long t = SystemClock.uptimeMillis();
        // Pressing the talk button unmutes the microphone and shows the talking text; lifting the
        // finger mutes it again.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(false, field(player, "microphoneMute"));
        assertEquals(main.getString(R.string.btnTalking), ((TextView) main.findViewById(R.id.tv_talking)).getText().toString());
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(true, field(player, "microphoneMute"));
        talk.performClick();
        idle(0);
        assertFalse(source.isTalking());
    }

    @Test
    public void talkTurnsListeningOnForTheWindow() throws Exception {
        playTwo();
        PlayItemContainer w = window(0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.liveview_voicetalk_selector);
        // Starting talk also ticks the listen box and turns tracking on for the window and its
        // item.
        assertTrue(source(w).isTracking() && ((CheckBox) main.findViewById(R.id.ckBoxTrack)).isChecked());
        assertTrue(w.isTrackFlag);
        assertTrue(w.getItem().isTrack());
    }

    @Test
    public void ptzCommandsReachTheDevice() {
        playTwo();
        // from one window: in a multi-window layout the PTZ box switches to one window, and that switch closes its bar
        click(R.id.liveview_page_one_img);
        assertEquals(1, columns());
        click(R.id.liveview_ptz_selector);
        assertEquals(View.VISIBLE, main.findViewById(R.id.liveview_ptz_frame).getVisibility());
        View container = main.findViewById(R.id.gridview_container);
        long t = SystemClock.uptimeMillis();
        // The 300-pixel swipe across the container is the first action, and the check at the end
        // expects the first non-zero command to be 12.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 100, 0));
        click(R.id.ptz_focal_length);
        click(R.id.ptz_pop_focal_length_add);
        click(R.id.ptz_pop_focal_length_subtract);
        click(R.id.ptz_focus);
        click(R.id.ptz_pop_focus_add);
        click(R.id.ptz_aperture);
        click(R.id.ptz_pop_aperture_subtract);
        click(R.id.ptz_preset_point);
        click(R.id.ptz_pop_preset_set);
        click(R.id.ptz_pop_preset_get);
        click(R.id.ptz_auto);
        idle(1000);
        List<Integer> cmds = new ArrayList<>();
        // Each recorded command is an int pair: the first element must be 0 for every command, and
        // pairs with a zero second element are skipped.
        for (int[] c : StandInDevices.find("av0100000001").ptzCommands()) {
            assertEquals(0, c[0]);
            if (c[1] != 0) cmds.add(c[1]);
        }
        assertTrue(cmds.toString(), cmds.containsAll(List.of(12, 6, 5, 7, 14, 17, 16, 15)));
        assertEquals(12, (int) cmds.get(0));
    }

    @Test
    public void qualityDigitalZoomAndFitOrFill() {
        playTwo();
        CheckBox hd = main.findViewById(R.id.liveview_quality_selector);
        hd.performClick(); // HD: the window reopens the main stream (type 0); its login ticks the box
        assertEquals(main.getString(com.common.gooclient.R.string.kSwitchingStream), ShadowToast.getTextOfLatestToast());
        // streamTypes(0) lists the stream types opened for channel 0; the box is ticked only once
        // the window's login has run.
        waitFor("HD", () -> List.of(0).equals(StandInDevices.find("av0100000001").streamTypes(0)) && hd.isChecked());
        assertEquals(7, window(0, 0).getCurrentVideoMode());
        hd.performClick(); // back to SD: the sub stream (type 1)
        waitFor("SD", () -> List.of(1).equals(StandInDevices.find("av0100000001").streamTypes(0)) && !hd.isChecked());
        // Digital zoom makes the container intercept touches and switches to one window.
        click(R.id.ckBoxZoom);
        assertTrue(((CheckBox) main.findViewById(R.id.ckBoxZoom)).isChecked());
        assertTrue(((TouchInterceptLayout) main.findViewById(R.id.gridview_container)).isInterceptZoom());
        assertEquals(1, columns());
        CheckBox fill = main.findViewById(R.id.screen_type_cb);
        // The fill box toggles, so the expected stored Video_Style value depends on its state
        // before the tap.
        boolean filled = fill.isChecked();
        fill.performClick();
        AppPreferences settings = AppPreferences.getPreferences(main, "Settings");
        assertEquals(filled ? "原始比例" : "铺满窗口", settings.getStringPreferences("Video_Style", ""));
    }

    @Test
    public void favouriteButtonKeepsTheChannelLocallyAndTheFavouritesPanelPlaysIt() {
        playTwo();
        // Selects window 1, Front door channel 1; the favourite box then saves that channel in the
        // local favourites JSON.
        window(0, 1).performClick();
        idle(300);
        click(R.id.liveview_collection_selector);
        assertEquals(View.VISIBLE, main.findViewById(R.id.liveview_collection_frame).getVisibility());
        CheckBox channel = main.findViewById(R.id.cb_collection_channel);
        assertFalse(channel.isChecked());
        channel.performClick();
        String json = AppPreferences.getPreferences(main, "Settings").getNativeCollectionChannel();
        assertTrue(json, json.contains("av0100000001") && json.contains("[1]"));
        assertTrue(window(0, 1).isCollection());
        click(R.id.action_right_bto);
        click(R.id.rb_collection_channel);
        idle(100);
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The start button reads kStartLiveView followed by the ticked count, so stripping that
        // text must leave "(1)".
        assertEquals("ticked, as it plays", "(1)", ((TextView) main.findViewById(R.id.start_liveview)).getText().toString()
                .replace(main.getString(R.string.kStartLiveView), ""));
        tickAndStart(0); // start only
        waitFor("the favourite plays", () -> shows(window(0, 0)) && window(0, 0).getItem().getChannel() == 1);
        assertEquals(1, columns());
    }

    @Test
    public void aNewFavouriteOnTopLeavesTheDeletedDeviceTheOneLongPressed() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        openLive(false);
        click(R.id.action_right_bto);
        // Ticks Yard channel 0 and names a new favourite "Mine"; it is listed on top, so Front
        // door moves down to group 1.
        tick(1, 0);
        idle(0);
        click(R.id.favorite_add_imageview);
        // The name dialog's view is the EditText itself.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Mine");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        // Three groups: the new favourite on top, then the two devices.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        FavouritesTest.longPressDelete(list, 1, -1, 1); // Front door, below the new favourite
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("$Yard=se0200000002"), Devices.storedNames());
    }

    @Test
    public void aDevicesLastFavouriteRemovedInTheFavouritesPanelStaysRemoved() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        AppPreferences prefs = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        prefs.saveNativeCollectionChannel("{\"mList\":[{\"channelList\":[1],\"devno\":\"av0100000001\"}]}");
        openLive(false);
        click(R.id.action_right_bto);
        click(R.id.rb_collection_channel);
        idle(100);
        ExpandableListView list = main.findViewById(R.id.channel_expandablelistview);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Deleting a favourite channel needs no confirmation, unlike deleting a device, so the
        // stored JSON is read right away.
        FavouritesTest.longPressDelete(list, 0, 0, 0);
        assertEquals("{\"mList\":[]}", prefs.getNativeCollectionChannel()); // what the next local login reads
    }

    /** The pop-up the live page shows last (the group pop-up, or its list of groups). */
    private static View popup() {
        // The group pop-ups are popup windows, so the latest one is read from the shadow
        // application rather than as a dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** In the group pop-up, opens the list of groups and picks one. */
    private static void pickGroup(View groupPopup, int position) {
        // play_view_tv opens a second pop-up, so the list is found in that newest pop-up and not
        // in groupPopup.
        groupPopup.findViewById(R.id.play_view_tv).performClick();
        ((ListView) popup().findViewById(R.id.lv_result)).performItemClick(null, position, position);
    }

    @Test
    public void aChannelGoesIntoALocalGroupThatLacksItsDevice() {
        AppPreferences settings = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        // "Night watch" holds Front door channel 0 and "Back" only Yard channel 1, so Back lacks
        // Front door.
        settings.saveNativeCollectionPackage("{\"mList\":[{\"packageName\":\"Night watch\",\"mDevnoList\":[{\"channel\":[0],\"devno\":\"av0100000001\"}]},"
                + "{\"packageName\":\"Back\",\"mDevnoList\":[{\"channel\":[1],\"devno\":\"se0200000002\"}]}]}");
        playTwo();
        // Window 1 plays Front door channel 1; adding it to group 1, "Back", appends a new device
        // entry after Yard's.
        window(0, 1).performClick();
        idle(300);
        click(R.id.liveview_collection_selector);
        click(R.id.cb_collection_play);
        View groups = popup();
        pickGroup(groups, 1);
        groups.findViewById(R.id.confirm_tv).performClick();
        // Both entries gain "status":0 once the group list is written back.
        assertTrue(settings.getNativeCollectionPackage(), settings.getNativeCollectionPackage().contains("\"packageName\":\"Back\",\"mDevnoList\":"
                + "[{\"channel\":[1],\"devno\":\"se0200000002\",\"status\":0},{\"channel\":[1],\"devno\":\"av0100000001\",\"status\":0}]"));
    }

    /** The app started with ann's login stored, logged in at the start; her front door's channel 1 playing. */
    private void playAsStoredUser() {
        AppPreferences settings = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        // With a user and password saved, the app logs in by itself at start; the wait covers the
        // login and the device list arriving.
        settings.saveStringPreferences("user", "ann");
        settings.saveStringPreferences("pwd", "pw1");
        main = launchApp();
        waitFor("login", () -> AppPresenter.loginInstance != null && MonitorApp.mBeanCollections.dlist != null);
        idle(1100);
        main.findViewById(R.id.action_right_bto).performClick();
        idle(100);
        // Group 0 is the account's only device; its channel 1 is ticked and started.
        tickAndStart(0, 1);
        waitFor("the channel plays", () -> shows(window(0, 0)));
    }

    @Test
    public void aNewAccountGroupLeavesThePickedOneAsItWas() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"});
        Devices.server("setPackage.php", "ua", "ann", "package", "p1", "flag", "1", "packageName", "Night watch", "devno", "av0100000001", "channel", "0");
        playAsStoredUser();
        click(R.id.liveview_collection_selector);
        click(R.id.cb_collection_play);
        View groups = popup();
        pickGroup(groups, 0); // Night watch, then the user creates a group instead
        // Opens the group list again and chooses create; the new name is typed into the group
        // pop-up.
        groups.findViewById(R.id.play_view_tv).performClick();
        popup().findViewById(R.id.create_a_play_group).performClick();
        ((EditText) groups.findViewById(R.id.play_new_view_name_edt)).setText("Front");
        groups.findViewById(R.id.confirm_tv).performClick();
        waitFor("setPackage.php", () -> main.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject packs = Devices.server("getPackageList.php", "ua", "ann").getAsJsonObject("packList");
        // remove checks p1 unchanged and leaves only the new group, under any numeric id, holding
        // channel 1.
        assertEquals("{\"packageName\":\"Night watch\",\"av0100000001\":[\"0\"]}", packs.remove("p1").toString());
        assertTrue(packs.toString(), packs.toString().matches("\\{\"\\d+\":\\{\"packageName\":\"Front\",\"av0100000001\":\\[\"1\"]}}"));
    }

    @Test
    public void withAnAccountTheChoiceIsSavedAsPwdLastPlayAndTheFavouriteGoesToTheServer() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"});
        playAsStoredUser();
        List<PwdLastPlay> last = AppPresenter.getDaoSession().getPwdLastPlayDao().loadAll();
        assertEquals(1, last.size());
        // One row holds the device number with the channel appended; e.g. "av0100000001" and
        // channel 1 give "av01000000011".
        assertEquals("av01000000011", last.get(0).getGids());
        click(R.id.liveview_collection_selector);
        click(R.id.cb_collection_channel);
        // accountServer comes from AppTest; it is polled until the device's favourite channelList
        // reads "[1]".
        waitFor("favourite on the server", () -> "[1]".equals(accountServer.accounts.get("ann").devices
                .get("av0100000001").get("channelList").getAsString()));
    }
}
