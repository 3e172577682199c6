/*
 * Notifies the microblog fragment's handler after a page of posts is appended; the handler then
 * does the UI work on its own thread.
 */
package com.tellarix.app.list;

class WeboPageAppendedRunnable implements Runnable {
    final WeboListFragment fragment;

    WeboPageAppendedRunnable(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Message 4 refreshes the adapter with appended items and shows the end text if hasMore is
        // false.
        fragment.handler.sendEmptyMessage(4);
    }
}
