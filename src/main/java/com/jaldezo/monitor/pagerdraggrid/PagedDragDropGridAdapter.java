package com.jaldezo.monitor.pagerdraggrid;

import android.view.View;

/**
 * Supplies the pages and items of a PagedDragDropGrid. The grid lays each page out as
 * rowCount() x columnCount() cells, filled from view(page, index) in row order.
 * The swap/move/delete methods are the drag and drop hooks of the adapter.
 */
public interface PagedDragDropGridAdapter {

    int pageCount();

    View view(int page, int index);

    int rowCount();

    int columnCount();

    int itemCountInPage(int page);

    int getPageWidth(int page);

    void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

    void moveItemToPreviousPage(int pageIndex, int itemIndex);

    void moveItemToNextPage(int pageIndex, int itemIndex);

    int deleteDropZoneLocation();

    boolean disableZoomAnimationsOnChangePage();

    void deleteItem(int pageIndex, int itemIndex);

    void printLayout();

    boolean showRemoveDropZone();

    Object getItemAt(int page, int index);
}
