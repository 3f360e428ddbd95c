/*
 * One screen serves three password tasks chosen by the mode extra: turning the app lock on with a
 * password and its confirmation, changing it after checking the old one, and turning it off after
 * checking the current one. onCreate hides the rows a mode does not use. The save button in the
 * custom action bar runs onClick, which validates the input, writes BlockPreference and finishes.
 * Every failure shows a toast and keeps the screen open.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.gooclient.R;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.ui.component.ClearEditText;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_title;

    TableRow password_tablerow;
    ClearEditText password_edittext;
    View password_underline;

    TableRow old_password_tablerow;
    ClearEditText old_password_edittext;
    TableRow new_password_tablerow;
    ClearEditText new_password_edittext;
    TableRow confirm_password_tablerow;
    ClearEditText confirm_password_edittext;

    /**
     * Read once in onCreate. A missing extra gives MODE_ENABLE, and a value outside 1 to 3 leaves
     * all rows visible and makes save do nothing.
     */
    int mode;
    public static final int MODE_ENABLE = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_DISABLE = 3;

    BlockPreference blockPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kTurnPasswordOn);
        setContentView(com.jaldezo.sydefen5.R.layout.password_edit_layout);

        getActionBar().setCustomView(com.jaldezo.sydefen5.R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        // Must come before the mode switch below, which writes into tv_title, assigned there.
        initActionBar();

        mode = getIntent().getIntExtra("mode", MODE_ENABLE);

        blockPreference = new BlockPreference(this);

        password_edittext = $(com.jaldezo.sydefen5.R.id.password_edittext);
        old_password_edittext = $(com.jaldezo.sydefen5.R.id.old_password_edittext);
        new_password_edittext = $(com.jaldezo.sydefen5.R.id.new_password_edittext);
        confirm_password_edittext = $(com.jaldezo.sydefen5.R.id.confirm_password_edittext);

        password_tablerow = $(com.jaldezo.sydefen5.R.id.password_tablerow);
        password_underline = $(com.jaldezo.sydefen5.R.id.password_underline);

        old_password_tablerow = $(com.jaldezo.sydefen5.R.id.old_password_tablerow);
        new_password_tablerow = $(com.jaldezo.sydefen5.R.id.new_password_tablerow);
        confirm_password_tablerow = $(com.jaldezo.sydefen5.R.id.confirm_password_tablerow);

        // ENABLE keeps the password and confirm rows, EDIT keeps the old, new and confirm rows,
        // and DISABLE keeps only the password row.
        switch (mode) {
            case MODE_ENABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOn);
                break;
            case MODE_EDIT:
                password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kModifyPassword);
                break;
            case MODE_DISABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                confirm_password_tablerow.setVisibility(View.GONE);
                password_underline.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOff);
                break;
        }
    }

    /**
     * The return type is inferred from the assignment target, so no cast is written; a mismatched
     * view type throws ClassCastException where the result is assigned.
     */
    public <T extends View> T $(int res) {
        return findViewById(res);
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
        right_bto.setImageResource(R.drawable.device_save_s);
        // The save button shares this activity's onClick, which acts on the current mode.
        right_bto.setOnClickListener(this);

        tv_title = getActionBar().getCustomView().findViewById(com.jaldezo.sydefen5.R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        // All four fields are read in every mode; text in rows hidden for the mode is ignored.
        String password = password_edittext.getText().toString().trim();
        String oldPassword = old_password_edittext.getText().toString().trim();
        String newPassword = new_password_edittext.getText().toString().trim();
        String confirmPassword = confirm_password_edittext.getText().toString().trim();
        switch (mode) {
            case MODE_ENABLE:
                // Short-circuiting means only the first invalid field gets a toast.
                if (!valid(password) || !valid(confirmPassword)) {
                    return;
                }
                // The comparison ignores case: "abc" confirmed by "ABC" is accepted, and "abc" is
                // stored.
                if (!password.equalsIgnoreCase(confirmPassword)) {
                    Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                    return;
                }
                blockPreference.setBlock(true);
                blockPreference.setBlockPassword(password);
                finish();
                break;
            case MODE_EDIT:
                if (!valid(oldPassword)) {
                    return;
                }

                // The old password is checked before the new values are looked at, so a wrong old
                // password is reported even if the new ones are also bad.
                if (!blockPreference.isPasswordRight(oldPassword)) {
                    Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!valid(newPassword) || !valid(confirmPassword)) {
                    return;
                }
                if (!newPassword.equalsIgnoreCase(confirmPassword)) {
                    Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                    return;
                }

                // setBlock(true) is written again, so the lock stays on after the change.
                blockPreference.setBlock(true);
                blockPreference.setBlockPassword(newPassword);
                finish();
                break;
            case MODE_DISABLE:
                if (!valid(password)) {
                    return;
                }

                if (!blockPreference.isPasswordRight(password)) {
                    Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Turning the lock off also overwrites the stored password, so a later enable does
                // not reuse the old one.
                blockPreference.setBlock(false);
                blockPreference.setBlockPassword("");
                finish();
                break;
        }
    }


    /**
     * Accepts 1 to 10 characters (callers pass trimmed text) and shows its own toast on failure:
     * "" and 11 characters both fail, while 10 pass. Callers just return on false.
     */
    private boolean valid(String password) {
        if (password == null || password.length() < 1) {
            Toast.makeText(this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() > 10) {
            Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
