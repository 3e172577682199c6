/*
 * Posts message 4 to WeboHandler at once; with hasMore false this shows the non-clickable
 * no-more-data text.
 */
package com.tellarix.app.list;

class WeboNoMoreDataThread extends Thread {
    final WeboListFragment fragment;

    WeboNoMoreDataThread(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessage(4);
    }
}
