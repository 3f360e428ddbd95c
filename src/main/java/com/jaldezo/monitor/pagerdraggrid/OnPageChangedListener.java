package com.jaldezo.monitor.pagerdraggrid;

/**
 * Told by PagedDragDropGrid when the shown page or the number of pages changes.
 */
public interface OnPageChangedListener {

    /**
     * @param newPageNumber the zero-based page now shown
     */
    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);

    /**
     * @param newPageSize the new number of pages
     */
    void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize);
}
