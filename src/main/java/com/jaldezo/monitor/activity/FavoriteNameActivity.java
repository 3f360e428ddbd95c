/*
 * Builds a one-field naming dialog in code: a single-line text box prefilled from the caller's
 * "name" extra, above a row of two equal buttons. Confirm trims the text and returns it under
 * "name" with RESULT_OK. Cancel sets RESULT_CANCELED without data. Both buttons finish the
 * activity, so the caller's result callback runs once per opening.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks the name under which a shown camera is added to the favorites. Opened for result with
 * the proposed "name"; returns RESULT_OK with the chosen "name", or RESULT_CANCELED.
 */
public class FavoriteNameActivity extends Activity {

    private EditText mNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16 dp to pixels for the padding; at density 2.0 this is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        mNameEdit = new EditText(this);
        mNameEdit.setSingleLine(true);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            mNameEdit.setText(name);
            // Puts the cursor after the proposed name, so typing appends to it; for "Door" the
            // selection is 4.
            mNameEdit.setSelection(name.length());
        }
        root.addView(mNameEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(com.common.gooclient.R.string.kCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button confirm = new Button(this);
        confirm.setText(com.common.gooclient.R.string.kConfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only surrounding spaces are removed, and an empty or blank entry is still
                // returned as "" with RESULT_OK; the caller must reject it if it needs a name.
                String chosen = mNameEdit.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra("name", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
