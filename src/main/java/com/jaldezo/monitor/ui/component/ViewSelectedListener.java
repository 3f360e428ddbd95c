package com.jaldezo.monitor.ui.component;

/**
 * Told when a window is selected or deselected (see WindowLinearLayout.setViewSelected).
 */
public interface ViewSelectedListener {

    void onViewSelected(boolean selected);
}
