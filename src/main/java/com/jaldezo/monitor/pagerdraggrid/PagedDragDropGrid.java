package com.jaldezo.monitor.pagerdraggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged grid of windows. Each page of the adapter is laid out as rows of columnCount() views
 * and only the current page is visible. The views are built at once by setAdapter and
 * notifyDataSetChanged, so getView can be read right afterwards. A view that the adapter hands
 * out again is taken from its old parent first.
 *
 * The select index is flat over all pages: page * rowCount() * columnCount() + index in page,
 * -1 until a window is tapped or setSelectIndex is called. A horizontal swipe shows the next or
 * previous page.
 */
public class PagedDragDropGrid extends FrameLayout {

    private PagedDragDropGridAdapter adapter;
    private OnClickListener clickListener;
    private OnPageChangedListener pageChangedListener;

    /** The views of each page, in adapter order. */
    private final List<List<View>> pageViews = new ArrayList<List<View>>();
    private final List<View> pageLayouts = new ArrayList<View>();

    private int currentPage = 0;
    private int selectIndex = -1;
    /** Set while the views are being built; the adapter may restore a page meanwhile. */
    private boolean building = false;
    /** A restored page that is shown and reported at the end of the next build. */
    private boolean pageRestored = false;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping = false;

    public PagedDragDropGrid(Context context) {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        reloadViews();
    }

    public void setClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void notifyDataSetChanged() {
        reloadViews();
    }

    /**
     * The view at index of page, or null when there is none.
     */
    public View getView(int page, int index) {
        if (page < 0 || page >= pageViews.size()) {
            return null;
        }
        List<View> views = pageViews.get(page);
        if (index < 0 || index >= views.size()) {
            return null;
        }
        return views.get(index);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
    }

    public int currentPage() {
        return currentPage;
    }

    /**
     * Shows the page (kept within the adapter's pages) and reports it.
     */
    public void scrollToPage(int page) {
        currentPage = clampPage(page);
        showCurrentPage();
        notifyPageChanged();
    }

    /**
     * Makes page the current one. While the views are built, or before there are any, it is shown
     * and reported when the build ends; otherwise at once.
     */
    public void restoreCurrentPage(int page) {
        currentPage = clampPage(page);
        if (building || pageLayouts.isEmpty()) {
            pageRestored = true;
        } else {
            showCurrentPage();
            notifyPageChanged();
        }
    }

    private void reloadViews() {
        if (adapter == null) {
            return;
        }
        int oldPageCount = pageLayouts.size();
        int oldPage = currentPage;
        building = true;
        removeAllViews();
        pageViews.clear();
        pageLayouts.clear();
        int columns = Math.max(1, adapter.columnCount());
        int pageCount = adapter.pageCount();
        for (int page = 0; page < pageCount; page++) {
            LinearLayout pageLayout = new LinearLayout(getContext());
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            pageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            List<View> views = new ArrayList<View>();
            LinearLayout row = null;
            int count = adapter.itemCountInPage(page);
            for (int index = 0; index < count; index++) {
                if (index % columns == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    pageLayout.addView(row);
                }
                View child = adapter.view(page, index);
                ViewParent parent = child.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(child);
                }
                child.setOnClickListener(new ItemClickListener(page, index));
                row.addView(child);
                views.add(child);
            }
            pageViews.add(views);
            pageLayouts.add(pageLayout);
            addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        building = false;
        currentPage = clampPage(currentPage);
        showCurrentPage();
        if (pageCount != oldPageCount && pageChangedListener != null) {
            pageChangedListener.onPageSizeChanged(this, pageCount);
        }
        if (pageRestored || currentPage != oldPage) {
            pageRestored = false;
            notifyPageChanged();
        }
    }

    private int clampPage(int page) {
        int count = adapter == null ? 0 : adapter.pageCount();
        if (page >= count) {
            page = count - 1;
        }
        return page < 0 ? 0 : page;
    }

    private void showCurrentPage() {
        for (int i = 0; i < pageLayouts.size(); i++) {
            pageLayouts.get(i).setVisibility(i == currentPage ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyPageChanged() {
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(this, currentPage);
        }
    }

    /**
     * A tap on a window selects it and passes the window to the click listener.
     */
    private class ItemClickListener implements OnClickListener {
        private final int page;
        private final int index;

        ItemClickListener(int page, int index) {
            this.page = page;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectIndex = page * adapter.rowCount() * adapter.columnCount() + index;
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && swiping) {
            swiping = false;
            float dx = ev.getX() - downX;
            if (dx < 0 && currentPage < pageLayouts.size() - 1) {
                scrollToPage(currentPage + 1);
            } else if (dx > 0 && currentPage > 0) {
                scrollToPage(currentPage - 1);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
        }
        return true;
    }

    /**
     * A move wider than the touch slop, more sideways than up or down, is a page swipe when there
     * is more than one page.
     */
    private void trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!swiping && pageLayouts.size() > 1 && dx > touchSlop && dx > dy) {
                    swiping = true;
                }
                break;
            default:
                break;
        }
    }
}
