/*
 * Builds the sheet in code, with no layout file: a white vertical LinearLayout with one centred
 * TextView per label, inside a title-less Dialog that is pinned to the bottom and spans the full
 * width. Each label's click listener first dismisses the dialog and then reports its index.
 * showSheet shows the dialog itself and returns it, so the caller can close it later.
 */
package com.jaldezo.monitor.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;

/**
 * A sheet at the bottom of the screen with two buttons: 0 = delete, 1 = cancel. A tap on either
 * closes the sheet and passes its index to the listener. Back or a tap outside cancels the
 * sheet, which calls the cancel listener instead.
 */
public class ActionSheet {

    /**
     * whichButton is the label's index in showSheet: 0 for delete, 1 for cancel.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private ActionSheet() {
    }

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        // Final so the click listeners can dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int[] labels = {R.string.kDelete, R.string.kCancel};
        for (int i = 0; i < labels.length; i++) {
            // A final copy of i, because the anonymous listener can only capture final locals.
            final int which = i;
            TextView button = new TextView(context);
            button.setText(labels[i]);
            // Only the delete label, index 0, is red.
            button.setTextColor(i == 0 ? Color.RED : Color.BLACK);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            button.setGravity(Gravity.CENTER);
            // 16 dp in pixels, e.g. 32 px on each side at density 2.0.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, unlike cancel, does not fire the cancel listener, so a tap on
                    // either label reaches only actionSheetSelected.
                    dialog.dismiss();
                    if (actionSheetSelected != null) {
                        actionSheetSelected.onClick(which);
                    }
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // The window's gravity and width are set after setContentView and before show, so the
        // sheet opens at the bottom at full width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }
}
