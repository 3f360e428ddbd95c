/*
 * Tests the pictures screen against real files. saveMedia writes two small pictures and a short
 * MP4 file into the app's save directory with set modification times, and openGrid waits until the
 * app's scan lists all three. The tests then check day grouping and order in the grid, the viewer
 * and player a tap opens, deleting from the grid and from the viewer, the sound coming back when
 * the player closes, and the day a timestamp is filed under. Native graphics mode lets the bitmaps
 * really encode and decode.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;


import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.LocalVideoPlayActivity;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.HackyViewPager;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.tonicartos.widget.jaldezo.GridItem;
import com.tonicartos.widget.jaldezo.ImageDirScanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/** Side menu > pictures: the saved snapshots and recordings by day, the viewer and the video player. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMgrTest extends AppTest {
    /**
     * Set by saveMedia and read by the tests to compare grid paths and to check which files still
     * exist after a delete.
     */
    private File older, newer, video;

    /** Two pictures (6 and 7 May) and a recording (7 May) where the app saves them. */
    private void saveMedia() throws Exception {
        // mkdirs creates the save directory in case the fresh app has not made it yet.
        File dir = AppPresenter.getSaveCacheDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        // Times are parsed in the JVM's default zone, the zone the last test shows the scanner
        // files days in, so each file lands on the day written here.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        older = picture(new File(dir, "IMG-1.jpg"), Bitmap.CompressFormat.JPEG, f.parse("2024-05-06 12:00").getTime());
        newer = picture(new File(dir, "IMG-2.png"), Bitmap.CompressFormat.PNG, f.parse("2024-05-07 10:00").getTime());
        video = new File(dir, "REC-3.mp4");
        // The recording is a fixed 32-byte content; the player test only checks the URI and fires
        // the prepared callback, so nothing decodes it.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
        // Same day as the newer picture, so the two share the first section of the grid.
        video.setLastModified(f.parse("2024-05-07 12:00").getTime());
    }

    private static File picture(File file, Bitmap.CompressFormat format, long time) throws Exception {
        // An 8x8 blue bitmap; the viewer test recognises the decoded picture by its width of 8.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, which would leave an empty file for the
            // scan.
            assertTrue(b.compress(format, 90, out));
        }
        // Set after the stream is closed, since writing to the file updates its modification time.
        file.setLastModified(time);
        return file;
    }

    private MainActivity openPictures() {
        MainActivity main = launchApp();
        openMenu(main, R.drawable.new_menu_image);
        return main;
    }

    /**
     * Takes a one-element array so the caller gets the launched activity back together with the
     * grid.
     */
    private GridView openGrid(MainActivity[] main) throws Exception {
        saveMedia();
        main[0] = openPictures();
        GridView grid = main[0].findViewById(R.id.asset_grid);
        // The scan runs in the background; the grid counts as ready only once its adapter holds
        // all three files.
        waitFor("the scan", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        return grid;
    }

    private static GridItem item(GridView grid, int i) {
        return (GridItem) grid.getAdapter().getItem(i);
    }

    /**
     * Returns the first TextView child of a cell, which carries the day header.
     */
    private static TextView dayLabel(View cell) {
        ViewGroup g = (ViewGroup) cell;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof TextView) return (TextView) g.getChildAt(i);
        }
        throw new AssertionError("no day label");
    }

    @Test
    public void picturesAndVideosAreListedByDayNewestFirstAndOpenInTheViewerAndPlayer() throws Exception {
        MainActivity[] main = new MainActivity[1];
        GridView grid = openGrid(main);
        assertEquals("2024-05-07", item(grid, 0).getTime());
        assertEquals("2024-05-07", item(grid, 1).getTime());
        assertEquals(older.getPath(), item(grid, 2).getPath());
        // The two newer files share a section, showing that the grid groups them by day.
        assertEquals(item(grid, 0).getSection(), item(grid, 1).getSection());
        // the day is written on the first cell of each day only
        View third = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, dayLabel(grid.getAdapter().getView(0, null, grid)).getVisibility());
        assertEquals(View.GONE, dayLabel(grid.getAdapter().getView(1, null, grid)).getVisibility());
        assertEquals("2024-05-06", dayLabel(third).getText().toString());

        // a tap on the older picture opens the viewer at it, showing the picture; a swipe goes to the others
        grid.performItemClick(third, 2, 2);
        ViewPagerActivity viewer = follow(main[0], ViewPagerActivity.class);
        TextView title = viewer.findViewById(R.id.image_view_title);
        assertEquals("3/3", title.getText().toString());
        HackyViewPager pager = viewer.findViewById(R.id.view_pager);
        waitFor("the picture", () -> {
            Drawable d = ((ImageView) pager.findViewWithTag(older.getPath())).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
        });
        // The two newest files share a day, so the test looks up which of positions 0 and 1 is the
        // video instead of assuming their order.
        int videoPos = item(grid, 0).getPath().equals(video.getPath()) ? 0 : 1;
        pager.setCurrentItem(videoPos, false);
        idle(0);
        // The title is the page plus one over the count; e.g. the video at 0 gives "1/3".
        assertEquals((videoPos + 1) + "/3", title.getText().toString());

        // the video page's play button opens the player on that file, which plays once prepared
        ImageButton play = pager.findViewWithTag(videoPos);
        assertNotNull(play);
        play.performClick();
        LocalVideoPlayActivity player = follow(viewer, LocalVideoPlayActivity.class);
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
        // The prepared listener is fired by hand through the shadow, since the video view does not
        // prepare the file itself here.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.localplay_startplaybtn).getVisibility());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void selectedFilesAreDeletedFromTheFolderAndTheGrid() throws Exception {
        MainActivity[] main = new MainActivity[1];
        GridView grid = openGrid(main);
        View edit = main[0].findViewById(R.id.action_right_bto);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(View.VISIBLE, main[0].findViewById(R.id.image_view_toolbar_layout).getVisibility());
        String keep = item(grid, 0).getPath();
        File alsoDeleted = new File(item(grid, 1).getPath());
        // Positions 1 and 2 are ticked in edit mode; position 0 stays unticked and must survive
        // the delete.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        main[0].findViewById(R.id.image_view_delete_btn).performClick();
        // Button 0 of the action sheet confirms the delete.
        clickSheet(0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(keep, item(grid, 0).getPath());
        assertFalse(older.exists());
        assertFalse(alsoDeleted.exists());
        assertTrue(new File(keep).exists());
    }

    @Test
    public void deletingTheLastPictureInTheViewerClosesIt() throws Exception {
        saveMedia();
        ArrayList<GridItem> list = new ArrayList<>();
        // The viewer gets a one-item list directly through the "list" extra, without the grid.
        list.add(new GridItem(older.getPath(), "2024-05-06"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class);
        i.putExtra("list", list);
        ViewPagerActivity viewer = start(ViewPagerActivity.class, i);
        viewer.findViewById(R.id.image_view_delete_btn).performClick();
        clickSheet(0);
        assertFalse(older.exists());
        // With nothing left to show after deleting its only picture, the viewer must finish.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void leavingThePlayerMutedGivesTheSoundBack() throws Exception {
        saveMedia();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayActivity.class);
        i.putExtra("path", video.getPath());
        ActivityController<LocalVideoPlayActivity> player = Robolectric.buildActivity(LocalVideoPlayActivity.class, i).setup();
        AudioManager audio = (AudioManager) player.get().getSystemService(Context.AUDIO_SERVICE);
        // The sound button mutes the music stream; destroying the player must unmute it.
        player.get().findViewById(R.id.localplay_sound_btn).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Runs pause, stop and destroy in order, as leaving the screen does.
        player.pause().stop().destroy();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aFileIsFiledUnderItsDayInThePhonesTimeZone() {
        // The default zone is global to the JVM, so it is restored in finally for the tests that
        // follow.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 2024-05-07 00:30 in Shanghai; its short name "CST" must not be taken for Chicago
            assertEquals("2024-05-07", ImageDirScanner.paserTimeToYM(1715013000000L));
            // Checks the call did not change the default zone as a side effect.
            assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /** Taps a button of the ActionSheet shown last (0 = delete, 1 = cancel). */
    public static void clickSheet(int which) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Expects the sheet's content root to hold a container whose children are the buttons in
        // order.
        ViewGroup content = sheet.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(which).performClick();
        idle(0);
    }
}
