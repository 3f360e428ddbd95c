/*
 * Shows a bundled HTML help page in a WebView under a custom action bar. onCreate installs the
 * custom bar view, then initActionBar wires its back button and title, and initWebView loads the
 * Chinese or English asset page. The on-screen back button and the hardware Back key both step
 * back through WebView history first and close the screen only when there is no history left.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.gooclient.R;

import java.util.Locale;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {
    private WebView      contentWebView    = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.kHelp);
        setContentView(com.jaldezo.sydefen5.R.layout.help_layout);
        // The custom view must be installed before initActionBar searches it for the buttons and
        // title.
        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
        initWebView();
    }

    private void initActionBar() {
        ImageButton leftButton = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        leftButton.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes back a page inside the help content if possible; otherwise closes the
                // screen.
                if (contentWebView.canGoBack()){
                    contentWebView.goBack();
                }else {
                    finish();
                }
            }
        });
        ImageButton liveButton = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        liveButton.setVisibility(View.GONE);
        TextView titleText = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        // Shows the title set from R.string.kHelp in onCreate.
        titleText.setText(getTitle());
    }
    
    private void initWebView() {
        contentWebView = findViewById(com.jaldezo.sydefen5.R.id.version_info_webview);
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        if (isCN()) {
            contentWebView.loadUrl("file:///android_asset/help_cn.html");
        } else {
            contentWebView.loadUrl("file:///android_asset/help_en.html");
        }
        contentWebView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load clicked links itself, so in-page navigation
            // builds the history that goBack relies on.
            public boolean                  shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }
    
    /**
     * Example: zh_CN gives true, while zh_TW and en_US give false; the country match ignores case.
     */
    private boolean isCN() {
        Locale language = getResources().getConfiguration().locale;
        return language.getLanguage().endsWith("zh") && "cn".equals(language.getCountry().toLowerCase());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default Back behavior does not finish the
        // activity while history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWebView.canGoBack()){
            contentWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
