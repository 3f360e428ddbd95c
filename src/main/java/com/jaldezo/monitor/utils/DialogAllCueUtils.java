/*
 * Builds modal prompt dialogs from one shared layout, with each constructor choosing which parts
 * appear: a title, the content text, an optional image, and either a yes/no button pair or a
 * single confirm button. No constructor shows the dialog; the caller then calls showDialog or
 * showGlobalDialog, which size the window from the screen and withValue, and later dissDialog.
 * Button clicks never close the dialog themselves; they hand it to the listener given to the
 * constructor, which decides whether to dismiss it. The back key and outside touches stay disabled
 * until setCancelable or setCanceledOnTouchOutside change that.
 */
package com.jaldezo.monitor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.sydefen5.R;

/**
 * 各种提示dialog
 */
public class DialogAllCueUtils {

    /**
     * Held so showDialog can refuse to show once this activity has been destroyed.
     */
    private Activity activity;
    /**
     * Assigned by every constructor, so setContentTextCenter works whichever form was built.
     */
    private TextView content_TV;
    private Dialog dialog;
    /**
     * These listener fields are written by the click handlers just before each call, from the
     * listener the constructor captured, and stay null until the first click.
     */
    private onPositiveListener positiveListener;
    private onNegativeListener negativeListener;
    private onSureListener sureListener;
    /**
     * Set only by the image constructor.
     */
    private ImageView img;

    /**
     * Divisor applied to a screen side in the show methods; the default 1.3 makes the dialog about
     * 77 percent of that side.
     */
    private double withValue = 1.3;

