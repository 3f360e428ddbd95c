/*
 * Holds one of two unrelated dialogs, chosen by constructor: the Context constructor builds a
 * waiting dialog with a transparent background whose title view can show a message, and the
 * Activity constructor builds a non-cancelable yes/no prompt from dialog_all_cue. An instance
 * holds only the dialog its constructor made, so showDialog, isShowing, setDialogMessage and
 * dismiss work with the first, and dialogShow and dissDialog with the second. The static
 * getConfirmDialog builds a separate full-width single-button dialog for the caller to show.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.common.gooclient.R;

/**
 * 等待对话框与确定取消对话框
 */

public class DialogUtil {
    private Dialog dialog;
    private TextView content_TV;
    /**
     * Stays null unless the Context constructor ran; showDialog(), isShowing and dismiss check for
     * that, but showDialog(String), setDialogMessage and setOnCancelListener do not.
     */
    private Dialog waitDialog = null;
    private Context context;
    private Activity activity;
    private onPositiveListener positiveListener;
    private onNegativeListener negativeListener;
    private onSureListener sureListener;

    public DialogUtil(Context context) {
        this.context = context;
        waitDialog = new Dialog(context, R.style.MyDialogStyle);
        waitDialog.setContentView(R.layout.activity_dialog);
        // The transparent window background leaves only the layout's own content visible.
        waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        waitDialog.setOnCancelListener(listener);
    }

    public void showDialog() {
        // The isShowing guard keeps a repeat call from showing the dialog again. Cancelable is
        // reset to false on each show, so the back key does not close it, and a listener from
        // setOnCancelListener fires only on an explicit cancel().
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
            waitDialog.setCancelable(false);
        }
    }

    public boolean isShowing() {
        if (waitDialog != null) {
            return waitDialog.isShowing();
        }
        return false;
    }

    /**
     * Unlike showDialog(), this neither checks for null nor checks whether the dialog is already
     * showing; it reveals the title view and sets its text.
     */
    public void showDialog(String text) {
        TextView title_TV = waitDialog.findViewById(R.id.title);
        title_TV.setVisibility(View.VISIBLE);
        title_TV.setText(text);
        waitDialog.show();
        waitDialog.setCancelable(false);
    }


    public void setDialogMessage(String text) {
        // The text is dropped when the dialog is not showing, so call this after it is shown.
        if (waitDialog.isShowing()) {
            TextView title_TV = waitDialog.findViewById(R.id.title);
            title_TV.setVisibility(View.VISIBLE);
            title_TV.setText(text);
        }
    }

    public void dismiss() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }


    /**
     * Builds the prompt without showing it; call dialogShow to display it.
     */
    public DialogUtil(final Activity activity, String content, final onPositiveListener positiveListener,
                      final onNegativeListener negativeListener, String string1, String string2) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);

        view.findViewById(R.id.line).setVisibility(View.GONE);

        content_TV = view.findViewById(R.id.content);
        Button yes = view.findViewById(R.id.yes);
        yes.setText(string1);
        Button no = view.findViewById(R.id.no);
        no.setText(string2);
        title_TV.setVisibility(View.GONE);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the captured listener, then calls it; a null listener throws
                // NullPointerException on click.
                setDialogPositiveListener(positiveListener);
                DialogUtil.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogUtil.this.negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Returns an unshown dialog, and the button does not dismiss it; a null listener makes the
     * button do nothing. The context must be an Activity for the cast below.
     */
    public static Dialog getConfirmDialog(final Context context, String content, String confirmTitle, final onPositiveListener btnOnClickListener) {
        View view = View.inflate(context, R.layout.dialog_comfirm, null);
        TextView content_TV = view.findViewById(R.id.content);
        content_TV.setText(content);
        Button sureBtn = view.findViewById(R.id.sure_bt);
        sureBtn.setText(confirmTitle);

        final Dialog dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnOnClickListener != null) {
                    btnOnClickListener.showDialogPositive(dialog);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Without a window, the dialog is returned at its default size.
        if (dialogWindow == null)
            return dialog;
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The full screen width is used with no divisor, e.g. 1080 px on a 1080x1920 portrait
        // screen.
        int with = dm.widthPixels;
        params.x = 0;
        params.y = 0;
        params.width = with;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }


    public void dissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Only for instances made by the prompt constructor; on a waiting-dialog instance this dialog
     * is null.
     */
    public void dialogShow() {
        dialog.show();
    }

    private void setDialogPositiveListener(onPositiveListener li) {
        this.positiveListener = li;
    }

    private void setDialogNegativeListener(onNegativeListener li) {
        this.negativeListener = li;
    }

    private void setDialogSureListener(onSureListener li) {
        this.sureListener = li;
    }

    public interface onPositiveListener {
        public void showDialogPositive(Dialog dg);

    }

    public interface onNegativeListener {
        public void showDialogNegative(Dialog dg);
    }

    public interface onSureListener {
        public void showDialogSure(Dialog dg);
    }

}
