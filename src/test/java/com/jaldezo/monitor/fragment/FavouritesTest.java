/*
 * Checks the two favourites tabs of the devices screen: favourite channels grouped by device, and
 * named favourite groups. Each test seeds devices and favourites either into the local store and
 * the "Settings" preferences, which a local login reads, or onto the server for an account. It
 * then opens a tab and reads the list as the child count of each group. Rows are deleted through a
 * long-press menu, and the result is checked in the stored JSON or by asking the server, with
 * polling where the app calls the server off the main thread.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.entity.PlayInfoMessage;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.DeviceScreens;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FavouritesTest extends DeviceScreens {

    /** Catches what the favourites tab hands the live view. */
    public static class Played {
        /**
         * Filled on whatever thread EventBus delivers on; only Play_Live messages are kept, so
         * other play actions posted meanwhile are not counted.
         */
        public final List<PlayInfoMessage> got = new ArrayList<>();

        /**
         * EventBus finds this handler by its name onEvent and its parameter type once the object
         * is registered.
         */
        public void onEvent(PlayInfoMessage m) {
            if (m.ActionType == PlayInfoMessage.Play_Live) got.add(m);
        }
    }

    /** Side menu > devices, then the given tab (rb_collection_channel or rb_collection_play); returns its list. */
    ExpandableListView openTab(int tab, Class<? extends Fragment> type) {
        // Unlike openDevices in DeviceListTest, this does not launch: main must already be set by
        // launch() and, for an account, by a login.
        main.selectItem(R.drawable.new_menu_set_equipment, "Devices");
        idle(200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEquipment) {
                // Clicks the tab's radio button inside FragmentEquipment's view; the child
                // fragment for that tab is only looked up after the idle lets it attach.
                f.getView().findViewById(tab).performClick();
                idle(300);
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // Both tab fragments hold their list under the same id, so the fragment type
                    // picks the tab; the first child of that type is used.
                    if (type.isInstance(c)) return c.getView().findViewById(R.id.channel_expandablelistview);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static String tree(ExpandableListView lv) {
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        // Joins the child count of each group with single spaces; e.g. two devices with 2 and 1
        // favourite channels give "2 1", and no groups give the empty string.
        for (int g = 0; g < a.getGroupCount(); g++) sb.append(g == 0 ? "" : " ").append(a.getChildrenCount(g));
        return sb.toString();
    }

    /** Long-presses a row (child -1: the group row) and picks "Delete" (item `item`) from the menu. */
    static void longPressDelete(ExpandableListView lv, int group, int child, int item) {
        // A child only has a flat position while its group is expanded, so the group is expanded
        // first; a group row needs no expanding.
        if (child >= 0) lv.expandGroup(group);
        // Packed positions encode group and child; getFlatListPosition turns them into the row
        // index that the long-click listener expects.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getFlatListPosition(packed), 0);
        // The menu is a list dialog, so the item is clicked by index through its shadow rather
        // than through a button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    @Test
    public void accountFavouritesStartLiveViewAndAreRemovedOnTheServer() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"},
                new String[]{"se0200000002", "Yard", "admin", "yard2024", "4"});
        // Seeds the server's favourite channels: channels 0 and 1 for the first device and channel
        // 2 for the second, which gives the tree "2 1".
        Devices.server("setChannel.php", "ua", "ann", "devno", "av0100000001", "flag", "1", "channelList", "[0,1]");
        Devices.server("setChannel.php", "ua", "ann", "devno", "se0200000002", "flag", "1", "channelList", "[2]");
        launch();
        Devices.login("ann", "pw1", main);
        ExpandableListView lv = openTab(R.id.rb_collection_channel, FragmentEquipmentChannel.class);
        assertEquals("2 1", tree(lv));

        // Ticks the first device's second favourite, channel 1, and the second device's only
        // favourite, channel 2, the two channels the caught message must list.
        lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv).performClick();
        lv.getExpandableListAdapter().getChildView(1, 0, false, null, lv).performClick();
        Played played = new Played();
        // Registered after the ticks so that only what the start button sends is caught; the 1100
        // ms idle gives the message time to arrive before the count is checked.
        EventBus.getDefault().register(played);
        lv.getRootView().findViewById(R.id.start_liveview).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The live view is reached by starting MainActivity again with the preview menu entry in
        // the "pos" extra.
        assertEquals(R.drawable.new_menu_preview, next.getIntExtra("pos", 0));
        idle(1100);
        assertEquals(1, played.got.size());
        assertEquals("av0100000001:1 se0200000002:2", played.got.get(0).selectedInfo.get(0).getDevno() + ":"
                + played.got.get(0).selectedInfo.get(0).getChannel() + " " + played.got.get(0).selectedInfo.get(1).getDevno()
                + ":" + played.got.get(0).selectedInfo.get(1).getChannel());

        // Deletes the second group row, the second device, which empties its channelList on the
        // server and leaves the tree with only the first device's "2".
        longPressDelete(lv, 1, -1, 0);
        // The server call runs off the main thread, so the test polls the sign.php answer until
        // the second device's channelList reads "[]".
        waitFor("setChannel.php", () -> "[]".equals(Devices.server("sign.php", "ua", "ann", "up", "pw1")
                .getAsJsonArray("dlist").get(1).getAsJsonObject().get("channelList").getAsString()));
        waitFor("the refreshed list", () -> "2".equals(tree(lv)));
    }

    @Test
    public void localFavouriteChannelIsRemovedFromThePreferences() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        AppPreferences prefs = AppPreferences.getPreferences(Devices.app(), "Settings");
        prefs.saveNativeCollectionChannel("{\"mList\":[{\"channelList\":[0,1],\"devno\":\"av0100000001\"},"
                + "{\"channelList\":[0],\"devno\":\"ch0300000003\"}]}");
        launch();
        main.findViewById(R.id.btn_native_login_login).performClick(); // local use, as FragmentCloud offers
        idle(200);
        ExpandableListView lv = openTab(R.id.rb_collection_channel, FragmentEquipmentChannel.class);
        assertEquals("2 1", tree(lv));
        // Deletes the first device's first favourite, channel 0, so its stored list keeps [1] and
        // the other device's entry stays untouched.
        longPressDelete(lv, 0, 0, 0);
        idle(200);
        assertEquals("1 1", tree(lv));
        assertEquals("{\"mList\":[{\"channelList\":[1],\"devno\":\"av0100000001\"},{\"channelList\":[0],\"devno\":\"ch0300000003\"}]}",
                prefs.getNativeCollectionChannel());
    }

    @Test
    public void aDevicesLastLocalFavouriteStaysRemoved() {
        Devices.addLocal(Devices.bean("ch0300000003", "Shop", "user", "", 1));
        AppPreferences prefs = AppPreferences.getPreferences(Devices.app(), "Settings");
        // A device with a single favourite channel, so deleting that channel removes the whole
        // group from the tab.
        prefs.saveNativeCollectionChannel("{\"mList\":[{\"channelList\":[0],\"devno\":\"ch0300000003\"}]}");
        launch();
        main.findViewById(R.id.btn_native_login_login).performClick();
        idle(200);
        ExpandableListView lv = openTab(R.id.rb_collection_channel, FragmentEquipmentChannel.class);
        longPressDelete(lv, 0, 0, 0);
        idle(200);
        // The emptied device is dropped from mList rather than kept with an empty channelList.
        assertEquals("", tree(lv));
        assertEquals("{\"mList\":[]}", prefs.getNativeCollectionChannel()); // what the next local login reads
    }

    @Test
    public void accountFavouriteGroupLosesAChannelOnTheServer() {
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"},
                new String[]{"se0200000002", "Yard", "admin", "yard2024", "4"});
        // Both calls use package id p1, so they build one group holding channel 0 of the first
        // device and channel 2 of the second, hence the tree "2".
        Devices.server("setPackage.php", "ua", "ann", "package", "p1", "flag", "1", "packageName", "Entrance", "devno", "av0100000001", "channel", "0");
        Devices.server("setPackage.php", "ua", "ann", "package", "p1", "flag", "1", "packageName", "Entrance", "devno", "se0200000002", "channel", "2");
        launch();
        Devices.login("ann", "pw1", main);
        ExpandableListView lv = openTab(R.id.rb_collection_play, FragmentCollectionPlay.class);
        assertEquals("2", tree(lv));
        // Removes the group's second child, the second device's channel, so p1 on the server keeps
        // only the first device with channel 0.
        longPressDelete(lv, 0, 1, 0);
        waitFor("setPackage.php", () -> !Devices.server("getPackageList.php", "ua", "ann")
                .getAsJsonObject("packList").getAsJsonObject("p1").has("se0200000002"));
        assertEquals("{\"packageName\":\"Entrance\",\"av0100000001\":[\"0\"]}", Devices.server("getPackageList.php", "ua", "ann")
                .getAsJsonObject("packList").get("p1").toString());
    }

    @Test
    public void notLoggedInAccountShowsTheCachedDevices() {
        launch();
        AppPreferences.getPreferences(Devices.app(), "Settings").saveLoginState(2); // account saved, login pending
        // The cached device list is written to the database the app reads while not logged in; no
        // account is set up on the server, so the tab can only fill from this cache.
        com.jaldezo.monitorpresenter.AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(
                new com.jaldezo.monitorpresenter.db.DBDiviceInfoBean(null, "{\"re\":1,\"dlist\":["
                        + "{\"devno\":\"av0100000001\",\"devname\":\"Front door\",\"chanums\":\"2\",\"gidtype\":\"1\",\"channelList\":\"[0]\"},"
                        + "{\"devno\":\"ch0300000003\",\"devname\":\"Shop\",\"chanums\":\"1\",\"gidtype\":\"1\",\"channelList\":\"[]\"}]}"));
        ExpandableListView lv = openTab(R.id.rb_collection_channel, FragmentEquipmentChannel.class);
        // The cache is read asynchronously, so the test waits for both groups before checking
        // their counts.
        waitFor("cached list", () -> lv.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("2 1", tree(lv));
    }

    @Test
    public void notLoggedInAccountShowsTheCachedFavouriteGroups() {
        launch();
        AppPreferences.getPreferences(Devices.app(), "Settings").saveLoginState(2); // account saved, login pending
        com.jaldezo.monitorpresenter.AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().insertOrReplace(
                new com.jaldezo.monitorpresenter.db.DBDiviceInfoBean(null, "{\"re\":1,\"dlist\":["
                        + "{\"devno\":\"av0100000001\",\"devname\":\"Front door\",\"chanums\":\"2\",\"gidtype\":\"1\"}]}"));
        // The groups are set straight on the shared static list the tab reads, parsed by Gson into
        // CollectionPackage objects: one group with channels 0 and 1 of the cached device, so the
        // tree is "2".
        com.jaldezo.monitorpresenter.AppPresenter.BeanCollections.mCollectionPackageArrayList = new com.google.gson.Gson().fromJson(
                "[{\"packageName\":\"Entrance\",\"mDevnoList\":[{\"devno\":\"av0100000001\",\"channel\":[0,1]}]}]",
                new com.google.gson.reflect.TypeToken<ArrayList<com.jaldezo.monitor.interactive.BeanCollections.CollectionPackage>>() {}.getType());
        ExpandableListView lv = openTab(R.id.rb_collection_play, FragmentCollectionPlay.class);
        waitFor("cached groups", () -> "2".equals(tree(lv)));
    }

    @Test
    public void accountFavouriteGroupWithoutItsDevicesIsDeletedOnTheServer() {
        // The account holds only the first device while group p1 names only the second, so the
        // group is listed with no children: tree "0".
        Devices.account("ann", "pw1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"});
        Devices.server("setPackage.php", "ua", "ann", "package", "p1", "flag", "1", "packageName", "Old", "devno", "se0200000002", "channel", "0");
        launch();
        Devices.login("ann", "pw1", main);
        ExpandableListView lv = openTab(R.id.rb_collection_play, FragmentCollectionPlay.class);
        assertEquals("0", tree(lv));
        // Menu item 1 on the group row deletes the whole group; the test then waits until
        // getPackageList.php answers with re equal to 2.
        longPressDelete(lv, 0, -1, 1);
        waitFor("setPackage.php", () -> Devices.server("getPackageList.php", "ua", "ann").get("re").getAsInt() == 2);
    }

    @Test
    public void localFavouriteGroupLosesOneChannelOfItsOnlyDevice() {
        Devices.addLocal(Devices.bean("av0100000001", "Front door", "admin", "admin123", 2));
        AppPreferences prefs = AppPreferences.getPreferences(Devices.app(), "Settings");
        prefs.saveNativeCollectionPackage("{\"mList\":[{\"packageName\":\"Entrance\",\"mDevnoList\":[{\"devno\":\"av0100000001\",\"channel\":[0,1]}]}]}");
        launch();
        main.findViewById(R.id.btn_native_login_login).performClick();
        idle(200);
        ExpandableListView lv = openTab(R.id.rb_collection_play, FragmentCollectionPlay.class);
        assertEquals("2", tree(lv));
        // Removing channel 0 of the group's only device keeps the group with channel 1, so the
        // stored JSON must still hold "channel":[1].
        longPressDelete(lv, 0, 0, 0);
        idle(200);
        assertEquals("1", tree(lv));
        assertTrue(prefs.getNativeCollectionPackage(), prefs.getNativeCollectionPackage().contains("\"channel\":[1]"));
    }
}
