/*
 * Drives the app's two playback paths end to end under Robolectric: a timeline player whose
 * channels are picked from a list, and a file-list player reached through a device search. Each
 * test seeds local devices, launches the app, logs in locally and opens a side-menu page through
 * openPage. It then works the UI with clicks, dialogs and synthetic touch events, and waits on the
 * simulated devices with waitFor and idle. openPage sets main and startTimeline sets page, and
 * window and dragTimeBarTo read those fields, so the setup helpers must run first.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.RecordVersionManager;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.activity.GlnkPlayBackActivity2;
import com.jaldezo.monitor.activity.SearchPlaybackActivity;
import com.jaldezo.monitor.filelistplayback.SingleVideoView;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.ui.component.MyDatePicker;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import glnk.client.StandInDevices;

/**
 * Timeline playback (side menu > FragmentPlayback > ChannelListPlayBackActivity) and file-list playback (side menu >
 * FragmentSearchPlayback > SearchPlaybackActivity > GlnkPlayBackActivity2) against the stand-in devices' recordings
 * of 6 and 7 May 2024, with the devices stored locally and a local login.
 */
public class PlaybackTest extends AppTest {
    /**
     * Set by openPage; the helpers and tests that read it must run after that call.
     */
    MainActivity main;

    /** Local devices, app start, local login, then the side-menu entry with this icon. */
    <F extends Fragment> F openPage(int menuIcon, Class<F> page) {
        // Devices must be stored before launchApp so the app finds them at start. The
        // dollar-prefixed second device is the one the tests expect to be searched with version
        // type 1.
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("se0200000002", "$Yard", "admin", "yard2024", 4));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        main = launchApp();
        main.findViewById(R.id.btn_native_login_login).performClick();
        idle(100);
        openMenu(main, menuIcon);
        // The fragment manager can hold several fragments, so only an added, visible instance of
        // the requested class counts. A hidden copy of the page is skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.isAdded() && !f.isHidden()) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * Returns the index of the first group whose title text contains the given string, so a longer
     * name that contains it also matches. Throws AssertionError when no group matches.
     */
    static int group(ExpandableListView list, String title) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Inflates a fresh group view with no convertView, so the adapter data is read even if
            // the list has not laid out any rows yet.
            View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
            if (((TextView) row.findViewById(R.id.channel_listitem_text_0)).getText().toString().contains(title)) return g;
        }
        throw new AssertionError(title);
    }

    /**
     * Depth-first search for the first Button whose text equals the given string exactly.
     * contentEquals compares against any CharSequence, including styled text. Returns null when
     * nothing matches, so a caller that clicks the result fails with a NullPointerException.
     */
    static View button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    FragmentPlayback page;

    /**
     * Returns the playback window at this index in the page's grid; page must already be set by
     * startTimeline.
     */
    PlayItemContainer window(int index) {
        return (PlayItemContainer) page.gridview.getView(0, index);
    }

    /**
     * clear() zeroes every field, milliseconds included, so the result is a whole minute in the
     * default time zone. For example, at(6, 8, 0) is 08:00:00.000 on day 6.
     */
    static long at(int day, int h, int mi) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, h, mi, 0);
        return c.getTimeInMillis();
    }

    /** Timeline playback of these channels of one device on a day of May 2024, as picked in the channel list. */
    void startTimeline(String device, int day, int... channels) {
        page = openPage(R.drawable.new_menu_search_playback, FragmentPlayback.class);
        // The right-hand action button opens the channel picker activity, which follow returns.
        main.findViewById(R.id.action_right_bto).performClick();
        ChannelListPlayBackActivity pick = follow(main, ChannelListPlayBackActivity.class);
        ((CheckBox) pick.findViewById(R.id.cbox_time_start)).setChecked(true);
        // Checking the start box is what shows the date/time picker layout, which the next line
        // verifies.
        RelativeLayout picker = pick.findViewById(R.id.date_time_picker_layout);
        assertEquals(View.VISIBLE, picker.getVisibility());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(day, 0, 0));
        ((MyDatePicker) ReflectionHelpers.getField(pick, "myDatePicker")).setCalendar(c); // the day tapped in the calendar
        // OK commits the chosen day. The end box then reads that day at 24:00, so the search
        // covers the whole day.
        button(picker, "OK").performClick();
        // The literal "0" prefix only forms the right text for single-digit days, such as the 6
        // and 7 used here.
        assertTrue(((CheckBox) pick.findViewById(R.id.cbox_time_end)).getText().toString().contains("2024-05-0" + day + " 24:00"));
        ExpandableListView list = pick.findViewById(R.id.playback_channel_expandablelistview);
        for (int ch : channels) {
            // Each channel number is a child position inside the device's group. Clicking the
            // freshly built child view selects that channel.
            list.getExpandableListAdapter().getChildView(group(list, device), ch, false, null, list).performClick();
        }
        idle(200);
        pick.findViewById(R.id.playback_start_btn).performClick();
        // Starting playback finishes the picker. The 1100 ms idle gives the page time to open its
        // windows.
        assertTrue(pick.isFinishing());
        idle(1100);
    }

    /**
     * Formats each file as "dd HH:mm:ss-HH:mm:ss" and joins the entries with spaces. For example,
     * a file from 08:00 to 08:10 on day 6 gives "06 08:00:00-08:10:00". Locale.US keeps the digits
     * ASCII, and an empty list yields "".
     */
    static String spans(List<RemoteFile> files) {
        StringBuilder b = new StringBuilder();
        for (RemoteFile f : files) b.append(new SimpleDateFormat("dd HH:mm:ss", Locale.US).format(f.getStartMills()))
                .append('-').append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(f.getEndMills())).append(' ');
        return b.toString().trim();
    }

    @Test
    public void timelinePlaysTheDaysRecordingsOfEachChosenChannelAndShowsThemOnTheTimeBar() {
        startTimeline("Front door", 6, 0, 1);
        waitFor("both windows play", () -> window(0).isRemoteFilePlaying() && window(1).isRemoteFilePlaying());
        // A device whose name has no dollar prefix is searched with version type 0.
        assertEquals(0, RecordVersionManager.getInstance().getVersionType());
        assertEquals("06 08:00:00-08:10:00 06 09:15:00-09:17:30", spans(window(0).getRemoteFiles()));
        assertEquals("06 08:00:00-08:20:00", spans(window(1).getRemoteFiles()));
        // The time bar's id comes from a different R class than the app's other views.
        TimeBar bar = page.getView().findViewById(com.common.gooclient.R.id.playback_timebar);
        idle(1000);
        // After the idle, the bar shows the same file list as window 0.
        assertEquals(spans(window(0).getRemoteFiles()), spans(bar.getRemoteFiles()));
        // The centre must fall inside the first minute of the earliest file, so playback began at
        // that file's start.
        assertTrue(bar.getCenterTime() >= at(6, 8, 0) && bar.getCenterTime() < at(6, 8, 1));
    }

    @Test
    public void aDollarNamedDeviceIsSearchedWithVersionOneEachWindowPlaysItsOwnAndAnEmptyDayShowsNoData() {
        // Channels 0, 2 and 3 fill windows 0, 1 and 2 in that order.
        startTimeline("$Yard", 6, 0, 2, 3);
        waitFor("the channels with recordings play", () -> window(0).isRemoteFilePlaying() && window(1).isRemoteFilePlaying());
        assertEquals(1, RecordVersionManager.getInstance().getVersionType());
        assertEquals("06 07:00:00-07:30:00 06 07:30:00-07:32:00", spans(window(0).getRemoteFiles()));
        assertEquals("06 22:00:00-22:05:00", spans(window(1).getRemoteFiles()));
        // Window 1 starts at its own recording at 22:00 rather than following window 0's time.
        assertTrue(window(1).getCurrentRemotePosition() >= at(6, 22, 0));
        assertEquals(0, window(2).getRemoteFiles().size());
        assertFalse(window(2).isRemoteFilePlaying());
        TextView status = window(2).findViewById(R.id.window_bottom_textview);
        // The no-data text is set asynchronously, so the test waits for it instead of asserting it
        // at once.
        waitFor("no data", () -> main.getString(R.string.no__data_on_the_day).contentEquals(status.getText()));
    }

    @Test
    public void stoppingADayWithoutRecordingsClosesItsSearch() {
        startTimeline("$Yard", 6, 3);
        TextView status = window(0).findViewById(R.id.window_bottom_textview);
        waitFor("no data", () -> main.getString(R.string.no__data_on_the_day).contentEquals(status.getText()));
        // The stop control is found by an id equal to its drawable resource id. The other toolbar
        // controls below are found the same way.
        page.getView().findViewById(R.drawable.liveview_stop_selector).performClick();
        // Passes only once the device's list of open streams is empty.
        waitFor("no connection open", () -> StandInDevices.find("se0200000002").openStreams().isEmpty());
    }

    /** Drags the time bar so that its centre moves to this time. */
    void dragTimeBarTo(long to) {
        TimeBar bar = page.getView().findViewById(com.common.gooclient.R.id.playback_timebar);
        // Drawing once gives the bar the geometry it has after a real frame, before any touch is
        // measured.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888))); // as on screen
        // The bar's width is treated as four hours, and moving the finger right moves the centre
        // earlier, hence the minus sign. For example, with a width of 1080 px and a target 30
        // minutes after the centre, dx = -(1800000 × 1080 / 14400000) = -135 px. The float cast
        // keeps the product from overflowing.
        float dx = -(float) (to - bar.getCenterTime()) * bar.getWidth() / (4 * 3600 * 1000);
        // A down at x = 500 and an up at 500 + dx, with no move events between them, form the
        // whole drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500 + dx, 10, 0));
    }

    @Test
    public void aDragBegunWithinASecondOfTheLastSeeksOnlyWhenReleased() {
        // A standalone bar laid out by hand, with no page or playback behind it, so only the
        // listener sees the seeks.
        TimeBar bar = new TimeBar(Devices.app());
        bar.layout(0, 0, 1080, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(1080, 100, Bitmap.Config.ARGB_8888)));
        // A one-element array lets the anonymous listener increment the count.
        int[] seeks = {0};
        bar.setTimeBarListener(new TimeBar.TimeBarListener() {
            public void onUserTouchDown() {
            }

            public void onUserTouchCancel() {
            }

            public boolean onTimeChoose(long time) {
                seeks[0]++;
                return true;
            }
        });
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 10, 0));
        idle(500);
        // The second press comes 500 ms after the first release, inside the one-second window.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        idle(1100); // the finger is still down
        // Holding the finger down for 1.1 s must not trigger any seek.
        assertEquals(0, seeks[0]);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 10, 0));
        idle(1100);
        // Exactly one onTimeChoose call is counted across both drags, and it comes only after the
        // second release.
        assertEquals(1, seeks[0]);
    }

    @Test
    public void aWindowGoesOnWithTheNextRecordingOfTheDay() {
        startTimeline("$Yard", 6, 0);
        waitFor("the window plays", () -> window(0).isRemoteFilePlaying());
        idle(1000);
        // Moves the centre to 07:29:56, four seconds before the first recording ends at 07:30:00.
        dragTimeBarTo(at(6, 7, 29) + 56000);
        // The window must roll into the 07:30:00 recording on its own and reach 2 s into it.
        waitFor("the next recording", () -> window(0).getCurrentRemotePosition() >= at(6, 7, 30) + 2000);
    }

    @Test
    public void timelineSeeksBySpeedPausesAndTakesSnapshotsRecordingsAndSound() {
        startTimeline("Front door", 6, 0);
        waitFor("the window plays", () -> window(0).isRemoteFilePlaying());
        idle(1000);
        dragTimeBarTo(at(6, 9, 16));
        // Allows the position to be 1 s early to 3 s late of the target, for seek and buffering
        // slack.
        waitFor("the seek to 09:16", () -> window(0).getCurrentRemotePosition() >= at(6, 9, 16) - 1000
                && window(0).getCurrentRemotePosition() < at(6, 9, 16) + 3000);
        long pos;

        ((RadioButton) page.getView().findViewById(R.id.playback_speed_double)).performClick();
        pos = window(0).getCurrentRemotePosition();
        idle(10000);
        // At double speed, 10 s of idle should move the recording about 20 s, plus or minus 1. The
        // integer division truncates to whole seconds.
        assertEquals(20, (window(0).getCurrentRemotePosition() - pos) / 1000, 1);
        // The same button pauses and resumes playback.
        View pause = page.getView().findViewById(R.drawable.playback_playpause_s);
        pause.performClick();
        assertFalse(window(0).isRemoteFilePlaying());
        pos = window(0).getCurrentRemotePosition();
        idle(3000);
        // The position must stay frozen while paused.
        assertEquals(pos, window(0).getCurrentRemotePosition());
        pause.performClick();
        assertTrue(window(0).isRemoteFilePlaying());

        // Gives every data source empty media info, so the shutter sound's MediaPlayer can load
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // the shutter sound
        File dir = AppPresenter.getSaveCacheDir(main);
        page.getView().findViewById(R.drawable.liveview_capturepic_selector).performClick();
        // A snapshot is saved to the cache directory as exactly one .jpg file whose name starts
        // with the device id.
        assertEquals(1, dir.listFiles((d, n) -> n.startsWith("av0100000001-") && n.endsWith(".jpg")).length);
        CheckBox record = page.getView().findViewById(R.drawable.playback_cut_s);
        record.performClick();
        // The record checkbox toggles recording in the current window.
        assertTrue(window(0).isRecording());
        idle(1000);
        record.performClick();
        assertFalse(window(0).isRecording());
        // Stopping the recording leaves exactly one .mp4 file with the same device-id prefix.
        assertEquals(1, dir.listFiles((d, n) -> n.startsWith("av0100000001-") && n.endsWith(".mp4")).length);
        CheckBox sound = page.getView().findViewById(R.drawable.liveview_sound_selector);
        // Reads the current state first, so the test passes whether sound started on or off.
        boolean on = window(0).isTrackFlag;
        sound.performClick();
        assertEquals(!on, window(0).isTrackFlag);
    }

    /** Picks item `which` of the single-choice dialog the view opens. */
    static void choose(View opener, int which) {
        // Click the view first, so the dialog it opens becomes the latest one.
        opener.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the list position with a null view and an id equal to the position. idle(0) then
        // runs the posted tasks.
        d.getListView().performItemClick(null, which, which);
        idle(0);
    }

    SearchPlaybackActivity search(String device) {
        return search(openPage(R.drawable.new_menu_playback, FragmentSearchPlayback.class), device);
    }

    /** Taps the device's row in the file-list page. */
    SearchPlaybackActivity search(FragmentSearchPlayback page, String device) {
        // Every row with a matching name is clicked, with no break. follow then returns the
        // activity those clicks started.
        ListView devices = page.getView().findViewById(R.id.list_view_equipment);
        for (int p = 0; p < devices.getAdapter().getCount(); p++) {
            View row = devices.getAdapter().getView(p, null, devices);
            if (device.contentEquals(((TextView) row.findViewById(R.id.devicemanager_device_name)).getText())) {
                devices.performItemClick(row, p, p);
            }
        }
        return follow(main, SearchPlaybackActivity.class);
    }

    /** Start date via the date then time dialog; the end time keeps 23:59. */
    static void pickDay(SearchPlaybackActivity s, int y, int m, int d) {
        // Tapping the start-time row opens a date dialog. Confirming it opens a time dialog, and
        // both are confirmed with their defaults, except that the month is zero-based as in
        // Calendar.
        s.findViewById(R.id.start_time_rl).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(y, m, d);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time dialog appear before it is fetched as the latest dialog.
        idle(0);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void fileListFindsTheChosenTypeAndPlaysItOnItsChannel() {
        SearchPlaybackActivity s = search("$Yard");
        // Channel and record type are chosen by list position, not by label.
        choose(s.findViewById(R.id.channel_rl), 2);
        choose(s.findViewById(R.id.record_type_rl), 3);
        pickDay(s, 2024, Calendar.MAY, 6);
        // Confirming the time dialog unchanged leaves the start at midnight.
        assertEquals("2024-05-06-00-00-00", ((TextView) s.findViewById(R.id.start_time_tv)).getText().toString());
        s.findViewById(R.id.right_tv).performClick();
        ListView files = s.findViewById(R.id.list_view);
        waitFor("the list", () -> files.getVisibility() == View.VISIBLE && files.getAdapter().getCount() == 1);
        View row = files.getAdapter().getView(0, null, files);
        files.performItemClick(row, 0, 0);
        GlnkPlayBackActivity2 player = follow(s, GlnkPlayBackActivity2.class);
        SingleVideoView video = player.findViewById(R.id.video_window);
        waitFor("the file plays", video::isPlaying);
        // The played source is on channel 2, the same position chosen in the channel dialog.
        assertEquals(2, StandInDevices.channelOf(video.getSource().getGlnkChannel()));
        SeekBar seek = player.findViewById(R.id.seekbar);
        // A maximum of 300 fits one step per second of the five-minute 22:00–22:05 recording on
        // this channel.
        assertEquals(300, seek.getMax());
        // x is the middle of the track, inside the padding, so a down and up there taps the bar at
        // about half its range, near 150.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f, 0));
        idle(6500);
        // After 6.5 s more of play, the progress must lie between 150 and 160.
        assertTrue("progress " + seek.getProgress(), seek.getProgress() >= 150 && seek.getProgress() <= 160);
    }

    @Test
    public void underALocalLoginTheFileListShowsAndOpensTheLocalDevicesWhileACloudListIsHeld() {
        FragmentSearchPlayback page = openPage(R.drawable.new_menu_playback, FragmentSearchPlayback.class);
        ArrayList<BeanCollections.DeviceBean> cloud = new ArrayList<>(); // still held from a cloud session
        cloud.add(Devices.bean("cl0900000009", "Cloud cam", "admin", "", 1));
        // Replaces the app-wide device list with a cloud-only list while the local login stays
        // active.
        MonitorApp.mBeanCollections.dlist = cloud;
        // Switching to another menu page and back makes the file-list page show again with the
        // replaced list present.
        openMenu(main, R.drawable.new_menu_image);
        openMenu(main, R.drawable.new_menu_playback);
        SearchPlaybackActivity s = search(page, "Shop");
        // The opened search activity must hold the local device, not the cloud one.
        assertEquals("ch0300000003", ReflectionHelpers.<BeanCollections.DeviceBean>getField(s, "deviceInfo").devno);
    }

    @Test
    public void fileListSaysWhenNothingOfTheTypeIsFoundAndPlaysAsTheDevicesUser() {
        SearchPlaybackActivity s = search("Shop");
        choose(s.findViewById(R.id.record_type_rl), 1);
        pickDay(s, 2024, Calendar.MAY, 7);
        s.findViewById(R.id.right_tv).performClick();
        // Waits until the latest dialog is showing and has its content view, since the search
        // answers asynchronously.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        assertEquals(s.getString(R.string.no_data_on_the_time),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_bt).performClick();
        // After the dialog is acknowledged, the file list stays hidden.
        assertEquals(View.GONE, s.findViewById(R.id.list_view).getVisibility());

        // Record type 4 on the same day finds one file.
        choose(s.findViewById(R.id.record_type_rl), 4);
        s.findViewById(R.id.right_tv).performClick();
        ListView files = s.findViewById(R.id.list_view);
        waitFor("the list", () -> files.getVisibility() == View.VISIBLE && files.getAdapter().getCount() == 1);
        View row = files.getAdapter().getView(0, null, files);
        // The row's second child shows the file's start and end times.
        assertEquals("2024-05-07 12:00:00 - 12:02:00", ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        files.performItemClick(row, 0, 0);
        GlnkPlayBackActivity2 player = follow(s, GlnkPlayBackActivity2.class);
        waitFor("the file plays", ((SingleVideoView) player.findViewById(R.id.video_window))::isPlaying);
    }
}
