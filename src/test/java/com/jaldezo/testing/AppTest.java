package com.jaldezo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitor.entity.NavDrawerItem;
import com.jaldezo.monitor.activity.BaseActivity;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.server.AccountServer;
import stubs.server.FirmwareServer;

/**
 * Runs the app as Android starts it (MonitorApp from the manifest) against the stand-ins: the account server and
 * firmware server on this machine (the ports user_url and firmware_url name), the stand-in devices of
 * stubs/devices.json. Static state the app keeps between screens is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static AccountServer accountServer;
    private static FirmwareServer firmwareServer;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        synchronized (AppTest.class) {
            // a test class with its own @Config or graphics mode runs in another sandbox (own statics): the
            // servers of the sandbox that holds the ports are stopped through the JVM-wide properties first
            if (System.getProperties().get("stubs.servers.owner") != AppTest.class) {
                Object stopOther = System.getProperties().get("stubs.servers.stop");
                if (stopOther instanceof Runnable) ((Runnable) stopOther).run();
                AccountServer a = accountServer = new AccountServer();
                FirmwareServer f = firmwareServer = new FirmwareServer("stubs/firmware.json");
                System.getProperties().put("stubs.servers.stop", (Runnable) () -> { a.stop(); f.stop(); });
                System.getProperties().put("stubs.servers.owner", AppTest.class);
                accountServer.start(18080);
                firmwareServer.start(18081);
            }
        }
        accountServer.reset();
        setStatic(AppPreferences.class, "appPreferences", null);
        setStatic(Class.forName("common.device.EyeDeviceManager"), "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(com.jaldezo.monitor.RecordVersionManager.class, "mInstance", null);
        setStatic(com.jaldezo.monitor.manager.DeviceStatusManager.class, "instance", null);
        com.jaldezo.monitor.manager.DeviceStatusManager.statusMap.clear();
        AppPresenter.loginInstance = null;
        Configure.LIST.clear();
        Configure.RESET_LIST.clear();
        BaseActivity.mListActivity.clear();
        com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager.pushMessageList.clear();
        com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager.alarList.clear();
        com.jaldezo.monitor.activity.MessageActivity.pusMsgList.clear();
        setStatic(com.jaldezo.monitorpresenter.model.push.manager.PushDBManager.class, "helper", null);
        Class.forName("glnk.client.StandInDevices").getMethod("reload").invoke(null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself
            }
        }
        idle(0);
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
    }

    /** Starts the app from the launcher past the first-run screen: the splash, then the main screen. */
    protected MainActivity launchApp() {
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        idle(2000);
        return follow(welcome, MainActivity.class);
    }

    /** Taps the side-menu row with this icon. */
    protected static void openMenu(MainActivity main, int icon) {
        ListView menu = main.findViewById(com.jaldezo.sydefen5.R.id.lv_left_menu);
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            if (((NavDrawerItem) menu.getAdapter().getItem(p)).getIcon() == icon) {
                menu.performItemClick(menu.getAdapter().getView(p, null, menu), p, p);
            }
        }
        idle(200);
    }

    /** The page the main screen shows. */
    public static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == com.jaldezo.sydefen5.R.id.content) return f;
        }
        return null;
    }

    /** Starts a screen with its intent, as the system would, and keeps it to be closed after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        c.setup();
        idle(0);
        return c.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen another one asked for with startActivity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return start(type, next);
    }

    /** Lets the main looper run for the given time, and waits a little for the app's worker threads. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads answer through it), or fails after 10 s. */
    protected static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
