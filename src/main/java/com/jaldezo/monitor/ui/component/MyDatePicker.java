package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The date and time picker of the playback channel list, built into the given container. A
 * calendar picks the day, two wheels the hour and minute. For a start time (isEndTime false)
 * the day is free and the seconds are 0. For an end time the day is the one given to isEndTime,
 * only the time is picked, and the seconds are 59, so the end takes in its whole minute.
 * OK reports the picked time, Cancel reports isCleared = true.
 */
public class MyDatePicker {
    private final OnCalendarChangedListener listener;
    private final CalendarView calendarView;
    private final TextView dayText;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private boolean endTime = false;
    private int year;
    private int month;
    private int day;
    private int endYear;
    private int endMonth;
    private int endDay;

    public MyDatePicker(Context context, RelativeLayout container, OnCalendarChangedListener listener) {
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Touches on the picker stay on it; the container closes the picker on touches elsewhere.
        content.setClickable(true);

        dayText = new TextView(context);
        dayText.setGravity(Gravity.CENTER);
        dayText.setTextColor(Color.BLACK);
        dayText.setTextSize(18);
        dayText.setVisibility(View.GONE);
        content.addView(dayText, matchWrap());

        calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int y, int m, int d) {
                year = y;
                month = m;
                day = d;
            }
        });
        content.addView(calendarView, matchWrap());

        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setGravity(Gravity.CENTER);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);
        timeRow.addView(hourPicker);
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextColor(Color.BLACK);
        timeRow.addView(colon);
        timeRow.addView(minutePicker);
        content.addView(timeRow, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDatePicker.this.listener.onChanged(getPickedCalendar(), true);
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDatePicker.this.listener.onChanged(getPickedCalendar(), false);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons, matchWrap());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(content, params);
        setCalendar(Calendar.getInstance());
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Switches between picking a start (isEnd false; the other values are unused) and picking an
     * end on the day year / month (0-based, as Calendar) / day.
     */
    public void isEndTime(boolean isEnd, int year, int month, int day) {
        endTime = isEnd;
        endYear = year;
        endMonth = month;
        endDay = day;
        calendarView.setVisibility(isEnd ? View.GONE : View.VISIBLE);
        dayText.setVisibility(isEnd ? View.VISIBLE : View.GONE);
        dayText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }

    /**
     * Shows the day and time of calendar in the picker.
     */
    public void setCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendarView.setDate(calendar.getTimeInMillis(), false, true);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    private Calendar getPickedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (endTime) {
            calendar.set(endYear, endMonth, endDay, hourPicker.getValue(), minutePicker.getValue(), 59);
        } else {
            calendar.set(year, month, day, hourPicker.getValue(), minutePicker.getValue(), 0);
        }
        return calendar;
    }
}
