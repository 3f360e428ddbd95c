/*
 * A custom view that draws a four-hour time window centred on centerTime, with a date and time
 * title, hour ticks and shaded bars for the ranges covered by remoteFiles. A horizontal drag
 * shifts centerTime so that the full view width equals four hours. On finger lift, a Handler
 * message runs seekTime one second later. seekTime moves a time that falls in a gap between files
 * to the next file's start, then asks the listener to accept it, and restores the touch-down time
 * if the listener refuses. While isSeeking is set, outside setCenterTime calls are held off until
 * the reported time nears the bar's time.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeBar extends View {

    //字体大小
    private final int TEXT_SIZE_UP_DP = (int) dp2sp(14);
    /**
     * Field initializers run after the View constructor, so getResources() inside dp2sp already
     * works here; both values are pixel sizes.
     */
    private final int TEXT_SIZE_DOWN_DP = (int) dp2sp(12);

    /**
     * This pattern string also serves as the sample text that drawTitle measures to place the
     * date.
     */
    private final String DAY_FORMAT = "yyyy-MM-dd";
    private final String HOUR_FORMAT = "HH:mm:ss";
    private final String HOUR_FORMAT_SHORT = "HH:mm";

    private int height;
    private int width;

    //画笔
    private Paint paint;
    //color:字体颜色、中间标线、刻度颜色、可录像位置
    private int[] colorArray = {0xff343434, 0xffffaa00, 0xffbfbfbf, 0xa82c6ddb};

    //事件监听
    private TimeBarListener timeBarListener;
    /**
     * The last x seen during a drag, so each move applies only the change since the previous
     * event.
     */
    private float oldX;

    //用来标示是否为用户触摸导致的时间改变，如果是的话，就不接受外部时间的改变
    private boolean isSeeking = false;
    private long lastDragTimeMills = 0; // 上次拖动抬起的时间戳，用于判定连续拖动，单位：毫秒
    /**
     * Epoch milliseconds at the vertical centre line; every drawn position is derived from it.
     */
    private long centerTime;
    /**
     * Saved on touch-down so seekTime can restore it if the listener rejects the new time.
     */
    private long beforeCenterTime;

    /**
     * These two bounds clamp the start and end of each file bar in drawValidBar.
     */
    private long vodSearchStartTime;
    private long vodSearchEndTime;

    /**
     * betweenFile only compares neighbouring entries, so it finds gaps correctly only when the
     * list is ordered by time.
     */
    private ArrayList<RemoteFile> remoteFiles;

    /**
     * Only message what=0 is used; it carries the delayed seek scheduled on finger lift.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seekTime();
        }
    };

    public TimeBar(Context context) {
        super(context);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorArray[0]);
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        width = getWidth();
        height = getHeight();

        //画中间可视线
        paint.setColor(colorArray[2]);
        // The baseline sits at 5/8 of the height: ticks run from 1/2 down to it, and file bars sit
        // below it from 11/16 to 15/16.
        canvas.drawLine(0, height * 5 / 8, width, height * 5 / 8, paint);

        //画顶部时间
        drawTitle(canvas);

        //画刻度线
        drawScale(canvas);

        //画录像标识
        drawValidBar(canvas);

        //画中间刻度
        paint.setColor(colorArray[1]);
        // The stroke width stays at 2 on the shared paint for all later draws, including the next
        // frame.
        paint.setStrokeWidth(2);
        // The centre marker is drawn last so it lies on top of the bars.
        canvas.drawLine(width / 2, 0, width / 2, height, paint);

    }

    /**
     * 顶部时间的显示
     *
     * @param canvas
     */
    private void drawTitle(Canvas canvas) {
        SimpleDateFormat day_sdf = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat hour_sdf = new SimpleDateFormat(HOUR_FORMAT);


        paint.setTextSize(TEXT_SIZE_UP_DP);//字体大小
        paint.setColor(colorArray[0]);//颜色
        Paint.FontMetrics fm = paint.getFontMetrics();//用来定位baseline，ascent为负数
        Rect rect = new Rect();
        // The date is right-aligned to the centre by shifting it left by the measured width of the
        // 10-character pattern. The time starts 3 dp right of the centre. Using -fm.ascent as the
        // baseline puts the text top at the top edge.
        paint.getTextBounds(DAY_FORMAT, 0, 10, rect);
        canvas.drawText(day_sdf.format(new Date(centerTime)), width / 2 + rect.left - rect.right, -fm.ascent, paint);//画日期
        canvas.drawText(hour_sdf.format(new Date(centerTime)), width / 2 + (int) dp2sp(3), -fm.ascent, paint);//画时间

    }

    /**
     * 画中间刻度
     */
    private void drawScale(Canvas canvas) {
        paint.setTextSize(TEXT_SIZE_DOWN_DP);
        Paint.FontMetrics fm = paint.getFontMetrics();
        Rect rect = new Rect();
        // The width of "00:00" is used to centre each label on its tick.
        paint.getTextBounds("00:00", 0, HOUR_FORMAT_SHORT.length(), rect);
        long marginTime = 2 * 60 * 60 * 1000;//2个小时的长度
        long startTime = centerTime - marginTime;//开始点
        SimpleDateFormat hour_sdf = new SimpleDateFormat(HOUR_FORMAT_SHORT);
        for (int i = 0; i < 5; i++) {
            //整点刻度相对开始点的时间偏移
            long arg = (60 * 60 * 1000) * i;
            // This is the time elapsed since the last whole hour. For example, at 10:20 it is 20
            // min. For i=0, arg is -20 min, so x is negative and the tick is skipped. For i=1, arg
            // is 40 min, which labels 8:20+0:40 = 09:00 at x = width/6. For i=4, it labels 12:00
            // at 220/240 of the width.
            long divided = centerTime % (60 * 60 * 1000);
            arg -= divided;

            float x = width * arg / (4 * 60 * 60 * 1000);
            if (x >= 0) {
                //画刻度线
                paint.setColor(colorArray[2]);
                canvas.drawLine(x, height / 2, x, height * 5 / 8, paint);//上点下点的Y轴坐标

                //画数字
                paint.setColor(colorArray[0]);
                canvas.drawText(hour_sdf.format(new Date(startTime + arg)), x - (rect.right - rect.left) / 2, height / 2 - fm.descent, paint);
            }
        }
    }

    /**
     * 录像标识
     */
    private void drawValidBar(Canvas canvas) {

        //无数据源则不绘制
        if (null == remoteFiles || remoteFiles.size() < 1) {
            return;
        }

        long dataStartTime = centerTime - 2 * 60 * 60 * 1000;
        long dataEndTime = centerTime + 2 * 60 * 60 * 1000;
        paint.setColor(colorArray[3]);
        for (int i = 0; i < remoteFiles.size(); i++) {
            RemoteFile remoteFile = remoteFiles.get(i);

            // Files that lie wholly outside the ±2 h window are skipped.
            if (remoteFile.getStartMills() > dataEndTime || remoteFile.getEndMills() < dataStartTime) { //该区域无数据
                continue;
            }

            long tmpStartTime =
                    remoteFile.getStartMills() >= this.vodSearchStartTime ? remoteFile.getStartMills() : this.vodSearchStartTime;
            long tmpEndTime =
                    remoteFile.getEndMills() <= this.vodSearchEndTime ? remoteFile.getEndMills() : this.vodSearchEndTime;

            long timePoint = centerTime - 2 * 60 * 60 * 1000;
            // Example: width 800, centre 10:00 and a file from 09:00 to 09:30 give x = 800*60/240
            // = 200 and y = 300. The drawn bar reaches y+1, so it is at least one pixel wide.
            float x = width * (tmpStartTime - timePoint) / (4 * 60 * 60 * 1000);
            float y = width * (tmpEndTime - timePoint) / (4 * 60 * 60 * 1000);

            canvas.drawRect(x, height * 11 / 16, y + 1, height * 15 / 16, paint);

        }

    }

    /**
     * 事件监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While this is true, setCenterTime no longer overwrites the time the user is
                // dragging to.
                isSeeking = true;
                // Drops a seek still pending from the previous lift, so a new drag is not snapped
                // back mid-gesture.
                mHandler.removeMessages(0);
                oldX = event.getX();
                postInvalidate();
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchDown();
                }
                beforeCenterTime = centerTime;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float moveDx = (x - oldX);
                // Dragging right moves to earlier times. For example, width 800 and dx +100 give
                // 100*14400000/800 = 1800000 ms, which shows a time 30 min earlier.
                long moveTime = (long) (moveDx * 4 * 3600 * 1000 / width);
                centerTime = centerTime - moveTime;
                oldX = x;
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:

                //短时间内再次抬起时，取消上一次尚未执行的定位
                long now = System.currentTimeMillis();
                long delay = now - lastDragTimeMills;
                if(delay < 800L) {
                    mHandler.removeMessages(0);
                }

                float xNew = event.getX();
                float moveDtNew = (xNew - oldX);
                long moveTimeNew = (long) (moveDtNew * 4 * 3600 * 1000 / width);
                centerTime = centerTime - moveTimeNew;
                oldX = xNew;

                // The seek runs one second after the lift unless a new touch-down removes it
                // first.
                mHandler.sendEmptyMessageDelayed(0, 1000L);
                lastDragTimeMills = System.currentTimeMillis();
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchCancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchCancel();
                }
            default:
                break;
        }
        // Returning true consumes the down event, so move and up events keep arriving here.
        return true;
    }

    /**
     * 滑动完毕，获取当前时间
     */
    private void seekTime() {
        postInvalidate();

        //拖动时间
        if (timeBarListener != null) {
            // Snapping and the listener check run only when a listener is set. A refusal restores
            // the time from the last touch-down.
            centerTime = betweenFile(centerTime);
            boolean isChoosed = timeBarListener.onTimeChoose(centerTime);
            if(!isChoosed){
                centerTime = beforeCenterTime;
            }
        }
    }

    // 时间落在两个文件之间时，跳至下一个文件起始点
    private long betweenFile(long time) {
        // Example: f1 ends 10:00, f2 starts 10:30 and time is 10:10, so 10:30 is returned. Times
        // on a boundary, before the first file or after the last file are returned unchanged.
        if (remoteFiles == null) return time;
        for (int index = 0; index < remoteFiles.size(); index ++) {
            int nextIndex = index + 1;
            if (nextIndex >= remoteFiles.size())
                continue;

            RemoteFile f1 = remoteFiles.get(index);
            RemoteFile f2 = remoteFiles.get(nextIndex);

            if (time > f1.getEndMills() && time < f2.getStartMills()) {
                time = f2.getStartMills();
                break;
            }
        }

        return time;
    }

    /**
     * 设置外部监听
     *
     * @param timeBarListener
     */
    public void setTimeBarListener(TimeBarListener timeBarListener) {
        this.timeBarListener = timeBarListener;
    }

    /**
     * 设置字体颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        // Index 0 colours both the title and the tick labels.
        colorArray[0] = color;
        postInvalidate();
    }

    public long getVodSearchStartTime() {
        return vodSearchStartTime;
    }

    /**
     * Neither bound setter redraws, so a change shows on the next draw.
     */
    public void setVodSearchStartTime(long vodSearchStartTime) {
        this.vodSearchStartTime = vodSearchStartTime;
    }

    public long getVodSearchEndTime() {
        return vodSearchEndTime;
    }

    public void setVodSearchEndTime(long vodSearchEndTime) {
        this.vodSearchEndTime = vodSearchEndTime;
    }

    public long getCenterTime() {
        return centerTime;
    }

    /**
     * Counts the setCenterTime calls received while isSeeking is set.
     */
    private int seekWaitCount;

    /**
     * 设置当前时间
     *
     * @param centerTime
     */
    public void setCenterTime(long centerTime) {
        // While seeking, an incoming time is never stored. Seeking ends once the incoming time is
        // within 3 s of the bar, or on the 31st call because the count reaches 30 first. Only the
        // following call then applies its time.
        if (isSeeking) {
            long dt = Math.abs(this.centerTime - centerTime);
            if (dt < (3 * 1000) || seekWaitCount >= 30) {
                this.isSeeking = false;
            }

            seekWaitCount += 1;
        } else {
            seekWaitCount = 0;
            this.centerTime = centerTime;
        }

        postInvalidate();
    }

    @SuppressWarnings("unused")
    private String timeStampToData(long timeStamp) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats as date and time; the parse result is discarded.
        String data = sf.format(new Long(timeStamp));
        try {
            sf.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return data;
    }

    //转换像素
    private float dp2sp(int px) {
        // The argument is read as dp and converted to pixels for the current display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
    }

    /**
     * 关于Timebar的事件监听
     */
    public interface TimeBarListener {

        /**
         * 按下拖动
         */
        void onUserTouchDown();

        /**
         * 放开拖动
         */
        void onUserTouchCancel();

        /**
         * 选中后按钮抬起新显示时间
         *
         * @param time
         */
        boolean onTimeChoose(long time);
    }

    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(ArrayList<RemoteFile> remoteFiles) {
        // Only the reference is stored and no redraw happens here.
        this.remoteFiles = remoteFiles;
    }

    public void reset() {
        // Clearing the flag lets the next setCenterTime store its value directly.
        this.isSeeking = false;
    }

    public void clearTimebar(){
        // Resets to the same starting time the constructors use.
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
        reset();
        postInvalidate();
    }

}
