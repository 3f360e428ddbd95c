package com.jaldezo.monitor.ui.component;

import java.util.Calendar;

/**
 * Result of MyDatePicker: the picked date and time, or isCleared when the picker was closed
 * without a pick.
 */
public interface OnCalendarChangedListener {

    void onChanged(Calendar calendar, boolean isCleared);
}
