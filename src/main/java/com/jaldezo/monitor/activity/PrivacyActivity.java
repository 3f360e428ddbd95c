/*
 * Full-screen page without a title bar that loads the privacy policy into a WebView, with a back
 * button that closes it.
 */
package com.jaldezo.monitor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.jaldezo.sydefen5.R;

public class PrivacyActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy);

        initView();
    }

    private void initView() {
        mWebView = findViewById(R.id.web_view);

        ImageButton button = findViewById(R.id.button_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any locale whose string contains zh, such as zh_CN or zh_TW, gets the Chinese page;
        // every other locale gets the English one.
        if (getResources().getConfiguration().locale.toString().contains("zh")) {
            mWebView.loadUrl("http://www.cloud-service.example/privacy/zh/index.html");
        } else {
            mWebView.loadUrl("http://www.cloud-service.example/privacy/en/index.html");
        }
    }
}
