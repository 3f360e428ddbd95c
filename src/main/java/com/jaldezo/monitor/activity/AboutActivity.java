/*
 * Shows an about screen with the app name and installed version, and builds a feedback email.
 * onCreate inflates the layout, fills both labels (the version via getVersion), installs the
 * custom action bar view and then calls initActionBar, which needs that view to exist.
 * sendMailByIntent puts getVersion and collectClientInfo into the subject and body of a plain-text
 * send intent offered through a chooser.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;

public class AboutActivity extends BaseActivity {
    public static final String SPACE_SEPARATOR=" ";
    /**
     * CRLF ends each line built by collectClientInfo.
     */
    public static final String LINE_SEPARATOR="\r\n";
    TextView about_app_name;
    TextView about_version_text;

    /**
     * Builds five label-value lines for the feedback mail, each a string resource, one space, the
     * device value and CRLF; for example, the brand line is the brand label, a space, Build.BRAND,
     * then CRLF. The operating system name is fixed to Android, not read from Build.
     */
    public String collectClientInfo()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.brand)+SPACE_SEPARATOR+ Build.BRAND+LINE_SEPARATOR);
        builder.append(getString(R.string.model_name)+SPACE_SEPARATOR+Build.MODEL+LINE_SEPARATOR);
        builder.append(getString(R.string.model_num)+SPACE_SEPARATOR+Build.PRODUCT+LINE_SEPARATOR);
        builder.append(getString(R.string.os_type)+SPACE_SEPARATOR+"Android"+LINE_SEPARATOR);
        builder.append(getString(R.string.os_version)+SPACE_SEPARATOR+Build.VERSION.RELEASE+LINE_SEPARATOR);
        String res = builder.toString();
        // Clearing the builder does not change res, which toString made as a separate String.
        builder.delete(0,builder.length());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.common.gooclient.R.string.kAbout);
        setContentView(R.layout.about_layout);
        about_app_name  = findViewById(R.id.about_app_name);
        about_version_text = findViewById(R.id.about_version_text);
        about_app_name.setText(getResources().getString(R.string.App_Name));
        about_version_text.setText("Version "+getVersion());
        // The custom view must be set before initActionBar, which finds its buttons and title
        // inside getCustomView.
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
    }

    private void initActionBar() {
        ImageButton leftButton = getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        leftButton.setImageResource(R.drawable.back_selector);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This screen has no right-hand action, so that button is hidden.
        ImageButton rightButton = getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        rightButton.setVisibility(View.GONE);
        TextView titleTextView = getActionBar().getCustomView().findViewById(R.id.action_title_text);
        // Shows the title set in onCreate through setTitle.
        titleTextView.setText(getTitle());
    }

    public String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void sendMailByIntent(View v) {
        //By intent
        String[] emailReciver = new String[]{"feedback@support.example"};
        String emailSubject = getResources().getString(R.string.App_Name)+" "+getResources().getString(com.common.gooclient.R.string.kUserFeedback) +" (Android"+"-V"+getVersion()+")";
        // The body is the first tip, blank lines, the second tip, blank lines, the third tip, then
        // the device lines from collectClientInfo.
        String tips =getString(R.string.mail_tip1)+"\r\n\r\n\r\n\r\n"+getString(R.string.mail_tip12)+"\r\n\r\n\r\n\r\n"+
                getString(R.string.mail_tip3)+"\n"+collectClientInfo();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                emailReciver);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, tips);

        startActivity(Intent.createChooser(emailIntent, getResources().getString(com.common.gooclient.R.string.kMailFeedback)));
    }
}
