// Stand-in for ChipsLayoutManager: lays chips side by side in rows, starting a new row when one is full.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures and places every item on each layout pass, with no scrolling or recycling of views out
 * of sight, unlike the library, which lays out only the chips in view.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    private int maxViewsInRow = Integer.MAX_VALUE;
    private IChildGravityResolver gravityResolver = position -> Gravity.CENTER_VERTICAL;

    public static Builder newBuilder(Context context) { return new ChipsLayoutManager().new Builder(); }

    public class Builder {
        /** The rows never scroll, the list shows them all. */
        public Builder setScrollingEnabled(boolean enabled) { return this; }

        public Builder setMaxViewsInRow(int max) { maxViewsInRow = max; return this; }

        public Builder setGravityResolver(IChildGravityResolver resolver) { gravityResolver = resolver; return this; }

        /** Only horizontal rows are laid out. */
        public Builder setOrientation(int orientation) { return this; }

        /** Rows keep their chips at natural width. */
        public Builder setRowStrategy(int strategy) { return this; }

        /**
         * Ignored here; in the library it decides whether the row strategy also applies to the
         * last row.
         */
        public Builder withLastRow(boolean withLastRow) { return this; }

        public ChipsLayoutManager build() { return ChipsLayoutManager.this; }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() { return true; }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft(), width = getWidth() - getPaddingRight() - left, top = getPaddingTop();
        boolean rtl = getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
        List<View> row = new ArrayList<>();
        int x = 0, rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            if (!row.isEmpty() && (x + w > width || row.size() >= maxViewsInRow)) {
                placeRow(row, top, rowHeight, left, width, rtl);
                top += rowHeight;
                row.clear();
                x = 0;
                rowHeight = 0;
            }
            row.add(v);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        placeRow(row, top, rowHeight, left, width, rtl);
    }

    private void placeRow(List<View> row, int top, int rowHeight, int left, int width, boolean rtl) {
        int x = 0;
        for (View v : row) {
            int w = getDecoratedMeasuredWidth(v), h = getDecoratedMeasuredHeight(v);
            int gravity = gravityResolver.getItemGravity(getPosition(v)) & Gravity.VERTICAL_GRAVITY_MASK;
            int t = top + (gravity == Gravity.TOP ? 0 : gravity == Gravity.BOTTOM ? rowHeight - h : (rowHeight - h) / 2);
            int l = rtl ? left + width - x - w : left + x;
            layoutDecoratedWithMargins(v, l, t, l + w, t + h);
            x += w;
        }
    }
}
