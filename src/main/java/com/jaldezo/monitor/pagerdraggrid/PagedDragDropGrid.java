package com.jaldezo.monitor.pagerdraggrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.gooclient.R;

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
 *
 * A long press picks a window up. Dropped on another window of the page, the adapter swaps the two;
 * held for a long-press time at the left or right edge, it moves to the previous or next page;
 * dropped on the remove zone (shown while dragging when the adapter asks for it, at the top for
 * deleteDropZoneLocation() 1, else at the bottom), the adapter deletes it. The grid is then laid
 * out again.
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

    /** The window picked up, null when none; its page and index. */
    private View dragged;
    private int dragPage;
    private int dragIndex;
    /** -1 or 1 while the dragged window is held at the left or right edge, else 0. */
    private int edge;
    private TextView removeZone;
    private final Runnable edgeMove = new Runnable() {
        @Override
        public void run() {
            int to = dragPage + edge;
            if (to < 0 || to >= adapter.pageCount()) {
                return;
            }
            if (edge < 0) {
                adapter.moveItemToPreviousPage(dragPage, dragIndex);
            } else {
                adapter.moveItemToNextPage(dragPage, dragIndex);
            }
            dragged.setAlpha(1);
            dragPage = to;
            dragIndex = adapter.itemCountInPage(to) - 1;
            edge = 0;
            reloadViews();
            scrollToPage(to);
            dragged = getView(dragPage, dragIndex);
            dragged.setAlpha(0.5f);
        }
    };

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
        if (building || pageLayouts.isEmpty()) {
            currentPage = page;
            pageRestored = true;
        } else {
            currentPage = clampPage(page);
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
                ItemClickListener listener = new ItemClickListener(page, index);
                child.setOnClickListener(listener);
                child.setOnLongClickListener(listener);
                row.addView(child);
                views.add(child);
            }
            pageViews.add(views);
            pageLayouts.add(pageLayout);
            addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (dragged != null && removeZone != null) {
            addView(removeZone);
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
     * A tap on a window selects it and passes the window to the click listener; a long press picks
     * it up.
     */
    private class ItemClickListener implements OnClickListener, OnLongClickListener {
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

        @Override
        public boolean onLongClick(View v) {
            dragged = v;
            dragPage = page;
            dragIndex = index;
            v.setAlpha(0.5f);
            if (adapter.showRemoveDropZone()) {
                removeZone = new TextView(getContext());
                removeZone.setText(R.string.kDelete);
                removeZone.setGravity(Gravity.CENTER);
                removeZone.setTextColor(Color.WHITE);
                removeZone.setBackgroundColor(0xC0FF0000);
                removeZone.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, v.getHeight() / 2,
                        adapter.deleteDropZoneLocation() == 1 ? Gravity.TOP : Gravity.BOTTOM));
                addView(removeZone);
            }
            return true;
        }
    }

    /**
     * While a window is picked up every touch goes to drag: a move tracks the edge, the finger
     * lifted drops the window on the remove zone or on the window under it.
     */
    private void drag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int at = x < getWidth() / 8 ? -1 : x > getWidth() * 7 / 8 ? 1 : 0;
            if (at != edge) {
                removeCallbacks(edgeMove);
                edge = at;
                if (at != 0) {
                    postDelayed(edgeMove, ViewConfiguration.getLongPressTimeout());
                }
            }
            return;
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        removeCallbacks(edgeMove);
        edge = 0;
        dragged.setAlpha(1);
        dragged = null;
        Rect r = new Rect();
        if (removeZone != null) {
            removeZone.getHitRect(r);
            removeView(removeZone);
            removeZone = null;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            return;
        }
        if (r.contains(x, y)) {
            adapter.deleteItem(dragPage, dragIndex);
            reloadViews();
            return;
        }
        List<View> views = pageViews.get(dragPage);
        for (int i = 0; i < views.size(); i++) {
            views.get(i).getDrawingRect(r);
            offsetDescendantRectToMyCoords(views.get(i), r);
            if (i != dragIndex && r.contains(x, y)) {
                adapter.swapItems(dragPage, dragIndex, i);
                reloadViews();
                return;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragged != null) {
            drag(ev);
            return true;
        }
        trackSwipe(ev);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged != null) {
            drag(ev);
            return true;
        }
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
