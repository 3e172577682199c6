/*
 * Posts message 3 to WeboHandler after 300 ms, which ends the refresh and shows the error layout.
 */
package com.tellarix.app.list;

class WeboErrorThread extends Thread {
    final WeboListFragment fragment;

    WeboErrorThread(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessageDelayed(3, 300);
    }
}
