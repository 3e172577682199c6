/*
 * Opens WeboPagectivity for a tapped row, passing the item's url and a title made of a fixed
 * prefix and the item's username.
 */
package com.tellarix.app.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tellarix.app.activity.WeboPagectivity;
import com.tellarix.app.entity.WeboList.Webo;
import com.tellarix.app.util.Tools;

class WeboItemClickListener implements OnItemClickListener {
	final WeboListFragment fragment;

	WeboItemClickListener(WeboListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Tools.isDoubleClick()) {
			return;
		}
		// Rows outside the adapter's data, such as the load-more footer added by WeboHandler,
		// report id -1, so they are ignored.
		if(id < 0) return;
		// The row id, cast to int, is the index into the adapter.
		Webo webo = fragment.adapter.getItem((int) id);
		String newTitle = "新浪微博——" + webo.getUsername();
		String url = webo.getUrl();

		Intent intent = new Intent();
		intent.setClass(fragment.fragment.getActivity(), WeboPagectivity.class);
		intent.putExtra("url", url);
		intent.putExtra("news_title", newTitle);
		fragment.startActivity(intent);
	}
}
