/*
 * Builds a non-cancelable Android dialog from the dialog_all_cue layout in one of two shapes: a
 * two-button yes/no prompt or a single-button notice, with an optional title, custom button labels
 * or an image. Each constructor inflates the view, fills in the text, creates the Dialog and wires
 * each button to a caller callback that receives the Dialog. Nothing appears until showDialog or
 * showGlobalDialog, which show the dialog first and then set its window width from the display
 * metrics divided by withValue. setDialogWidth, setCancelable, setCanceledOnTouchOutside and
 * setContentTextCenter adjust the already built dialog, and dissDialog closes it.
 */
package com.jaldezo.monitor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.gooclient.R;

/**
 * 确定取消
 * 确定
 * 带参数的确定
 */

public class DialogAllCueUtils {

    /**
     * Context used to inflate views and create the dialog; showDialog casts it to Activity, while
     * showGlobalDialog only asks it for the window service.
     */
    private Context activity;
    /**
     * The single dialog built by whichever constructor ran; every later method acts on this
     * instance.
     */
    private Dialog dialog;
    /**
     * Kept as a field so setContentTextCenter can change its gravity after construction.
     */
    private TextView content_TV;
    /**
     * These three callback fields stay null until the first click, when the click handler copies
     * the constructor's captured listener into them and then calls it through the field.
     */
    private onPositiveListener positiveListener;
    private onNegativeListener negativeListener;
    private onSureListener sureListener;

    /**
     * Assigned only by the constructor that takes a Drawable.
     */
    private ImageView img;

    /**
     * Divisor applied when the dialog is shown; the default 1.3 gives about 77% of the reference
     * side, e.g. 1080 / 1.3 = 830.77, truncated to 830 px.
     */
    private double withValue = 1.3;


