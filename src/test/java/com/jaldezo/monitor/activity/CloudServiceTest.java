/*
 * Tests the cloud service features when no device has paid service. It covers the status lookups,
 * the purchase page that CheckCloudActivity loads in a WebView, and the hand-off from that page to
 * WechatPayActivity. Each test checks that no dialog or entry in Configure.RESET_LIST is left
 * behind.
 */
package com.jaldezo.monitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.sydefen5.R;
import com.jaldezo.sydefen5.wxapi.WechatPayActivity;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Cloud service status and purchase with no paid service: the VIP hosts answer nothing, so no device is paid. */
public class CloudServiceTest extends AppTest {

    /**
     * Builds the purchase URL with the same call the app uses, from the lower-case app name, the
     * gid and the language. The URL and gid are passed as the "webUrl" and "gid" extras.
     */
    private CheckCloudActivity buyPage(String gid) {
        String url = ProtocolInteractive.getCheckCloudBuy(AppPresenter.getLowerCaseAppName(), gid, AppPresenter.getLanguage());
        Intent i = new Intent().putExtra("webUrl", url).putExtra("gid", gid);
        return start(CheckCloudActivity.class, i);
    }

    @Test
    public void statusLookupGetsNoAnswerSoEveryDeviceStaysUnpaid() {
        BeanCollections.DeviceBean front = new BeanCollections.DeviceBean();
        front.devno = "av0100000001";
        ArrayList<BeanCollections.DeviceBean> list = new ArrayList<>();
        list.add(front);
        // Both the list lookup and the single-device lookup are made. idle(3000) gives their
        // replies time to arrive before sVIPList is checked.
        ProtocolInteractive.getInstance().getVIPInfo(list);
        ProtocolInteractive.getInstance().getSingleVIPInfo("se0200000002", "$Yard");
        idle(3000);
        assertTrue(ProtocolInteractive.sVIPList.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buyPageOpensForTheDeviceAndBackLeavesItUnpaid() {
        CheckCloudActivity page = buyPage("av0100000001");
        assertEquals("Cloud service", ((TextView) page.findViewById(R.id.textview_title)).getText().toString());
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded URL carries its data in the encoded "info" query parameter. decoderJson turns
        // it back into JSON so the gid and the "browser" type can be checked.
        assertTrue(loaded.startsWith(ProtocolInteractive.CHECK_CLOUD_BUY + "?info="));
        String info = ProtocolUtil.decoderJson(Uri.parse(loaded).getQueryParameter("info"), "VIP_KEY_PLACEHOLDER");
        assertTrue(info, info.contains("\"gid\":\"av0100000001\"") && info.contains("\"type\":\"browser\""));
        // Pressing back closes the page without showing a dialog and without adding anything to
        // Configure.RESET_LIST.
        page.findViewById(R.id.button_back).performClick();
        assertTrue(page.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Configure.RESET_LIST.isEmpty());
    }

    @Test
    public void weChatPayWithoutWeChatShowsTheVersionErrorAndCloses() {
        CheckCloudActivity page = buyPage("av0100000001");
        WebView web = page.findViewById(R.id.web_view);
        // Calls the page's WebViewClient as if it had finished loading a wx_jump URL. The page
        // must start WechatPayActivity for result 1010 and pass the "wx" parameter "abc" as
        // wx_encode_param.
        shadowOf(web).getWebViewClient().onPageFinished(web, ProtocolInteractive.CHECK_CLOUD_BUY + "/wx_jump?wx=abc");
        ShadowActivity.IntentForResult asked = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals(1010, asked.requestCode);
        assertEquals("abc", asked.intent.getStringExtra("wx_encode_param"));
        WechatPayActivity pay = follow(page, WechatPayActivity.class);
        // idle(0) runs the pay screen's posted work so its error dialog is showing. The dialog's
        // content is err_wx_version.
        idle(0);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(pay.getString(R.string.err_wx_version), ((TextView) tip.findViewById(R.id.content)).getText().toString());
        assertFalse(pay.isFinishing());
        // The pay screen finishes only after the dialog's confirm button is pressed.
        tip.findViewById(R.id.sure_bt).performClick();
        idle(0);
        assertTrue(pay.isFinishing());
        assertTrue(Configure.RESET_LIST.isEmpty());
    }
}
