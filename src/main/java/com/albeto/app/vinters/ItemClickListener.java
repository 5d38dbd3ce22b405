/*
 * Callback that reports the position of an item the user clicked.
 */
package com.albeto.app.vinters;

public interface ItemClickListener {
    void onItemClick(int position);
}