    /**
     * 确定的dialog（是否）
     */
    public DialogAllCueUtils(Activity activity, String title, String content, onPositiveListener positiveListener, onNegativeListener negativeListener) {
        // Title and separator line stay visible, and both buttons keep the labels defined in the
        // layout.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.yes);
        Button no_BT = view.findViewById(R.id.no);

        title_TV.setText(title);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Both listeners must be non-null, because each click calls the listener passed to this
        // constructor directly, with no null check.
        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * 是否的dialog，带按钮名字，标题设置后隐藏
     */
    public DialogAllCueUtils(Activity activity, String title, String content, onPositiveListener positiveListener, onNegativeListener negativeListener, String yes, String no) {
        // The title text is set and then the title view is hidden, so the text is not shown; the
        // separator line stays, unlike in the content-only forms.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        setTtitleText(title, title_TV);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.yes);
        // The given labels replace the layout's default yes and no texts.
        yes_BT.setText(yes);
        Button no_BT = view.findViewById(R.id.no);
        no_BT.setText(no);
        title_TV.setVisibility(View.GONE);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * 确定的dialog（是否）,但是不要标题，带按钮名字
     */
    public DialogAllCueUtils(Activity activity, String content, onPositiveListener positiveListener, onNegativeListener negativeListener, String yes, String no) {
        // Matches the labelled form above except that the title text is never set and the line
        // view is hidden too, leaving only the content and the two buttons.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.yes);
        yes_BT.setText(yes);
        Button no_BT = view.findViewById(R.id.no);
        no_BT.setText(no);
        title_TV.setVisibility(View.GONE);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * 是否的dialog，只有内容，不要标题
     */
    public DialogAllCueUtils(Activity activity, String content, onPositiveListener positiveListener, onNegativeListener negativeListener) {
        // Hides title and line and keeps the layout's default button labels.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title_TV = view.findViewById(R.id.title);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.yes);
        Button no_BT = view.findViewById(R.id.no);

        title_TV.setVisibility(View.GONE);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                DialogAllCueUtils.this.positiveListener.showDialogPositive(dialog);
            }
        });
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                DialogAllCueUtils.this.negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * 只有确定的dialog
     */
    public DialogAllCueUtils(Activity activity, String title, String content, final onSureListener sureListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        // The single-button forms turn sure_rl on and yes_or_no_rl off, so the yes/no pair stays
        // hidden with no listeners and only sure_bt gets a click handler.
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        // The title is shown with its separator line, unlike in the content-only single-button
        // forms.
        setTitileText(title, (TextView) view.findViewById(R.id.title), view);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);

        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * 只有确定的dialog，带按钮名字
     */
    public DialogAllCueUtils(Activity activity, String title, String content, String name, final onSureListener sureListener) {
        // Same as the previous constructor, except that name relabels the confirm button.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        setTitileText(title, (TextView) view.findViewById(R.id.title), view);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);

        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        yes_BT.setText(name);
        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * 只有确定的dialog，用Context创建（不保存activity）
     */
    public DialogAllCueUtils(Context context, String title, String content, final onSureListener sureListener) {
        // activity is left null on this path; showDialog then skips the destroyed check, and both
        // show methods take the screen metrics from the dialog's own context.
        View view = View.inflate(context, R.layout.dialog_all_cue, null);
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        setTitileText(title, (TextView) view.findViewById(R.id.title), view);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);

        content_TV.setText(content);

        // When the context is not an activity, a plain show has no activity window token to attach
        // to; the overlay window type that showGlobalDialog sets does not need one.
        dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * 创建一个只有确定的dialog（比上面一个少了标题）
     */
    public DialogAllCueUtils(Activity activity, String content, final onSureListener sureListener) {
        // Hides title and line, leaving only the content above the confirm button.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);

        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * 创建一个只有确定 传递按钮的dialog（比上面一个少了标题）
     */
    public DialogAllCueUtils(Activity activity, String content, final onSureListener sureListener,String name) {
        // A String placed after the listener selects this labelled form; a String before the
        // listener selects the constructor with a title and content instead.
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);

        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes_BT.setText(name);
        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * 有图片的dialog
     */
    public DialogAllCueUtils(Activity activity, String content, final onSureListener sureListener,Drawable dates) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView title_TV = view.findViewById(R.id.title);
        title_TV.setVisibility(View.GONE);
        view.findViewById(R.id.line).setVisibility(View.GONE);
        // Only this form reveals the image view, placed with the content above the confirm button.
        img = view.findViewById(R.id.img_content);
        img.setVisibility(View.VISIBLE);
        // With a null drawable the image view is still made visible and keeps whatever the layout
        // assigns it.
        if(dates != null){
            img.setImageDrawable(dates);
        }
        content_TV = view.findViewById(R.id.content);
        Button yes_BT = view.findViewById(R.id.sure_bt);
        content_TV.setText(content);

        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                DialogAllCueUtils.this.sureListener.showDialogSure(dialog);
            }
        });
    }

    private void setTtitleText(String massage, TextView category_TV) {
        category_TV.setText(massage);
    }

    private void setTitileText(String massage, TextView category_TV, View view) {
        category_TV.setText(massage);
    }

    /**
     * Takes effect at the next show call, because only the show methods read withValue; an already
     * open window keeps its width. Passing zero makes the division infinite, and the int cast
     * turns that into Integer.MAX_VALUE.
     */
    public void setDialogWidth(double value) {
        withValue = value;
    }

    /**
     * 显示当前的dialog
     */
    public void showDialog() {
        // isDestroyed exists only from API 17, so older versions show without the check; on newer
        // ones a destroyed activity makes this return silently with nothing shown.
        if(Build.VERSION.SDK_INT >= 17) {
            if (activity != null && activity.isDestroyed())
                return;
        }
        // The width is written after show, onto the window's current attributes; only width and
        // the x, y offsets change, so height and gravity stay as the style sets them.
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int mScreenWidth;
        // Uses the shorter screen side, so rotation does not change the width: 1080 x 1920 in
        // portrait and 1920 x 1080 in landscape both give 1080 / 1.3 = 830.77, cast to 830 pixels.
        if (dm.widthPixels > dm.heightPixels)
            mScreenWidth = (int) (dm.heightPixels / withValue);
        else
            mScreenWidth = (int) (dm.widthPixels / withValue);
        WindowManager.LayoutParams params;
        params = dialog.getWindow().getAttributes();
        // x and y are offsets from the position chosen by the window's gravity, not screen
        // coordinates, so 0 keeps that position.
        params.x = 0;
        params.y = 0;
        params.width = mScreenWidth;
        dialog.getWindow().setAttributes(params);
    }

    public void showGlobalDialog() {
        // Overlay window types let the dialog appear above other apps without an activity; the
        // system accepts them only when the app holds the draw-over-other-apps permission, and
        // from Android O apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Unlike showDialog, this always divides the current width, so landscape gives a wider
        // dialog: 1920 / 1.3 = 1476 pixels, against 830 in portrait at the default divisor.
        int mScreenWidth = (int) (dm.widthPixels / withValue);
        WindowManager.LayoutParams params;
        params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = mScreenWidth;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 销毁当前的dialog
     */
    public void dissDialog() {
        // Dismissing a dialog that was never shown does nothing, so this can be called on any
        // path.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Overrides the false that every constructor sets; it can be called before or after show.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Also decides whether the back key closes the dialog; every constructor starts it as false.
     */
    public void setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
    }

    /**
     * 设置内容居中
     */
    public void setContentTextCenter() {
        // Applies to the content text only; the title and buttons keep their layout gravity.
        content_TV.setGravity(Gravity.CENTER);
    }

    private void setDialogPositiveListener(onPositiveListener listener) {
        positiveListener = listener;
    }

    private void setDialogNegativeListener(onNegativeListener listener) {
        negativeListener = listener;
    }

    private void setDialogSureListener(onSureListener sureListener) {
        this.sureListener = sureListener;
    }

    /**
     * Fired by the yes button of the two-button forms.
     */
    public interface onPositiveListener {
        void showDialogPositive(Dialog dialog);
    }

    /**
     * Fired by the no button of the two-button forms.
     */
    public interface onNegativeListener {
        void showDialogNegative(Dialog dialog);
    }

    /**
     * Fired by the single confirm button, sure_bt, of the one-button forms.
     */
    public interface onSureListener {
        void showDialogSure(Dialog dialog);
    }
}
