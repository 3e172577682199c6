/*
 * Opens the detail screen for a tapped news row, passing a signed request string plus the item's
 * id, title, image link and summary as intent extras.
 */
package com.tellarix.app.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tellarix.app.activity.NewsDetailActivity;
import com.tellarix.app.entity.NewsList;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.Tools;

class NewsItemClickListener implements OnItemClickListener {
	final NewsListFragment fragment;
	NewsItemClickListener(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 点击列表项打开资讯详情，防止快速重复点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeat taps are dropped, and so are negative ids, which ListView gives header and
		// footer rows; the id is then used as the adapter index.
		if((!Tools.isDoubleClick() ) &&  id >=0 ){ 
			NewsList.News info = fragment.adapter.getItem((int) id);
			String description = info.getSummary();
			String imgUrl = info.getCutImgUrl();
			String newsId = info.getId();
			String title = info.getTitle();
			// The signature is the MD5 of the news id, an ampersand and a fixed string; id 42
			// hashes "42&" followed by that string.
			String sign = MD5Utils.md5(newsId + "&" + "SIGN_SALT_PLACEHOLDER"); // 新闻唯一标识符签名
			String userId = DataHelper.getInstance(fragment.fragment.getActivity()).getAppPreferences().getString("current_user_id", "");
			// With no stored user the string starts "userId=&id=".
			String data = "userId=" + userId + "&id=" + newsId + "&signInfo=" + sign;
			Intent intent = new Intent();
			intent.setClass(fragment.fragment.getActivity(), NewsDetailActivity.class);
			intent.putExtra("ip", "newsDetail.action?");
			intent.putExtra("requestData", data);
			intent.putExtra("news_id", newsId);
			intent.putExtra("news_title", title);
			intent.putExtra("img_url", imgUrl);
			intent.putExtra("description", description);
			fragment.startActivity(intent);
		}
	}
}
