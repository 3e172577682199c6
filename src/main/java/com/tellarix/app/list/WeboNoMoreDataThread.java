package com.tellarix.app.list;

class WeboNoMoreDataThread extends Thread {
    final WeboListFragment w;

    WeboNoMoreDataThread(WeboListFragment fragment) {
        w = fragment;
    }

    @Override
    public void run() {
        // Message 4 with hasMore already false shows the no-more-data footer text.
        w.handler.sendEmptyMessage(4);
    }
}
