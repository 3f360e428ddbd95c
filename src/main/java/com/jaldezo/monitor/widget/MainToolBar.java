/*
 * Builds the live-view playback control bar, inflating either the landscape or the portrait
 * toolbar layout from the orientation at construction and keeping its check boxes, in layout
 * order, in LandCheckBoxs or checkBoxs. Presses on those boxes reach onClick, which forwards them
 * to an outside ToolBarClickListener and then decides which of six sub-bars is visible through
 * setBarVisible. initToolBarView has to run after construction: it finds the sub-bars in a
 * container, fills upBarViews and carries visibility over from any sub-bars it replaces.
 * initStatus copies checked states from a toolbar built for the other orientation by mapping
 * portrait indexes onto landscape ones.
 */
package com.jaldezo.monitor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.sydefen5.R;
import com.jaldezo.monitor.CompanyVersion;
import com.jaldezo.monitor.Configure;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogAllCueUtils;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.util.ArrayList;

/**
 * @类说明：自定义的关于播放控制栏的 View
 */
public class MainToolBar extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "MainToolBar";
    // 竖屏
    private int[] btoIDs = new int[]{R.id.liveview_split_four_selector,
            R.id.liveview_quality_selector, R.id.liveview_voicetalk_selector,
            R.id.liveview_ptz_selector, R.id.liveview_stop_selector,
            R.id.liveview_collection_selector};
    // 横屏
    private int[] btoIDsland = new int[]{R.id.landscape_capturepic_selector,
            R.id.landscape_record_selector, R.id.landscape_sound_selector,
            R.id.landscape_voicetalk_selector, R.id.landscape_quality_selector,
            R.id.landscape_enlarge_selector, R.id.landscape_ptz_selector,
            R.id.landscape_stop_single_selector, R.id.landscape_stop_selector,
            R.id.landscape_screen_type_selector, R.id.landscape_collection_selector};
    /**
     * Portrait base-bar boxes, set by initBaseBar only in portrait; in landscape they stay null
     * and the same functions are reached through LandCheckBoxs indexes.
     */
    private CheckBox ckSingleStop, ckZoom, ckScreenShot, ckRecord, ckTrack, ckScreenType;
    /**
     * Set by initToolBarView, so setTalkTouchListener works only after that call.
     */
    private View talkButton;
    /**
     * Every click handler returns early while this is null, so no sub-bar switching happens until
     * setClickListener has run.
     */
    private ToolBarClickListener callBack;
    private ToolBarLongClickListener longClickListener;
    /**
     * Not attached to any RadioGroup; onClick calls it by hand with a null group after each
     * quality-box press, so it must be set before the first quality click.
     */
    private RadioGroup.OnCheckedChangeListener qualityListener;
    // 单双屏、云台集合、质量&收藏、对讲按钮布局
    private LinearLayout upBarTalkBtn;// 对讲按钮布局
    private LinearLayout upBarCollectionBtn;// 收藏布局
    private LinearLayout upBarBaseBtn;// 最下面几个基本功能按钮
    private FrameLayout topControlBar;// 顶部视图

    /**
     * Slots filled by initToolBarView: 0 page chooser, 1 quality, 2 talk, 3 PTZ, 4 base buttons, 5
     * collection. In portrait, setBarVisible pairs slot i with checkBoxs.get(i), except that slot
     * 4 is the base bar while box 4 is the stop box.
     */
    private View[] upBarViews = new View[6];
    private RadioGroup upBarPageChooser;// 单双屏布局
    private ViewGroup upBarPtz;// 云台集合布局
    private RadioGroup upBarQuality;// 高清标清布局
    /**
     * Portrait boxes in btoIDs order: 0 split, 1 quality, 2 talk, 3 PTZ, 4 stop, 5 collection;
     * stays empty when the landscape layout was inflated.
     */
    private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
    /**
     * Landscape boxes in btoIDsland order: 0 capture, 1 record, 2 sound, 3 talk, 4 quality, 5
     * enlarge, 6 PTZ, 7 stop single, 8 stop, 9 screen type, 10 collection; stays empty in
     * portrait.
     */
    private ArrayList<CheckBox> LandCheckBoxs = new ArrayList<CheckBox>();

    // 分页控制
    private PageIndicatorsView indicatorsView;
    private TextView mIndicatorsViewTv; // Txt
    /**
     * Assigned first in initView because isLand reads the orientation through this context.
     */
    private Context mContext;


    public MainToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is chosen here, once, from the orientation at construction time; all three
        // constructors go through initView.
        initView(context);
    }


    public MainToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainToolBar(Context context) {
        super(context);
        initView(context);
    }


    public LinearLayout getUpBarTalkBtn() {
        return upBarTalkBtn;
    }

    public LinearLayout getUpBarCollectionBtn() {
        return upBarCollectionBtn;
    }

    public LinearLayout getUpBarBaseBtn() {
        return upBarBaseBtn;
    }

    public FrameLayout getTopControlBar() {
        return topControlBar;
    }

    public RadioGroup getUpBarPageChooser() {
        return upBarPageChooser;
    }

    public ViewGroup getUpBarPtz() {
        return upBarPtz;
    }

    /**
     * Takes the PTZ box from the list for the current orientation: landscape index 6, portrait
     * index 3. If landscape is reported but LandCheckBoxs is too short, for example empty because
     * this bar was built in portrait, it falls through to the portrait list; null when neither
     * list is long enough.
     */
    public CheckBox getPtzCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 6) {
            return LandCheckBoxs.get(6);
        }
        if (checkBoxs != null && checkBoxs.size() > 3) {
            return checkBoxs.get(3);
        }
        return null;
    }

    /**
     * Collection box: landscape index 10, portrait index 5, with the same fall-through to the
     * portrait list and null result as getPtzCkb.
     */
    public CheckBox getCollectionCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 10) {
            return LandCheckBoxs.get(10);
        }
        if (checkBoxs != null && checkBoxs.size() > 5) {
            return checkBoxs.get(5);
        }
        return null;
    }
    /**
     * Quality box: landscape index 4, portrait index 1.
     */
    public CheckBox getQualityCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 4) {
            return LandCheckBoxs.get(4);
        }
        if (checkBoxs != null && checkBoxs.size() > 1) {
            return checkBoxs.get(1);
        }
        return null;
    }
    /**
     * Stop-all box: landscape index 8, portrait index 4.
     */
    public CheckBox getStopAllCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 8) {
            return LandCheckBoxs.get(8);
        }
        if (checkBoxs != null && checkBoxs.size() > 4) {
            return checkBoxs.get(4);
        }
        return null;
    }
    /**
     * Talk box: landscape index 3, portrait index 2.
     */
    public CheckBox getTalkCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 3) {
            return LandCheckBoxs.get(3);
        }
        if (checkBoxs != null && checkBoxs.size() > 2) {
            return checkBoxs.get(2);
        }
        return null;
    }

    /**
     * In landscape with a filled landscape list this returns null because that layout has no split
     * box; otherwise it returns portrait box 0.
     */
    public CheckBox getPageCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 0) {
            return null;  //横屏没有分屏按钮
        }
        if (checkBoxs != null && checkBoxs.size() > 0) {
            return checkBoxs.get(0);
        }
        return null;
    }

    /**
     * Landscape uses the sound box at index 2 as the track box; otherwise it returns the portrait
     * base-bar field, which is null until initBaseBar has run in portrait.
     */
    public CheckBox getTrackCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 2) {
            return LandCheckBoxs.get(2);
        }
        return ckTrack;
    }

    /**
     * Landscape enlarge box at index 5, or the portrait base-bar zoom field.
     */
    public CheckBox getZoomCkb() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 5) {
            return LandCheckBoxs.get(5);
        }
        return ckZoom;
    }

    /**
     * Landscape stop-single box at index 7, or the portrait base-bar field.
     */
    public CheckBox getCkSingleStop() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 7) {
            return LandCheckBoxs.get(7);
        }
        return ckSingleStop;
    }

    /**
     * Landscape record box at index 1, or the portrait base-bar field.
     */
    public CheckBox getCkRecord() {
        if (isLand() && LandCheckBoxs != null && LandCheckBoxs.size() > 1) {
            return LandCheckBoxs.get(1);
        }
        return ckRecord;
    }

    public RadioGroup getUpBarQuality() {
        return upBarQuality;
    }

    public PageIndicatorsView getIndicatorsView() {
        return indicatorsView;
    }

    public TextView getIndicatorsViewTv() {
        return mIndicatorsViewTv;
    }

    /**
     * findPtzBar
     */
    public CheckBox findUpBarPtzCbx(int id) {
        // Searches only inside the current PTZ sub-bar, which is null until initToolBarView has
        // run.
        return upBarPtz.findViewById(id);
    }

    public CheckBox findUpBarCollectionCb(int id) {
        // Searches only inside the current collection sub-bar, which is also set by
        // initToolBarView.
        return upBarCollectionBtn.findViewById(id);
    }

    /**
     * set to all need callback
     */
    public void setClickListener(ToolBarClickListener callBack, ToolBarLongClickListener longCallBack) {
        // The long-click listener may be null; onLongClick then returns false without a callback.
        this.callBack = callBack;
        this.longClickListener = longCallBack;
    }

    public void setUpBarPageChooserListener(PageChangeListener listener) {
        // Binds the listener to this bar before registering it so its onCheckedChanged can reach
        // upBarViews; upBarPageChooser must already be set by initToolBarView.
        listener.initToolBar(this);
        upBarPageChooser.setOnCheckedChangeListener(listener);
    }

    public void setUpBarQualityListener(RadioGroup.OnCheckedChangeListener listener) {
        // Only stored; onClick invokes it directly when a quality box is pressed.
        qualityListener = listener;
    }

    public void setTalkTouchListener(OnTouchListener touchListener) {
        talkButton.setOnTouchListener(touchListener);
    }

    /**
     * Looks only in the portrait list, so in landscape, where that list is empty, it does nothing;
     * it stops at the first box whose id matches.
     */
    public void setCheckValue(int id, boolean value) {
        if (checkBoxs != null) {
            for (CheckBox ckb : checkBoxs) {
                if (id == ckb.getId()) {
                    ckb.setChecked(value);
                    break;
                }
            }
        }
    }

    /**
     * Copies state from another toolbar instance into this one; both bars need initToolBarView to
     * have run, since the next four lines read their sub-bars.
     */
    public void initStatus(MainToolBar toolBar) {
        if (toolBar == null) {
            return;
        }
        upBarPageChooser.check(toolBar.getUpBarPageChooser().getCheckedRadioButtonId());
        upBarPtz.setVisibility(toolBar.upBarPtz.getVisibility());
        upBarQuality.setVisibility(toolBar.upBarQuality.getVisibility());
        upBarTalkBtn.setVisibility(toolBar.upBarTalkBtn.getVisibility());
        //竖屏或横屏切换时
        isLand();
        // Landscape branch, reading from a portrait source. Portrait-to-landscape mapping: 3→6
        // PTZ, 1→4 quality, 4→8 stop, 2→3 talk, 5→10 collection; the source's base-bar fields
        // supply track, zoom, stop single and record. Capture and screen-type states are not
        // copied.
        if (isLand()) {
            if (toolBar.checkBoxs == null || toolBar.checkBoxs.size() < 5) {
                return;
            }
            LandCheckBoxs.get(6).setChecked(toolBar.checkBoxs.get(3).isChecked());
            LandCheckBoxs.get(4).setChecked(toolBar.checkBoxs.get(1).isChecked());
            LandCheckBoxs.get(8).setChecked(toolBar.checkBoxs.get(4).isChecked());
            LandCheckBoxs.get(3).setChecked(toolBar.checkBoxs.get(2).isChecked());
            LandCheckBoxs.get(10).setChecked(toolBar.checkBoxs.get(5).isChecked());
            LandCheckBoxs.get(2).setChecked(toolBar.ckTrack.isChecked());
            LandCheckBoxs.get(5).setChecked(toolBar.ckZoom.isChecked());
            LandCheckBoxs.get(7).setChecked(toolBar.ckSingleStop.isChecked());
            LandCheckBoxs.get(1).setChecked(toolBar.ckRecord.isChecked());

            //收藏开启
            if (toolBar.checkBoxs.get(5).isChecked()) {
                upBarCollectionBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Portrait branch, running only when the source holds at least ten landscape boxes; it
            // applies the reverse of the landscape mapping and copies the collection bar's
            // visibility.
            if (toolBar.LandCheckBoxs != null && toolBar.LandCheckBoxs.size() >= 10) {
                upBarCollectionBtn.setVisibility(toolBar.upBarCollectionBtn.getVisibility());
                checkBoxs.get(3).setChecked(toolBar.LandCheckBoxs.get(6).isChecked());
                checkBoxs.get(1).setChecked(toolBar.LandCheckBoxs.get(4).isChecked());
                checkBoxs.get(4).setChecked(toolBar.LandCheckBoxs.get(8).isChecked());
                checkBoxs.get(2).setChecked(toolBar.LandCheckBoxs.get(3).isChecked());
                checkBoxs.get(5).setChecked(toolBar.LandCheckBoxs.get(10).isChecked());
                ckTrack.setChecked(toolBar.LandCheckBoxs.get(2).isChecked());
                ckZoom.setChecked(toolBar.LandCheckBoxs.get(5).isChecked());
                ckSingleStop.setChecked(toolBar.LandCheckBoxs.get(7).isChecked());
                ckRecord.setChecked(toolBar.LandCheckBoxs.get(1).isChecked());

                // VISIBLE is 0 in Android, so the product is 0 when any of the three bars is
                // visible. Example: PTZ VISIBLE (0) × quality GONE (8) × talk GONE (8) = 0, so the
                // base bar is hidden while that bar shows.
                if (toolBar.upBarPtz.getVisibility() * toolBar.upBarQuality.getVisibility() * toolBar.upBarTalkBtn.getVisibility() == 0) {
                    upBarBaseBtn.setVisibility(View.GONE);
                }
                // An active collection box in the source puts the collection bar in the base bar's
                // place.
                if (toolBar.LandCheckBoxs.get(10).isChecked()) {
                    upBarCollectionBtn.setVisibility(View.VISIBLE);
                    upBarBaseBtn.setVisibility(View.GONE);
                }


            }

        }
    }

    /**
     * once init
     */
    public void initToolBarView(View toolbarContainer) {
        // Each sub-bar is looked up in the new container, given the visibility (and for radio
        // groups the checked id) of the sub-bar it replaces when one exists, and then stored in
        // its field; a second call with a new container therefore carries state over.
        boolean isLand = isLand();
        talkButton = toolbarContainer.findViewById(R.id.talking);
        topControlBar = toolbarContainer.findViewById(R.id.liveview_controlbar);
        RadioGroup pageChooser = toolbarContainer.findViewById(R.id.liveview_splite_page_frame);
        ViewGroup.LayoutParams lpChooser = pageChooser.getLayoutParams();
        // Only in portrait is the page chooser stretched to AppPresenter.screenWidth.
        if(!isLand){
            lpChooser.width = AppPresenter.screenWidth;
            pageChooser.setLayoutParams(lpChooser);
        }


        // On the first call there is no earlier chooser, so the four-split page button starts
        // checked.
        if (upBarPageChooser != null) {
            pageChooser.check(upBarPageChooser.getCheckedRadioButtonId());
            pageChooser.setVisibility(upBarPageChooser.getVisibility());
        } else {
            pageChooser.check(R.id.liveview_page_four_img);
        }
        upBarPageChooser = pageChooser;

        ViewGroup ptz = toolbarContainer.findViewById(R.id.liveview_ptz_frame);
        // A visible PTZ bar hides the page chooser so both are not shown together.
        if (upBarPtz != null) {
            ptz.setVisibility(upBarPtz.getVisibility());
            if (upBarPtz.getVisibility() == View.VISIBLE)
                this.upBarPageChooser.setVisibility(View.GONE);
        }
        upBarPtz = ptz;
        RadioGroup quality = toolbarContainer.findViewById(R.id.liveview_quality_frame);
        if (upBarQuality != null) {
            quality.setVisibility(upBarQuality.getVisibility());
            quality.check(upBarQuality.getCheckedRadioButtonId());
        }
        upBarQuality = quality;

        LinearLayout talkButtonBar = toolbarContainer.findViewById(R.id.liveview_talk_button_frame);
        if (upBarTalkBtn != null) {
            talkButtonBar.setVisibility(upBarTalkBtn.getVisibility());
        }
        upBarTalkBtn = talkButtonBar;

        // 设置上方收藏状态
        LinearLayout collection = toolbarContainer.findViewById(R.id.liveview_collection_frame);
        if (upBarCollectionBtn != null) {
            collection.setVisibility(upBarCollectionBtn.getVisibility());
        }
        upBarCollectionBtn = collection;

        // 设置最下面功能栏状态
        upBarBaseBtn = toolbarContainer.findViewById(R.id.liveview_base_fuction_frame);
        // Portrait only; in landscape initBaseBar returns at once and leaves the base-bar fields
        // null.
        initBaseBar(toolbarContainer, isLand);

        // 单双屏分页
        mIndicatorsViewTv = toolbarContainer.findViewById(R.id.pageindicator_tv);
        if (isLand) { // 横屏
            mIndicatorsViewTv.setTextColor(0xBBFFFF00);
        } else { // 竖屏
            mIndicatorsViewTv.setTextColor(0xBB000000);
        }
        // This slot order is what setBarVisible, onClick and PageChangeListener index by; changing
        // it changes which bar each index shows.
        upBarViews[0] = upBarPageChooser;
        upBarViews[1] = upBarQuality;
        upBarViews[2] = upBarTalkBtn;
        upBarViews[3] = upBarPtz;
        upBarViews[4] = upBarBaseBtn;
        upBarViews[5] = upBarCollectionBtn;
    }

    /**
     * for stop single/zoom/screen shot/record/track ckb
     *
     * @param isLand
     */
    private void initBaseBar(View toolbarContainer, boolean isLand) {
        // The landscape layout's equivalent boxes are already in LandCheckBoxs, so nothing is
        // looked up here.
        if (isLand) return;
        ckSingleStop = toolbarContainer.findViewById(R.id.ckBoxStopSingle);
        ckZoom = toolbarContainer.findViewById(R.id.ckBoxZoom);
        ckScreenShot = toolbarContainer.findViewById(R.id.ckBoxScreenShot);
        ckRecord = toolbarContainer.findViewById(R.id.ckBoxRecord);
        ckTrack = toolbarContainer.findViewById(R.id.ckBoxTrack);
        ckScreenType = toolbarContainer.findViewById(R.id.screen_type_cb); //窗口比例

        // Reads the Video_Style preference from the "Settings" store; its default is the same
        // literal compared on the next line, so a missing preference leaves the screen-type box
        // unchecked.
        String ratio = AppPreferences.getPreferences(mContext, "Settings")
                .getStringPreferences("Video_Style", "\u539f\u59cb\u6bd4\u4f8b");
        if ("\u539f\u59cb\u6bd4\u4f8b".equals(ratio)) {
            ckScreenType.setChecked(false);
        } else {
            ckScreenType.setChecked(true);
        }

        // One listener dispatches by view id to the callback. These boxes do not go through
        // MainToolBar.onClick, so pressing them changes no sub-bar visibility.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.ckBoxStopSingle:
                        callBack.onStopSingleBarClick((CheckBox) v);
                        break;
                    case R.id.ckBoxZoom:
                        callBack.onZoomBarClick((CheckBox) v);
                        break;
                    case R.id.ckBoxScreenShot:
                        callBack.onCapturePicClick((CheckBox) v);
                        break;
                    case R.id.ckBoxRecord:
                        callBack.onRecordClick((CheckBox) v);
                        break;
                    case R.id.ckBoxTrack:
                        callBack.onTrackBarClick((CheckBox) v);
                        break;

                    case R.id.screen_type_cb:
                        callBack.onScreenTypeBarClick((CheckBox) v);
                        break;
                }
            }
        };

        ckSingleStop.setOnClickListener(clickListener);
        ckZoom.setOnClickListener(clickListener);
        ckScreenShot.setOnClickListener(clickListener);
        ckRecord.setOnClickListener(clickListener);
        ckTrack.setOnClickListener(clickListener);
        ckScreenType.setOnClickListener(clickListener);
    }

    private void initView(Context context) {
        mContext = context;
        // The orientation read here fixes which list gets filled for the life of this view.
        boolean isLand = isLand();
        if (isLand) {
            // layout/landscape_toolbar_container.xml
            String ratio = AppPreferences.getPreferences(mContext, "Settings")
                    .getStringPreferences("Video_Style", "\u539f\u59cb\u6bd4\u4f8b");

            // The layout is inflated with this view as parent, so its boxes become children of the
            // toolbar.
            View landscapeToolBar = View.inflate(context, R.layout.landscape_toolbar_container, this);
            for (int id : btoIDsland) {
                CheckBox cb = landscapeToolBar.findViewById(id);
                cb.setOnClickListener(this);
                cb.setOnLongClickListener(this);
                LandCheckBoxs.add(cb);
                // The stop box starts checked in both layouts.
                if (R.id.landscape_stop_selector == id) {
                    cb.setChecked(true);
                }
                // The screen-type box is set only for the two Video_Style literals tested here;
                // any other stored value keeps the state from the layout XML.
                if (R.id.landscape_screen_type_selector == id && "\u539f\u59cb\u6bd4\u4f8b".equals(ratio)) {
                    cb.setChecked(false);
                }
                if (R.id.landscape_screen_type_selector == id && "\u94fa\u6ee1\u7a97\u53e3".equals(ratio)) {
                    cb.setChecked(true);
                }


            }
        } else {
            // layout/toolbar_container.xml
            View portraitToolBar = View.inflate(context, R.layout.toolbar_container, this);
            for (int id : btoIDs) {
                CheckBox cb = portraitToolBar.findViewById(id);
                cb.setOnClickListener(this);
                cb.setOnLongClickListener(this);
                checkBoxs.add(cb);
                if (R.id.liveview_stop_selector == id) {
                    cb.setChecked(true);
                }
            }
        }
    }

    /**
     * Landscape: slots 1, 2, 3 and 5 are hidden, page chooser and base bar are left as they are,
     * and slot index is shown unless it is 4. Portrait: all six slots are hidden, every box is
     * unchecked except the one at index, the stop box and, unless index is 4, the talk box; then
     * slot index shows if its box is checked, otherwise the base bar. Example: index 3 with PTZ
     * checked unchecks split, quality and collection and shows the PTZ bar.
     */
    public void setBarVisible(int index) {
        if (isLand()) {
            for (int i = 0; i < upBarViews.length; i++) {
                if (i != 0 && i != 4) {
                    upBarViews[i].setVisibility(View.GONE);
                }
            }
            if (index != 4) {
                upBarViews[index].setVisibility(View.VISIBLE);
            }
        } else {
            for (View view : upBarViews) {
                view.setVisibility(View.GONE);
            }
            CheckBox talkCkb = checkBoxs.get(2);      //特例对讲
            CheckBox stopCkb = checkBoxs.get(4);      //特例停止
            for (CheckBox ckb : checkBoxs) {
                if ((talkCkb == ckb && 4 != index) || checkBoxs.get(index) == ckb || stopCkb == ckb) {
                    continue;
                }
                ckb.setChecked(false);
            }
            if (checkBoxs.get(index).isChecked()) {
                upBarViews[index].setVisibility(View.VISIBLE);
            } else {
                upBarViews[4].setVisibility(View.VISIBLE);
            }
        }

        // When AppPresenter reports no PTZ bar is needed, slot 3 is hidden in any case, and in
        // portrait a checked PTZ box makes the base bar take its place.
        if (!AppPresenter.CheckIfNeedPtzBar()) {
            upBarViews[3].setVisibility(View.GONE);
            if (!isLand()) {
                if (getPtzCkb().isChecked()) {
                    upBarViews[4].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as setBarVisible, except that in portrait the quality box also keeps its checked state.
     */
    public void setBarVisibleKeepQuality(int index) {
        if (isLand()) {
            for (int i = 0; i < upBarViews.length; i++) {
                if (i != 0 && i != 4) {
                    upBarViews[i].setVisibility(View.GONE);
                }
            }
            if (index != 4) {
                upBarViews[index].setVisibility(View.VISIBLE);
            }
        } else {
            for (View view : upBarViews) {
                view.setVisibility(View.GONE);
            }
            CheckBox qualityCkb = checkBoxs.get(1);   //特例质量
            CheckBox talkCkb = checkBoxs.get(2);      //特例对讲
            CheckBox stopCkb = checkBoxs.get(4);      //特例停止
            for (CheckBox ckb : checkBoxs) {
                if ((talkCkb == ckb && 4 != index) || checkBoxs.get(index) == ckb || stopCkb == ckb || qualityCkb == ckb) {
                    continue;
                }
                ckb.setChecked(false);
            }
            if (checkBoxs.get(index).isChecked()) {
                upBarViews[index].setVisibility(View.VISIBLE);
            } else {
                upBarViews[4].setVisibility(View.VISIBLE);
            }
        }

        if (!AppPresenter.CheckIfNeedPtzBar()) {
            upBarViews[3].setVisibility(View.GONE);
            if (!isLand()) {
                if (getPtzCkb().isChecked()) {
                    upBarViews[4].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads the current configuration on every call, so the getters follow the present orientation
     * rather than the one the layout was inflated for.
     */
    private boolean isLand() {
        int ori = mContext.getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returning false leaves the long press unconsumed, so Android still delivers the normal click
     * when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onToolBarLongClick((CheckBox) v);
        return false;
    }

    /**
     * CheckBox toggles itself before onClick runs, so isChecked in each case is the state after
     * the press; "undo" below means setting it back.
     */
    @Override
    public void onClick(View v) {
        if (callBack == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.liveview_split_four_selector:
                // After the callback, setBarVisible(0) shows the page chooser in portrait only if
                // the split box is now checked, otherwise the base bar.
                callBack.onPageClick((CheckBox) v);
                setBarVisible(0);
                break;
            case R.id.landscape_quality_selector:
            case R.id.liveview_quality_selector: {
                // Pressing quality clears the PTZ box from the list for the current orientation.
                getPtzCkb().setChecked(false);

                // In builds other than JALDEZO, pressing quality also clears talk, track and
                // record.
                if (!CompanyVersion.JALDEZO.equals(Configure.COMPANY_VERSION)) {
                    getTalkCkb().setChecked(false);
                    getTrackCkb().setChecked(false);
                    getCkRecord().setChecked(false);
                }

                // The callback sees the box in its toggled state. Example: a box unchecked before
                // the press is checked here, so quality_high is chosen and the box is set back to
                // unchecked before the listener is told.
                CheckBox ckb = (CheckBox) v;
                boolean isChecked = ckb.isChecked();
                callBack.onQualityBarClick(ckb);
                int id;
                if (isChecked) {
                    id = R.id.quality_high;
                    ckb.setChecked(false);
                } else {
                    id = R.id.quality_clear;
                    ckb.setChecked(true);
                }
                // The group argument is null, so the quality listener must not rely on it.
                qualityListener.onCheckedChanged(null, id);
                break;
            }
            // Login state 2 with no AppPresenter.loginInstance blocks the press: the toggle is
            // undone, a toast is shown and no callback runs.
            case R.id.landscape_collection_selector: {
                CheckBox mCollectionCkb = (CheckBox) v;
                // 未登录时不能打开收藏
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState()
                        && AppPresenter.loginInstance == null) {
                    mCollectionCkb.setChecked(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The callback's result decides validity: on true the collection bar follows the
                // box's new state; on false the toggle is undone and setBarVisible(4) hides slots
                // 1, 2, 3 and 5.
                if (callBack.onCollectionClick(mCollectionCkb)) {
                    if (mCollectionCkb.isChecked()) {
                        setBarVisible(5);
                    } else {
                        upBarViews[5].setVisibility(View.GONE);
                    }
                } else {
                    mCollectionCkb.setChecked(false);   //点击有效，返回true，点击无效，返回false
                    setBarVisible(4);
                }
                break;
            }
            // Portrait variant of the same login check; it also clears the PTZ box before asking
            // the callback.
            case R.id.liveview_collection_selector: {
                CheckBox mCollectionCkb = (CheckBox) v;
                // 未登录时不能打开收藏
                if (2 == AppPreferences.getPreferences(mContext, "Settings").getLoginState()
                        && AppPresenter.loginInstance == null) {
                    mCollectionCkb.setChecked(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.your_app_account_is_not_logged_in), Toast.LENGTH_SHORT).show();
                    return;
                }
                getPtzCkb().setChecked(false);
                // On success setBarVisible(5) shows the collection bar only if the box is now
                // checked, otherwise the base bar.
                if (callBack.onCollectionClick(mCollectionCkb)) {
                    setBarVisible(5);
                } else {
                    mCollectionCkb.setChecked(false);   //点击有效，返回true，点击无效，返回false
                    setBarVisible(4);
                }
                break;
            }
            // A rejected press undoes the toggle without changing any bar; an accepted one shows
            // or hides the PTZ bar to match the box.
            case R.id.landscape_ptz_selector: {
                CheckBox mPtzCkb = (CheckBox) v;
                if (callBack.onPTZBarClick(mPtzCkb)) {
                    if (mPtzCkb.isChecked()) {
                        setBarVisible(3);
                    } else {
                        upBarViews[3].setVisibility(View.GONE);
                    }
                } else {
                    mPtzCkb.setChecked(false);
                }
                break;
            }
            // In portrait, setBarVisible(3) shows the PTZ bar only when the box is checked, and a
            // rejected press falls back to the base bar.
            case R.id.liveview_ptz_selector: {
                CheckBox mPtzCkb = (CheckBox) v;
                if (callBack.onPTZBarClick(mPtzCkb)) {
                    setBarVisible(3);
                } else {
                    mPtzCkb.setChecked(false);
                    setBarVisible(4);
                }
                break;
            }
            case R.id.landscape_capturepic_selector:
                callBack.onCapturePicClick((CheckBox) v);
                break;
            case R.id.landscape_record_selector:
                callBack.onRecordClick((CheckBox) v);
                break;
            // The landscape sound box goes to onTrackBarClick, matching getTrackCkb's landscape
            // index 2.
            case R.id.landscape_sound_selector:
                callBack.onTrackBarClick((CheckBox) v);
                break;
            case R.id.landscape_screen_type_selector:
                callBack.onScreenTypeBarClick((CheckBox) v);
                break;

            // An accepted press only hides the talk bar when the box is now unchecked; it does not
            // show the bar when checked.
            case R.id.landscape_voicetalk_selector:
                if (callBack.onTalkBarClick((CheckBox) v)) {
                    if (!((CheckBox) v).isChecked()) {
                        upBarViews[2].setVisibility(View.GONE);
                    }
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            // Portrait talk: the PTZ box is cleared first.
            case R.id.liveview_voicetalk_selector:
                getPtzCkb().setChecked(false);
                // Proceeds when the box is now checked or the talk bar is showing, hiding the talk
                // bar. If the box was just unchecked with the bar hidden, the check is restored
                // and the method returns without any callback.
                if (((CheckBox) v).isChecked() || upBarViews[2].getVisibility() == View.VISIBLE) {
                    upBarViews[2].setVisibility(View.GONE);
                } else {
                    ((CheckBox) v).setChecked(true);
                    return;
                }
                // setBarVisibleKeepQuality also keeps the quality box's state. Index 0 shows the page
                // chooser only if the split box is checked, otherwise the base bar.
                setBarVisibleKeepQuality(0);
                // The callback's boolean result is not used on this path.
                callBack.onTalkBarClick((CheckBox) v);
                break;
            case R.id.landscape_enlarge_selector:
                callBack.onZoomBarClick((CheckBox) v);
                break;
            // setBarVisible(0) in landscape hides the talk, quality, PTZ and collection bars
            // before the stop callback runs.
            case R.id.landscape_stop_selector:
                setBarVisible(0);
                callBack.onStopBarClick((CheckBox) v);
                break;
            case R.id.liveview_stop_selector:
                stopSelector((CheckBox) v);
                break;
            case R.id.landscape_stop_single_selector:
                setBarVisible(0);
                callBack.onStopSingleBarClick((CheckBox) v);
                break;
            default:
                break;
        }
    }

    /**
     * With index 4, setBarVisible in portrait unchecks every box except stop, including talk, and
     * shows the base bar whatever the stop state; when the stop box is checked after the callback,
     * talk, track and PTZ are also cleared, each checked for null first.
     */
    public void stopSelector(CheckBox ckb) {
        setBarVisible(4);
        callBack.onStopBarClick(ckb);
        if (ckb.isChecked() == true) {  //要置为false
            if (getTalkCkb() != null)
                getTalkCkb().setChecked(false);
            if (getTrackCkb() != null)
                getTrackCkb().setChecked(false);
            if (getPtzCkb() != null)
                getPtzCkb().setChecked(false);
        }
    }

    /**
     * Shows a cue dialog built from the intercom title and tip strings; its confirm action only
     * dismisses it.
     */
    private void showAboutIntercom() {
        new DialogAllCueUtils(mContext, mContext.getString(R.string.About_Intercom), mContext.getString(R.string.About_Intercom_tip), new DialogAllCueUtils.onSureListener() {
            @Override
            public void showDialogSure(Dialog dialog) {
                dialog.dismiss();
            }
        }).showDialog();
    }

    /**
     * equally change to common ckb
     */
    public static class PageChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Set by initToolBar, which setUpBarPageChooserListener calls before registering, since
         * onCheckedChanged dereferences it.
         */
        private MainToolBar toolBar;

        public void initToolBar(MainToolBar bar) {
            this.toolBar = bar;
        }

        /**
         * In portrait, choosing a page closes the chooser, shows the base bar and unchecks the
         * split box; landscape changes nothing.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!toolBar.isLand()) {
                toolBar.upBarViews[0].setVisibility(View.GONE);
                toolBar.upBarViews[4].setVisibility(View.VISIBLE);
                toolBar.getPageCkb().setChecked(false);
            }
        }
    }


    /**
     * all click interface which need implement in outside,notice status change
     */
    public interface ToolBarClickListener {

        /**
         * For the boolean methods, true accepts the press; false makes the toolbar undo the box's
         * toggle, except on the portrait talk path, which ignores the result.
         */
        public boolean onCollectionClick(CheckBox collectionCb);

        public void onPageClick(CheckBox splitCb);

        public boolean onPTZBarClick(CheckBox ptzCb);

        public boolean onTalkBarClick(CheckBox talkCb);

        /**
         * Receives the portrait track box and the landscape sound box.
         */
        public void onTrackBarClick(CheckBox trackCb);

        public void onRecordClick(CheckBox recordCb);

        public void onCapturePicClick(CheckBox capturePicCb);


        public void onScreenTypeBarClick(CheckBox screenTypeCb);


        public void onZoomBarClick(CheckBox zoomCb);

        /**
         * Called both from the stop boxes and from stopSelector.
         */
        public void onStopBarClick(CheckBox stopCb);

        public void onStopSingleBarClick(CheckBox stopSingleCb);

        /**
         * Called before the toolbar resets the quality box and calls the quality listener.
         */
        public void onQualityBarClick(CheckBox qualityCb);
    }

    /**
     * long click listener
     */
    public interface ToolBarLongClickListener {
        /**
         * Receives any box from either orientation's list on long press; the click that follows is
         * still handled by onClick.
         */
        public void onToolBarLongClick(CheckBox ct);
    }
}