    /**
     * Two-button prompt with no title, where string1 labels the yes button and string2 the no
     * button.
     */
    public DialogAllCueUtils(final Context activity, String content, final onPositiveListener positiveListener,
                             final onNegativeListener negativeListener, String string1, String string2) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);

        // The untitled variants hide the line view along with the title; the titled variant
        // without custom labels leaves both visible.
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
        // With both flags false, neither an outside touch nor the back key closes the dialog, so
        // it stays up until a callback dismisses the Dialog it receives or dissDialog is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the captured listener and then calls it; a null listener throws
                // NullPointerException on click, and the dialog is not dismissed here.
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store-then-call order for the no button; a null negative listener throws on
                // click.
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });

    }

    /**
     * Same untitled two-button prompt, but the buttons keep the labels the layout gives them.
     */
    public DialogAllCueUtils(final Context activity, String content, final onPositiveListener positiveListener,
                             final onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        content_TV = view.findViewById(R.id.content);
        Button yes = view.findViewById(R.id.yes);
        Button no = view.findViewById(R.id.no);
        title_TV.setVisibility(View.GONE);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });

    }


    /**
     * Titled two-button prompt with the layout's own button labels; the title and line views keep
     * the visibility the layout gives them.
     */
    public DialogAllCueUtils(final Context activity, String title, String content, final onPositiveListener positiveListener,
                             final onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        content_TV = view.findViewById(R.id.content);
        Button yes = view.findViewById(R.id.yes);
        Button no = view.findViewById(R.id.no);
        title_TV.setText(title);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });

    }

    /**
     * Two-button prompt that takes a title and custom yes/no labels.
     */
    public DialogAllCueUtils(final Context activity, String title, String content, final onPositiveListener positiveListener,
                             final onNegativeListener negativeListener, String string1, String string2) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        setTtitleText(title, title_TV);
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
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });

    }

    /**
     * Single-button notice with no title; the single-button constructors show sure_rl and hide
     * yes_or_no_rl, whereas the two-button ones leave both rows as the layout sets them.
     */
    public DialogAllCueUtils(Context activity, String content, final onSureListener sureListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);

        View sureLayout = view.findViewById(R.id.sure_rl);
        sureLayout.setVisibility(View.VISIBLE);

        View yesOrNoLayout = view.findViewById(R.id.yes_or_no_rl);
        yesOrNoLayout.setVisibility(View.GONE);

        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);

        view.findViewById(R.id.line).setVisibility(View.GONE);

        content_TV = view.findViewById(R.id.content);
        Button sure_Button = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        sure_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store-then-call pattern as the two-button prompts; a null sureListener
                // throws on click.
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });

    }

    /**
     * Single-button notice with an image view above the content text.
     */
    public DialogAllCueUtils(Context activity, String content, final onSureListener sureListener, Drawable res) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);

        View sureLayout = view.findViewById(R.id.sure_rl);
        sureLayout.setVisibility(View.VISIBLE);

        View yesOrNoLayout = view.findViewById(R.id.yes_or_no_rl);
        yesOrNoLayout.setVisibility(View.GONE);

        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);

        view.findViewById(R.id.line).setVisibility(View.GONE);
        img = view.findViewById(R.id.img_content);
        // The image view is made visible even when res is null.
        img.setVisibility(View.VISIBLE);
        // A null res skips setImageDrawable, so the image view keeps whatever the layout sets.
        if (res != null) {
            img.setImageDrawable(res);
        }

        content_TV = view.findViewById(R.id.content);

        Button sure_Button = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        sure_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });

    }

    /**
     * Single-button notice whose button text is replaced by buttonName.
     */
    public DialogAllCueUtils(Context activity, String content, final onSureListener sureListener, String buttonName) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);

        View sureLayout = view.findViewById(R.id.sure_rl);
        sureLayout.setVisibility(View.VISIBLE);

        View yesOrNoLayout = view.findViewById(R.id.yes_or_no_rl);
        yesOrNoLayout.setVisibility(View.GONE);

        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);

        view.findViewById(R.id.line).setVisibility(View.GONE);

        content_TV = view.findViewById(R.id.content);
        Button sure_Button = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        sure_Button.setText(buttonName);
        sure_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });

    }


    /**
     * Titled single-button notice; the title is filled in and stays visible, and the button keeps
     * its layout label.
     */
    public DialogAllCueUtils(Context context, String title, String content, final onSureListener sureListener) {
        this.activity = context;
        View view = View.inflate(context, R.layout.dialog_all_cue, null);

        View sureLayout = view.findViewById(R.id.sure_rl);
        sureLayout.setVisibility(View.VISIBLE);

        View yesOrNoLayout = view.findViewById(R.id.yes_or_no_rl);
        yesOrNoLayout.setVisibility(View.GONE);

        TextView title_TV = view.findViewById(R.id.title);

        setTitileText(title, title_TV, view);

        content_TV = view.findViewById(R.id.content);
        Button sure_Button = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        sure_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });

    }


    /**
     * With three strings before the listener, the first is the title, the second the content and
     * the third the button label; placing buttonName after the listener instead selects the
     * untitled constructor.
     */
    public DialogAllCueUtils(Context activity, String title, String content, String buttonName, final onSureListener sureListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);

        View sureLayout = view.findViewById(R.id.sure_rl);
        sureLayout.setVisibility(View.VISIBLE);

        View yesOrNoLayout = view.findViewById(R.id.yes_or_no_rl);
        yesOrNoLayout.setVisibility(View.GONE);

        TextView title_TV = view.findViewById(R.id.title);
        setTitileText(title, title_TV, view);

        content_TV = view.findViewById(R.id.content);
        Button sure_Button = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        sure_Button.setText(buttonName);
        sure_Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });

    }

    private void setTtitleText(String string, TextView textView) {
        textView.setText(string);
    }

    private void setTitileText(String string, TextView titleTextView, View containerView) {
        titleTextView.setText(string);
    }

    /**
     * Only stored here, because the width is computed at show time, so this must be called before
     * showDialog or showGlobalDialog to take effect. A value of 0.0 makes the division yield
     * infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    public void setDialogWidth(double value) {
        this.withValue = value;
    }

    /**
     * Needs the context to be an Activity, since the cast throws ClassCastException for any other
     * Context.
     */
    public void showDialog() {
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        int with = 0;
        // Divides the shorter screen side, so the width stays the same across rotation: 1080x1920
        // portrait and 1920x1080 landscape both give 1080 / 1.3 = 830 px.
        if (dm.widthPixels > dm.heightPixels) {
            with = (int) (dm.heightPixels / withValue);
        } else {
            with = (int) (dm.widthPixels / withValue);
        }
        params.x = 0;
        params.y = 0;
        params.width = with;
        // The attributes are written back after show, so the width applies to the window that is
        // already visible.
        dialog.getWindow().setAttributes(params);
    }


    /**
     * Shows the dialog as a system overlay window, using TYPE_APPLICATION_OVERLAY from Android 8.0
     * on and TYPE_SYSTEM_ALERT before it. The type is set before show because a window's type
     * cannot change once it is added, and the app needs the SYSTEM_ALERT_WINDOW permission for
     * such a window.
     */
    public void showGlobalDialog() {
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        int with = 0;
        // Unlike showDialog, this always divides widthPixels, so in landscape the dialog is wider:
        // 1920 / 1.3 = 1476 px.
        with = (int) (dm.widthPixels / withValue);
        params.x = 0;
        params.y = 0;
        params.width = with;
        dialog.getWindow().setAttributes(params);
    }

    public void dissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Overrides the constructor's false setting and works before or after the dialog is shown.
     */
    public void setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    /**
     * Centers the content text on both axes; it can be called at any point after construction.
     */
    public void setContentTextCenter() {
        content_TV.setGravity(Gravity.CENTER);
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

    /**
     * Each callback receives the Dialog so that it can dismiss it, since no button handler here
     * does that.
     */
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
