/*
 * Posts message 1 to WeboHandler after 600 ms, so the first page just stored in cachedJson is
 * parsed and shown.
 */
package com.tellarix.app.list;

/**
 * 第一页数据加载线程
 */
class WeboShowListRunnable implements Runnable {
    final WeboListFragment fragment;

    WeboShowListRunnable(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessageDelayed(1, 600);
    }
}
