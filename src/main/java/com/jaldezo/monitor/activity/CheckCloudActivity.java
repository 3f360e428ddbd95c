/*
 * Hosts a web page for buying cloud service for one device, named by the "gid" extra, and watches
 * the pages it loads to catch payment results. The page client inspects each finished URL: it
 * remembers the pay-type page, hands wallet payment URLs to WechatPayActivity under request code
 * 1010, opens download links outside the app, and otherwise asks the page script to return the
 * text of its 'response' element through the local_obj bridge. On success, whichever route reports
 * it, the device's entry in the shared ProtocolInteractive.sVIPList gets status 1 and moreday set.
 * If that entry's status was 0 beforehand, the gid is also added to Configure.RESET_LIST and
 * paySuccess turns leaving into a restart prompt.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldezo.sydefen5.R;
import com.jaldezo.sydefen5.wxapi.WechatPayActivity;
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.ULog;

import java.lang.ref.WeakReference;

public class CheckCloudActivity extends AppCompatActivity {
    private static final String TAG = "CheckCloudActivity";
    /**
     * Used only to schedule the 3-second step that runs after a wallet payment returns.
     */
    private SafeHandler mHandler;
    /**
     * mUrl starts as the intent's URL and is replaced by each finished page's URL;
     * choosePayTypeUrl holds the last finished page whose URL contained "buy/gotopay" and stays
     * null until such a page loads.
     */
    private String mUrl,choosePayTypeUrl;
    /**
     * Device id from the intent, matched against sVIPList entries; an empty value closes the
     * activity.
     */
    private String mGid;
    private TextView mRightTv, mTextviewTitle;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private DialogUtil mDialogUtil;

    /**
     * Set only when a success arrives while the device's status is 0; once true, both the back key
     * and the back button show the restart dialog, which then finishes the activity.
     */
    private boolean paySuccess;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_cloud);
        mHandler = new SafeHandler(this);
        mDialogUtil = new DialogUtil(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the navigation and status bars each time the activity becomes visible; sticky
        // immersive mode lets a swipe reveal them only briefly.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    private void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        mTextviewTitle = findViewById(R.id.textview_title);
        mWebView = findViewById(R.id.web_view);
        ImageButton ibBack = findViewById(R.id.button_back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown, so the on-screen button and the hardware key behave
                // alike.
                if (paySuccess){
                    showErrorDialog(getResources().getString(R.string.restart_your_device),true);
                }else {
                    finish();
                }
            }
        });
        mTextviewTitle.setText(getString(R.string.cloud_service));
        mUrl = getIntent().getStringExtra("webUrl");
        mGid = getIntent().getStringExtra("gid");
        // finish() does not end this method, so the rest of setup, including the page load, still
        // runs.
        if (TextUtils.isEmpty(mGid)) {
            finish();
        }

        ULog.d(TAG, "initView url = " + mUrl);
        // JavaScript must be on for the bridges; page scripts reach them as window.local_obj and
        // window.Android, and onPageFinished injects a call to local_obj.showSource.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.addJavascriptInterface(new InJavaScriptAndroid(), "Android");
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.loadUrl(mUrl);
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onResume() {
        ULog.d(TAG, "onResume  = ");
        super.onResume();
    }

    @Override
    public void onPause() {
        ULog.d(TAG, "onPause  = ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ULog.d(TAG, "onDestroy  = ");
        super.onDestroy();
    }

    /**
     * Linear scan of the shared list: returns the status of the first entry whose gid equals mGid,
     * or -1 when mGid is empty or nothing matches; e.g. entries [{gid "A", status 0}] with mGid
     * "A" give 0.
     */
    private int VIPStatus(){
        for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
            if(!TextUtils.isEmpty(mGid)) {
                if (mGid.equals(ProtocolInteractive.sVIPList.get(i).gid)) {
                    return ProtocolInteractive.sVIPList.get(i).status;
                }
            }
        }
        return -1;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here closes the page.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With paySuccess set the key is consumed and the restart dialog shown; otherwise the
        // activity finishes and the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ULog.d(TAG, "onKeyDown paySuccess = "+paySuccess);
            if (paySuccess){
                showErrorDialog(getResources().getString(R.string.restart_your_device),true);
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the text after the first '?' (the whole string if there is none, since -1 + 1 is 0),
     * splits it on '&' and returns the first parameter that contains name anywhere, with "name="
     * removed; e.g. "x?a=1&wx=abc" with "wx" gives "abc", and no match gives "".
     */
    private String getValueByName(String url,String name){
        String[] params = url.substring(url.indexOf("?") + 1).split("&");
        for (String param : params) {
            if (param.contains(name)) {
                return param.replace(name + "=", "");
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the WechatPayActivity launched from onPageFinished.
            case 1010:
                // A canceled payment reloads the remembered pay-type page so the user can choose
                // again.
                if(resultCode==RESULT_CANCELED){
                    mWebView.loadUrl(choosePayTypeUrl);
                }else if(resultCode == RESULT_OK){
                    if(data!=null) {
                        data.getStringExtra("msg");
                        // Only a result of 0 counts as paid; a missing extra gives -1 and, like
                        // any other value, reloads the pay-type page.
                        int result = data.getIntExtra("result", -1);
                        if (result == 0) {
                            if (mDialogUtil != null) {
                                mDialogUtil.showDialog();
                            } else {
                                mDialogUtil = new DialogUtil(this);
                                mDialogUtil.showDialog();
                            }
                            // Shows a progress dialog for 3 seconds, then loads the purchase
                            // finish page for this device and language and updates the VIP state.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDialogUtil.dismiss();
                                    String url = "https://service.cloudvendor.example/cloud/buy/finish?devno=" + mGid + "&lang="+MonitorApp.getLanguage();
                                    ULog.d(TAG, "onActivityResult URL = "+url);
                                    mWebView.loadUrl(url);
                                    // Read before the entry is set to 1 below, so this tests the
                                    // status from before the purchase.
                                    if (VIPStatus() == 0) {
                                        paySuccess = true;
                                        if (!TextUtils.isEmpty(mGid)) {
                                            Configure.RESET_LIST.add(mGid);
                                        }
                                    }
                                    // Only the first entry with this gid is changed; the break
                                    // stops the scan there.
                                    for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
                                        if (ProtocolInteractive.sVIPList.get(i).gid.equals(mGid)) {
                                            ProtocolInteractive.sVIPList.get(i).status = 1;
                                            ProtocolInteractive.sVIPList.get(i).moreday = true;
                                            break;
                                        }
                                    }
                                }
                            },3000);
                        } else {
                            mWebView.loadUrl(choosePayTypeUrl);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Posts to the UI thread because the JavaScript bridge calls this from a background thread;
     * finish decides whether pressing yes also closes the activity.
     */
    private void showErrorDialog(final String msg, final boolean finish) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getConfirmDialog(CheckCloudActivity.this, msg, getString(com.common.gooclient.R.string.yes), new DialogUtil.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                        if(finish) {
                            finish();
                        }
                    }
                }).show();
            }
        });

    }
    /**
     * Replaces page confirm and alert calls with native dialogs; returning true tells the WebView
     * the outcome will come through JsResult, so each button calls confirm or cancel to release
     * the waiting script.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            ULog.d(TAG, "onJsConfirm url = " + url + "\nmessage = " + message);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(CheckCloudActivity.this);
            localBuilder.setTitle("Confirm");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            localBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.cancel();
                }
            });
            localBuilder.create().show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            ULog.d(TAG, "onJsAlert url = " + url + "\nmessage = " + message);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(CheckCloudActivity.this);
            localBuilder.setTitle("Alert");
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    result.confirm();
                }
            });
            // Not cancelable, so OK, which confirms the result, is the only way to close it.
            localBuilder.setCancelable(false);
            localBuilder.create().show();
            return true;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Moves the bar with the load percentage, 0 to 100.
            mProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this WebView so onPageFinished sees each URL the
            // purchase flow visits.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown when each load starts and hidden again in onPageFinished.
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            mProgressBar.setVisibility(View.GONE);
            mUrl = url;
            // Branches are tested in order and only the first match acts; "sucess" is matched
            // exactly as the page spells it.
            if (url.contains("stripe2?status=")) {
                if (url.contains("stripe2?status=sucess")) {
                    showErrorDialog(getString(R.string.pay_success),false);
                    if (VIPStatus() == 0) {
                        paySuccess = true;
                        if (!TextUtils.isEmpty(mGid)) {
                            Configure.RESET_LIST.add(mGid);
                        }
                    }
                    for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
                        if (ProtocolInteractive.sVIPList.get(i).gid.equals(mGid)) {
                            ProtocolInteractive.sVIPList.get(i).status = 1;
                            ProtocolInteractive.sVIPList.get(i).moreday = true;
                            break;
                        }
                    }
                }
                if (url.contains("stripe2?status=fail")) {
                    showErrorDialog(getString(R.string.pay_fail),false);
                }
            } else if(url.contains("buy/order")){
            }
            else if (url.contains("cloud/Buy/finish")) {
                if (VIPStatus() == 0) {
                    paySuccess = true;
                    if (!TextUtils.isEmpty(mGid)) {
                        Configure.RESET_LIST.add(mGid);
                    }
                }
                for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
                    if (ProtocolInteractive.sVIPList.get(i).gid.equals(mGid)) {
                        ProtocolInteractive.sVIPList.get(i).status = 1;
                        ProtocolInteractive.sVIPList.get(i).moreday = true;
                        break;
                    }
                }
            }else if (url.contains("buy/gotopay")) {
                // Remembered so a canceled or failed wallet payment can return to it.
                choosePayTypeUrl = url;
            } else if (url.contains("/d.php")) {
                // Download links are handed to whatever app handles ACTION_VIEW for the URI.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            } else if (url.contains("wx_jump")) {
                try {
                    // The "wx" parameter is forwarded unchanged as "wx_encode_param"; the outcome
                    // comes back in onActivityResult under request code 1010.
                    String wx_encode_param = getValueByName(url, "wx");
                    ULog.d(TAG, "onPageFinished wx_encode_param = " + wx_encode_param);
                    Intent intent  = new Intent(CheckCloudActivity.this,WechatPayActivity.class);
                    intent.putExtra("wx_encode_param",wx_encode_param);
                    startActivityForResult(intent, 1010);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("buy?info")) {

            } else {
                // Any other page is asked to send the text of its 'response' element to
                // showSource; if the page has no such element the script throws and showSource is
                // not called.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('response').innerText);");
            }
            super.onPageFinished(view, url);
        }
    }
    /**
     * Keeps only a weak reference to the activity; handleMessage has no message cases, so here it
     * serves only for posted runnables.
     */
    private static class SafeHandler extends Handler {
        WeakReference<CheckCloudActivity> mActivityWeak;

        SafeHandler(CheckCloudActivity activity) {
            mActivityWeak = new WeakReference<CheckCloudActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckCloudActivity activity = mActivityWeak.get();
            if (activity == null) {
                return;
            }
            int msgId = msg.what;
            switch (msgId) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Exposed to page scripts as window.Android.
     */
    final class InJavaScriptAndroid {
        InJavaScriptAndroid() {
        }

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void GetAdvertisingReward(final String str) {
            ULog.d(TAG, "saveUnreadMsgCnt str = "+str);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Exposed as window.local_obj; its methods run on the WebView's bridge thread, so dialogs go
     * through showErrorDialog.
     */
    final class InJavaScriptLocalObj {
        InJavaScriptLocalObj() {
        }

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void showSource(String str) {
            ULog.d(TAG,"showSource str = "+str);
            // Compared without case; text other than "sucess" or "fail" is ignored.
            if("sucess".equalsIgnoreCase(str)){
                showErrorDialog(getString(R.string.pay_success),false);
                if (VIPStatus() == 0) {
                    paySuccess = true;
                    if (!TextUtils.isEmpty(mGid)) {
                        Configure.RESET_LIST.add(mGid);
                    }
                }
                if (!TextUtils.isEmpty(mGid)) {
                    Configure.RESET_LIST.add(mGid);
                }
                for (int i = 0; i < ProtocolInteractive.sVIPList.size(); i++) {
                    if (ProtocolInteractive.sVIPList.get(i).gid.equals(mGid)) {
                        ProtocolInteractive.sVIPList.get(i).status = 1;
                        ProtocolInteractive.sVIPList.get(i).moreday = true;
                        break;
                    }
                }
            }
            if("fail".equalsIgnoreCase(str)){
                showErrorDialog(getString(R.string.pay_fail),false);
            }
        }
    }
}
