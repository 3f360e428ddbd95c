/*
 * Shows a centred notice and a Continue button, both built in code. The button checks the three
 * permissions in PERMISSIONS and requests only those not yet granted. Both ways forward end in
 * goToMain: directly when nothing is missing, or from the permission callback. Grant results are
 * never read, so a denied permission does not stop the move to MainActivity. goToMain clears the
 * first-run flag before starting MainActivity and finishing.
 */
package com.jaldezo.monitor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.sydefen5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run screen opened by WelcomeActivity: a short notice on the permissions the app uses,
 * then the runtime permission request. Whatever the answers, it marks the screen as shown
 * ("Settings" preference needShowPermissionActivity) and opens MainActivity the way
 * WelcomeActivity's GO_TO_MAIN does.
 */
public class PermissionActivity extends Activity {
    /**
     * Request code that ties the callback in onRequestPermissionsResult to this screen's request.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /** Microphone for talk-back, camera for the QR scan, location for the Wi-Fi scan. */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 24 dp to pixels; the value serves as both the padding and the button's top
        // margin.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        TextView notice = new TextView(this);
        notice.setText(R.string.permission_activity_notice);
        notice.setTextSize(16);
        root.addView(notice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button next = new Button(this);
        next.setText(R.string.continue_);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(next, lp);
        setContentView(root);
    }

    private void requestPermissions() {
        // Collects only the missing permissions. If the camera is already granted, the request
        // lists just RECORD_AUDIO and ACCESS_FINE_LOCATION.
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, no system dialog and no callback would come, so this branch has to
        // move on itself.
        if (missing.isEmpty()) {
            goToMain();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code leads on; grantResults is ignored, so granted and denied
        // both reach goToMain.
        if (requestCode == REQUEST_PERMISSIONS) {
            goToMain();
        }
    }

    private void goToMain() {
        // The flag is written first, so it is saved even though this activity finishes right
        // after.
        AppPreferences.getPreferences(this, "Settings").saveBooleanPreferences("needShowPermissionActivity", false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pos", com.common.gooclient.R.drawable.new_menu_preview);
        // NEW_TASK lets MainActivity start as its own task root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes this screen, so Back from MainActivity does not return to the notice.
        finish();
    }
}
