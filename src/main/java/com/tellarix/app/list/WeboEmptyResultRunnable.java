package com.tellarix.app.list;

class WeboEmptyResultRunnable implements Runnable {
    final WeboListFragment w;

    WeboEmptyResultRunnable(WeboListFragment fragment) {
        w = fragment;
    }

    @Override
    public void run() {
        // Message 4 refreshes the adapter with appended items and shows the end text if hasMore is
        // false.
        w.handler.sendEmptyMessage(4);
    }
}
