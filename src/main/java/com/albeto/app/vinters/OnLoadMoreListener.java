/*
 * Declares a single no-argument callback, onLoadMore, that implementers supply.
 */
package com.albeto.app.vinters;

public interface OnLoadMoreListener {
    void onLoadMore();
}
