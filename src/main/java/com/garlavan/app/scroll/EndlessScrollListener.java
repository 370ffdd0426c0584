/*
 * Drives paging for a RecyclerView: each scroll event reads the last visible position from the
 * layout manager, and when it nears the item count the page number rises and onLoadMore runs. A
 * loading flag and the last seen count block repeat calls until the count grows, and reset
 * restores first-page state.
 */
package com.garlavan.app.scroll;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Objects;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at 1, so the first onLoadMore call receives page 2.
     */
    private int currentPage;
    private final RecyclerView.LayoutManager layoutManager;
    private boolean loading;
    private int previousTotal;
    private int visibleThreshold;

    public abstract void onLoadMore(int page, int totalItemCount, RecyclerView recyclerView);

    public EndlessScrollListener(LinearLayoutManager lm) {
        this.visibleThreshold = 5;
        this.currentPage = 1;
        this.previousTotal = 0;
        this.loading = true;
        this.layoutManager = lm;
    }

    /**
     * Threshold is scaled by lm.getSpanCount(); a value of 3 gives 15.
     */
    public EndlessScrollListener(GridLayoutManager lm) {
        this.visibleThreshold = 5;
        this.currentPage = 1;
        this.previousTotal = 0;
        this.loading = true;
        this.layoutManager = lm;
        this.visibleThreshold *= lm.getSpanCount();
    }

    /**
     * Returns the largest entry, or 0 for an empty array; for {3, 7, 5} it returns 7.
     */
    private int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition;
        int totalItemCount = this.layoutManager.getItemCount();
        RecyclerView.LayoutManager manager = this.layoutManager;
        // Each span reports its own last visible position, and the largest one marks how far the
        // list has been shown.
        if (manager instanceof StaggeredGridLayoutManager) {
            lastVisibleItemPosition = findMax(((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null));
        } else if (manager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else {
            lastVisibleItemPosition = manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : 0;
        }
        // The previous page has arrived once the item count grows
        if (this.loading && totalItemCount > this.previousTotal) {
            this.loading = false;
            this.previousTotal = totalItemCount;
        }
        // With threshold 5 and 20 items, a last visible position of 16 gives 21 > 20 and loads the
        // next page. Adapters holding no more items than the threshold never load, and a missing
        // adapter throws NullPointerException.
        if (!this.loading && lastVisibleItemPosition + this.visibleThreshold > totalItemCount && Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() > this.visibleThreshold) {
            this.currentPage++;
            onLoadMore(this.currentPage, totalItemCount, recyclerView);
            this.loading = true;
        }
    }

    /**
     * Call when the list's data is replaced; otherwise a new list shorter than previousTotal never
     * clears loading.
     */
    public void reset() {
        this.currentPage = 1;
        this.previousTotal = 0;
        this.loading = true;
    }
}
