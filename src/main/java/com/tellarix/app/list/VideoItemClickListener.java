/*
 * Opens VideoNewsActivity for a tapped row of VideoListFragment's list. It reads the item's id,
 * time, title and source and builds a signed detail request string. The action name and that
 * string are passed with the display fields as Intent extras.
 */
package com.tellarix.app.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tellarix.app.activity.VideoNewsActivity;
import com.tellarix.app.entity.NewsList.News;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

class VideoItemClickListener implements OnItemClickListener {
	final VideoListFragment fragment;

	VideoItemClickListener(VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Tools.isDoubleClick()) {
			return;
		}
		// Rows outside the adapter's data, such as a footer added to the ListView, report id -1,
		// so they are ignored.
		if(id < 0) return;
		// The row id, cast to int, is the index into the adapter.
		News news = fragment.adapter.getItem((int) id);
		String newsId = news.getId();
		String action = "newsDetail.action?";
		String time = news.getCreateTime();
		String title = news.getTitle();
		String source = news.getSource();
		// from stays empty when the item has no source; otherwise it holds the 来源： label plus the
		// source.
		String from = "";
		if (StringUtil.isNotEmpty(source)) {
			from = "来源：" + source;
		}
		// signInfo is the MD5 of the news id, an ampersand and a fixed string; the same id goes
		// into the id parameter.
		String signInfo = MD5Utils.md5(newsId + "&" + "YOUR_SIGN_SECRET");
		String userId = DataHelper.getInstance(fragment.self.getActivity()).getAppPreferences()
				.getString("current_user_id", "");
		String requestData = "userId=" + userId + "&id=" + newsId + "&signInfo="
				+ signInfo;
		Intent intent = new Intent();
		intent.setClass(fragment.self.getActivity(), VideoNewsActivity.class);
		// The action name travels under the key ip.
		intent.putExtra("ip", action);
		intent.putExtra("requestData", requestData);
		intent.putExtra("from", from);
		intent.putExtra("time", time);
		intent.putExtra("title", title);
		intent.putExtra("news_id", newsId);
		fragment.startActivity(intent);
	}
}
