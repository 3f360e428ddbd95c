package com.jaldezo.monitor.pagerdraggrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The window grid's rules: all pages built at once, flat select index, clamped and reported page changes. */
public class PagedDragDropGridTest extends AppTest {
    private int pages = 3;
    private final List<View> views = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();

    /** 2 x 2 windows a page; the last page holds one. */
    private final PagedDragDropGridAdapter adapter = (PagedDragDropGridAdapter) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{PagedDragDropGridAdapter.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "pageCount": return pages;
                    case "rowCount": case "columnCount": return 2;
                    case "itemCountInPage": return (int) a[0] == pages - 1 ? 1 : 4;
                    case "view": return views.get((int) a[0] * 4 + (int) a[1]);
                    default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                }
            });

    @Test
    public void pagesAreBuiltAtOnceTapsSelectFlatAndPageChangesAreClampedAndReported() {
        for (int i = 0; i < 12; i++) views.add(new TextView(RuntimeEnvironment.getApplication()));
        PagedDragDropGrid grid = new PagedDragDropGrid(RuntimeEnvironment.getApplication());
        List<View> clicked = new ArrayList<>();
        grid.setClickListener(clicked::add);
        grid.setOnPageChangedListener(new OnPageChangedListener() {
            public void onPageChanged(PagedDragDropGrid g, int page) { reports.add("page " + page); }
            public void onPageSizeChanged(PagedDragDropGrid g, int size) { reports.add("pages " + size); }
        });
        grid.setAdapter(adapter);
        assertSame(views.get(8), grid.getView(2, 0)); // every page at once
        assertEquals(null, grid.getView(2, 1));
        assertEquals(-1, grid.getSelectIndex());
        assertEquals(View.GONE, ((View) views.get(4).getParent().getParent()).getVisibility());
        grid.getView(1, 3).performClick();
        assertEquals(1 * 2 * 2 + 3, grid.getSelectIndex());
        assertSame(views.get(7), clicked.get(0));
        grid.scrollToPage(9);
        assertEquals(2, grid.currentPage());
        assertEquals(View.VISIBLE, ((View) views.get(8).getParent().getParent()).getVisibility());
        grid.scrollToPage(-1);
        assertEquals(0, grid.currentPage());
        assertEquals(List.of("pages 3", "page 2", "page 0"), reports);
        pages = 2; // fewer pages: the same views move to the new rows, the page is kept in range
        grid.restoreCurrentPage(2);
        grid.notifyDataSetChanged();
        assertEquals(1, grid.currentPage());
        assertNotNull(views.get(4).getParent());
        assertEquals(List.of("pages 3", "page 2", "page 0", "page 1", "pages 2"), reports);
    }
}
