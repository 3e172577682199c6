/*
 * Posts message 2 to WeboHandler after 300 ms, which shows the clickable retry text and stops
 * further paging.
 */
package com.tellarix.app.list;

class WeboLoadFailThread extends Thread {
    final WeboListFragment fragment;

    WeboLoadFailThread(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessageDelayed(2, 300);
    }
}
