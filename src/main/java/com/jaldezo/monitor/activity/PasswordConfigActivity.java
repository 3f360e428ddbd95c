/*
 * Shows whether the app lock is on and lets the user change it. The switch opens
 * PasswordEditActivity to enable or disable the password, and the modify row, enabled only while
 * the lock is on, opens it to edit the password. The lock flag is reread from BlockPreference in
 * onResume, so the screen reflects whatever the edit screen stored.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.gooclient.R;
import com.jaldezo.monitor.block.BlockPreference;

public class PasswordConfigActivity extends BaseActivity implements View.OnClickListener{
    BlockPreference blockPreference;

    /**
     * Copy of the stored lock flag taken in the last onResume; onClick uses it to pick the edit
     * mode.
     */
    boolean blockEnable;

    CheckBox password_switch;
    LinearLayout password_modify_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initActionBar, which copies getTitle() into the custom title view.
        setTitle(R.string.kModifyPassword);
        setContentView(com.jaldezo.sydefen5.R.layout.password_config_layout);

        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();

        blockPreference=new BlockPreference(this);

        password_switch = findViewById(com.jaldezo.sydefen5.R.id.password_switch);
        password_switch.setOnClickListener(this);
        password_modify_layout = findViewById(com.jaldezo.sydefen5.R.id.password_modify_layout);
        password_modify_layout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        blockEnable = blockPreference.isBlock();
        password_modify_layout.setEnabled(blockEnable);
        // Resetting the check state here undoes the automatic toggle a click causes, so a
        // cancelled edit leaves the switch showing the stored value.
        password_switch.setChecked(blockEnable);

        super.onResume();
    }

    private void initActionBar() {
        ImageButton left_bto = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_left_bto);
        left_bto.setImageResource(com.jaldezo.sydefen5.R.drawable.back_selector);
        left_bto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton right_bto = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_right_bto);
        // This screen has no save action, so the right button is hidden.
        right_bto.setVisibility(View.GONE);

        TextView title_textview = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        title_textview.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.jaldezo.sydefen5.R.id.password_switch) {
            Intent intent=new Intent(this,PasswordEditActivity.class);
            // When the lock is on, the switch turns it off, so the edit screen asks for the
            // existing password; otherwise it asks for a new one.
            if(blockEnable){
                intent.putExtra("mode",PasswordEditActivity.MODE_DISABLE);
            }else {
                intent.putExtra("mode",PasswordEditActivity.MODE_ENABLE);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == com.jaldezo.sydefen5.R.id.password_modify_layout) {
            Intent intent2=new Intent(this,PasswordEditActivity.class);
            intent2.putExtra("mode",PasswordEditActivity.MODE_EDIT);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }
}
