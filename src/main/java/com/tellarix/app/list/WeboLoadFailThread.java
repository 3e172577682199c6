package com.tellarix.app.list;

class WeboLoadFailThread extends Thread {
    final WeboListFragment w;

    WeboLoadFailThread(WeboListFragment fragment) {
        w = fragment;
    }

    @Override
    public void run() {
        // Message 2 after 300 ms shows the tap-to-retry footer text.
        w.handler.sendEmptyMessageDelayed(2, 300);
    }
}
