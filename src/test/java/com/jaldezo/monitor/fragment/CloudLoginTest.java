/*
 * Tests the cloud page's login paths. A server login loads devices, favourites and favourite
 * groups, stores the credentials and opens the preview, and logout must undo each of those. A
 * local login uses only channels saved on the phone, and bad input is refused. twoAccounts seeds
 * accountServer and is shared with the password-recovery test. cloudPage starts MainActivity,
 * whose first page is the cloud page, and keeps the activity in the main field for the tests. The
 * last test checks the language code returned for a German locale with an Italian region.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;
import com.jaldezo.testing.Devices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud page: log in and out against the account server stand-in, and the local login. */
public class CloudLoginTest extends AppTest {

    /** Two accounts with security questions; ann has the front door camera, a favourite and a favourite group. */
    public static void twoAccounts() {
        Devices.account("ann", "secret1", new String[]{"av0100000001", "Front door", "admin", "admin123", "2"});
        Devices.account("bob", "bobpass");
        // Arguments after the script name are field and value pairs. These lines give each account
        // the security question and answer that the recovery test reads.
        Devices.server("editSecurity.php", "ua", "ann", "up", "secret1", "securityQu", "Pet?", "securityAn", "cat");
        Devices.server("editSecurity.php", "ua", "bob", "up", "bobpass", "securityQu", "City?", "securityAn", "Oslo");
        // clist is a JSON array of favourites, and cname is the name checked after login.
        Devices.server("collection.php", "ua", "ann", "clist", "[{devno:'av0100000001',cname:'Gate',chanums:'2'}]");
        Devices.server("setPackage.php", "ua", "ann", "package", "1", "flag", "1", "packageName", "Home", "devno", "av0100000001", "channel", "0");
    }

    static AppPreferences settings() {
        return AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
    }

    private MainActivity main;

    /**
     * Sets main as a side effect so that tests can use the login form on it. The cast holds
     * because the cloud page is shown first.
     */
    private FragmentCloud cloudPage() {
        main = start(MainActivity.class);
        return (FragmentCloud) shownPage(main);
    }

    @Test
    public void logInLoadsTheAccountKeepsTheLoginAndOpensThePreview() {
        twoAccounts();
        FragmentCloud cloud = cloudPage();
        Devices.tapLogin(main, "ann", "secret1");
        waitFor("login", () -> AppPresenter.loginInstance != null);
        // Favourite groups arrive apart from the login itself, so the test waits for exactly one
        // before checking the other lists.
        waitFor("favourite groups", () -> AppPresenter.BeanCollections.mCollectionPackageArrayList != null
                && AppPresenter.BeanCollections.mCollectionPackageArrayList.size() == 1);
        assertEquals("Login succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("av0100000001", MonitorApp.mBeanCollections.dlist.get(0).devno);
        assertEquals("Gate", AppPresenter.BeanCollections.clist.get(0).cname);
        assertEquals("Home", AppPresenter.BeanCollections.mCollectionPackageArrayList.get(0).packageName);
        assertTrue(shownPage(main) instanceof FragmentPreview);
        assertEquals("ann", settings().getStringPreferences("user", ""));
        assertEquals("secret1", settings().getStringPreferences("pwd", ""));
        assertEquals(3, settings().getLoginState());
        // The device list is also saved as JSON in the local database, and the push token is
        // registered on the server.
        waitFor("stored login", () -> AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll().size() == 1);
        assertTrue(AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll().get(0).getJson().contains("av0100000001"));
        assertEquals(AppPresenter.getPushToken(), accountServer.accounts.get("ann").token);
    }

    @Test
    public void logOutClearsTheStoredLogin() {
        twoAccounts();
        FragmentCloud cloud = cloudPage();
        Devices.tapLogin(main, "bob", "bobpass");
        waitFor("login", () -> AppPresenter.loginInstance != null);
        waitFor("stored login", () -> AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll().size() == 1);
        // The click comes only after the stored login exists, so logout has a row to remove.
        cloud.bt_exit.performClick();
        waitFor("logout", () -> AppPresenter.loginInstance == null);
        assertEquals("Succeeded", ShadowToast.getTextOfLatestToast());
        // Logout removes the push token on the server, the device list, both saved credentials and
        // the stored database row.
        assertNull(accountServer.accounts.get("bob").token);
        assertNull(MonitorApp.mBeanCollections.dlist);
        // Reading with the default "x" shows that the keys were set to empty strings rather than
        // removed.
        assertEquals("", settings().getStringPreferences("user", "x"));
        assertEquals("", settings().getStringPreferences("pwd", "x"));
        assertEquals(0, AppPresenter.getDaoSession().getDBDiviceInfoBeanDao().loadAll().size());
    }

    @Test
    public void localLoginUsesThePhonesDevicesWithoutTheServer() {
        twoAccounts();
        // Local favourites are saved as JSON with a device number and its channel indexes, and the
        // local login reads them without the server.
        settings().saveNativeCollectionChannel("{\"mList\":[{\"devno\":\"ch0300000003\",\"channelList\":[0]}]}");
        FragmentCloud cloud = cloudPage();
        cloud.btn_native_login_login.performClick();
        idle(0);
        assertTrue(shownPage(main) instanceof FragmentPreview);
        assertEquals(1, settings().getLoginState());
        assertNull(AppPresenter.loginInstance);
        // The server receives no push token for the local login.
        assertNull(accountServer.accounts.get("ann").token);
        assertEquals("ch0300000003", AppPresenter.BeanCollections.mNativeCollectionChannelArrayList.get(0).devno);
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyUserAreRefused() {
        twoAccounts();
        FragmentCloud cloud = cloudPage();
        Devices.tapLogin(main, "ann", "bobpass");
        waitFor("refusal", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        Devices.tapLogin(main, "carl", "secret1");
        waitFor("refusal", () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // An empty name is refused on the screen at once, without the wait that the server
        // refusals above need.
        Devices.tapLogin(main, "", "secret1");
        assertEquals(main.getString(com.common.gooclient.R.string.NewLoginInputUserName), ShadowToast.getTextOfLatestToast());
        assertNull(AppPresenter.loginInstance);
        assertTrue(shownPage(main) instanceof FragmentCloud);
        assertEquals("", settings().getStringPreferences("user", ""));
    }

    @Test
    public void logOutWithoutALoginInstanceClosesTheWaitDialog() {
        twoAccounts();
        FragmentCloud cloud = cloudPage();
        // Clearing loginInstance after a real login makes logout take the path with no login,
        // which must still close its wait dialog.
        Devices.login("bob", "bobpass", main);
        AppPresenter.loginInstance = null;
        cloud.bt_exit.performClick();
        waitFor("the wait dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLoginLanguageIsTheLocalesLanguageNotItsRegion() {
        // Robolectric qualifiers set the locale to German with an Italian region.
        RuntimeEnvironment.setQualifiers("de-rIT");
        assertEquals("16", MonitorApp.getLanguage());
    }
}
