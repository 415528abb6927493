package br.evdalin.ccuec.upa.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager
{
    private int columnWidth;
    private boolean columnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        // Starts with one span, because the real count needs the laid-out size.
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so no recount is triggered.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            int totalSpace;
            // A vertical grid fits columns across the width, a horizontal one across the height.
            if (getOrientation() == VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingBottom() - getPaddingTop();
            }
            // For example, 1080 minus 2×20 padding gives 1040; divided by 300 that is 3 spans. A
            // space narrower than one column still gives 1. While the size is still 0 the count is
            // taken again on the next layout.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            columnWidthChanged = totalSpace <= 0;
        }
        super.onLayoutChildren(recycler, state);
    }
}
