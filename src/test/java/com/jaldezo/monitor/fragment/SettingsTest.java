/*
 * Drives the settings page of the side menu in the launched app and checks what each tap stores or
 * starts. Helpers read the "Settings" preference store, tap a view and report the class of the
 * next started activity, read a bundled asset as UTF-8 text, and read the last URL a WebView was
 * asked to load. The tests combine these with the base class's launch, start and follow helpers. A
 * tap that starts a screen only queues its intent until follow starts it, so each check of a
 * started screen comes after its tap.
 */
package com.jaldezo.monitor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.PrivacyActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.sydefen5.R;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Side menu > settings: its switches and entries, About, Help, the Wi-Fi help page; Privacy from registration. */
public class SettingsTest extends AppTest {
    /**
     * Uses the same "Settings" name the base class writes needShowPermissionActivity to, so the
     * tests read the store the app's switches are saved in.
     */
    private static AppPreferences settings() {
        return AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
    }

    private MainActivity openSettings() {
        MainActivity main = launchApp();
        openMenu(main, R.drawable.new_menu_set);
        return main;
    }

    /**
     * Peeks without taking the intent off the queue; if the tap started nothing, the peek yields
     * null and getComponent throws NullPointerException.
     */
    private static String opened(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).peekNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Any failure to open or read, a missing file included, becomes an AssertionError naming the
     * asset; try-with-resources closes the stream either way.
     */
    private static String asset(String name) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(name + " is not shipped", e);
        }
    }

    /**
     * Robolectric's WebView records the requested URL instead of loading it, so this is the
     * address the screen asked for.
     */
    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void settingsSwitchesAreStoredAndEntriesOpenTheirScreens() {
        MainActivity main = openSettings();
        // Each switch is tapped once and then read with a default of false, so the checks pass
        // only if the taps wrote true.
        main.findViewById(R.id.button_doorbell_vibrator).performClick();
        main.findViewById(R.id.button_auto_play).performClick();
        assertTrue(settings().getBooleanPreferences("needShowDeviceName", false));
        assertTrue(settings().getBooleanPreferences("autoPlay", false));

        main.findViewById(R.id.video_style_layout).performClick();
        // clickOnItem(1) picks the second list entry, which must store its label under Video_Style
        // and dismiss the dialog.
        AlertDialog styles = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(styles).clickOnItem(1);
        assertEquals("铺满窗口", settings().getStringPreferences("Video_Style", ""));
        assertFalse(styles.isShowing());

        assertEquals(PasswordConfigActivity.class.getName(), opened(main, R.id.password_config_layout));
        assertEquals(DataStatisticsActivity.class.getName(), opened(main, R.id.data_statistics_layout));
        // This entry starts a view intent on a web address rather than an app screen, so it is
        // checked by action and data instead of class.
        main.findViewById(R.id.txt_get_free_version).performClick();
        Intent store = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.common.gopro", store.getDataString());

        // follow takes queued intents until it finds one for WifiConfigActivity and starts that
        // screen from it.
        main.findViewById(R.id.wifi_qr_generate_layout).performClick();
        WifiConfigActivity wifi = follow(main, WifiConfigActivity.class);
        assertEquals(wifi.getString(com.common.gooclient.R.string.kWiFiConfigTool),
                ((TextView) wifi.findViewById(R.id.action_title_text)).getText().toString());

        main.findViewById(R.id.about_layout).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals(about.getString(R.string.App_Name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 4.1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());

        main.findViewById(R.id.help_layout).performClick();
        HelpActivity help = follow(main, HelpActivity.class);
        // With the default locale the English page loads; the next test sets zh-rCN and expects
        // help_cn.html, and each also checks that its asset is bundled with its heading.
        assertEquals("file:///android_asset/help_en.html", loaded(help.findViewById(R.id.version_info_webview)));
        assertTrue(asset("help_en.html").contains("<h2>Help</h2>"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseHelpPageIsShownInChinaChinese() {
        HelpActivity help = start(HelpActivity.class);
        assertEquals("file:///android_asset/help_cn.html", loaded(help.findViewById(R.id.version_info_webview)));
        assertTrue(asset("help_cn.html").contains("<h2>帮助</h2>"));
    }

    @Test
    public void aboutSendsFeedbackMailWithTheVersion() {
        AboutActivity about = start(AboutActivity.class);
        // The Feedback button is found by position, as the last child of the view holding the app
        // name, so reordering that layout changes which view is tapped.
        ViewGroup page = (ViewGroup) about.findViewById(R.id.about_app_name).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick(); // the Feedback button
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must end with the same version the About page shows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(Android-V4.1.0)"));
    }

    @Test
    public void privacyPageOpensFromRegistration() {
        RegisterActivity register = start(RegisterActivity.class);
        register.findViewById(R.id.have_read_tv).performClick();
        PrivacyActivity privacy = follow(register, PrivacyActivity.class);
        assertEquals("http://www.cloud-service.example/privacy/en/index.html", loaded(privacy.findViewById(R.id.web_view)));
        privacy.findViewById(R.id.button_back).performClick();
        // isFinishing shows that back called finish; the base class's closeScreens later drives
        // the teardown, ignoring a RuntimeException from a screen that finished itself.
        assertTrue(privacy.isFinishing());
    }
}
