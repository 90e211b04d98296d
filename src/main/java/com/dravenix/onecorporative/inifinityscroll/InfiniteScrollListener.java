package com.dravenix.onecorporative.inifinityscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #onScrolledToEnd(int)} whenever a scroll (or a layout pass, which RecyclerView also
 * reports as a scroll) leaves the last row of the list visible.
 */
public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    /**
     * @param maxItemsPerRequest rows asked for per page; must be above 0
     * @param layoutManager      the list's layout manager; must not be null
     */
    public InfiniteScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        Preconditions.checkIfPositive(maxItemsPerRequest, "maxItemsPerRequest must be greater than 0");
        Preconditions.checkNotNull(layoutManager, "layoutManager must not be null");
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // With no rows the first position is NO_POSITION (-1), so an empty list never counts as
        // scrolled to its end.
        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            onScrolledToEnd(firstVisibleItemPosition);
        }
    }

    /**
     * Called when the last row has been reached.
     *
     * @param firstVisibleItemPosition adapter position of the first visible row
     */
    public abstract void onScrolledToEnd(int firstVisibleItemPosition);
}
