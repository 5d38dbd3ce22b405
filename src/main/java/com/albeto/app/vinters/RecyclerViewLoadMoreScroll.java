/*
 * Watches downward scrolls of a list laid out by a LinearLayoutManager and uses isLoading as a
 * latch between a load request and the next setLoaded() call.
 */
package com.albeto.app.vinters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls its OnLoadMoreListener once when the list is scrolled near its end; setLoaded() arms it
 * again after the next page has arrived.
 */
public class RecyclerViewLoadMoreScroll extends RecyclerView.OnScrollListener {

    /**
     * The request fires when at most this many positions remain; with 20 items it fires once the
     * last visible position reaches 18, because 20 <= 18 + 2.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading;

    public RecyclerViewLoadMoreScroll(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Upward or zero scrolls, including those reported after a layout pass, never trigger a
        // load.
        if (dy <= 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (!isLoading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
            // The latch is set even when no listener is registered, so only setLoaded() re-arms
            // it.
            isLoading = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }
}
