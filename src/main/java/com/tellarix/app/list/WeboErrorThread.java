package com.tellarix.app.list;

class WeboErrorThread extends Thread {
    final WeboListFragment w;

    WeboErrorThread(WeboListFragment fragment) {
        w = fragment;
    }

    @Override
    public void run() {
        // Message 3 after 300 ms shows the whole-screen error layout.
        w.handler.sendEmptyMessageDelayed(3, 300);
    }
}
