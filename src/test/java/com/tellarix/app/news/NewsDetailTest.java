/*
 * Tests a news item's page and the news list against the test server, using helpers from
 * NewsTabTest and VideosTest. The first test opens item 0, fails its page through the WebView's
 * client and retries it, shares it five ways, and checks that only that row turns grey. The second
 * stops and restarts the server to drive the list's error layout, its paging and its cache.
 */
package com.tellarix.app.news;

import static com.tellarix.app.news.NewsTabTest.awaitItems;
import static com.tellarix.app.news.NewsTabTest.down;
import static com.tellarix.app.news.NewsTabTest.field;
import static com.tellarix.app.news.NewsTabTest.list;
import static com.tellarix.app.news.NewsTabTest.page;
import static com.tellarix.app.news.NewsTabTest.row;
import static com.tellarix.app.news.NewsTabTest.scrollToEnd;
import static com.tellarix.app.news.NewsTabTest.tapItem;
import static com.tellarix.app.news.NewsTabTest.up;
import static com.tellarix.app.news.VideosTest.awaitText;
import static com.tellarix.app.news.VideosTest.awaitVisible;
import static com.tellarix.app.news.VideosTest.grey;
import static com.tellarix.app.news.VideosTest.share;
import static com.tellarix.app.news.VideosTest.titleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.NewsDetailActivity;
import com.tellarix.app.activity.NewsListActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

/** The news page, an item's page read or failed and retried, its shares; the list's rules. */
public class NewsDetailTest extends AppTest {

	/**
	 * The read flag is static, so it is cleared before each test along with the recorded shares.
	 */
	@Before
	public void resetState() throws Exception {
		NewsTabTest.wechatAndNoShares();
		NewsDetailActivity.newsRead = false;
	}

	@Test
	public void anItemsPageIsReadAfterARetryAndShared() throws Exception {
		NewsListActivity news = NewsTabTest.openNewsTab();
		ListView list = list(news, 1);
		awaitItems(list, 15);
		tapItem(list, 0);
		final NewsDetailActivity detail = Host.next(5000);
		String title = "周末行情回顾：小幅震荡为主";
		assertEquals(title, ((TextView) detail.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.wv_mynews);
		String url = shadowOf(web).getLastLoadedUrl();
		// The test server serves the item page for id 1017, and fetch checks that its heading
		// carries the title.
		assertTrue(url, url.startsWith(Host.server.base() + "newsDetail.action?") && url.contains("id=1017"));
		assertTrue(NewsTabTest.fetch(url).contains("<h2>" + title + "</h2>"));

		// The page fails: the error layout, and the item is not read; a tap loads it again.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error followed by the page's finish must leave the page hidden, the error layout
		// shown and the item not read.
		client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", url);
		client.onPageFinished(web, url);
		View error = detail.findViewById(R.id.ll_wrong);
		awaitVisible(error);
		assertFalse(NewsDetailActivity.newsRead);
		assertEquals(View.INVISIBLE, web.getVisibility());
		error.performClick();
		// The tap loads the same address again and swaps the error layout for the page.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// A finish with no error before it marks the item read.
		client.onPageFinished(web, url);
		assertTrue(NewsDetailActivity.newsRead);

		// The shares start only once the activity's thumbnail field is set.
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return field(detail, "thumbnail") != null;
			}
		}, 10000);
		View shareButton = detail.getActionBar().getCustomView().findViewById(R.id.btn_right);
		shareButton.performClick();
		share(R.id.btn_shared_to_wx);
		assertEquals(title, WXAPIFactory.lastReq.message.title);
		// btn_shared_to_wx shares to a chat (WXSceneSession); btn_shared_to_friends shares to the
		// timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		shareButton.performClick();
		share(R.id.btn_shared_to_friends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		shareButton.performClick();
		share(R.id.btn_shared_to_wb);
		assertTrue(WeiboShareSDK.lastRequest.multiMessage.textObject.text.startsWith("【" + title + "】"));
		shareButton.performClick();
		share(R.id.btn_shared_to_qq);
		shareButton.performClick();
		share(R.id.btn_shared_to_qzone);
		NewsTabTest.awaitQqShares();
		assertEquals(title, QQShare.lastShare.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(title, Tencent.lastQzoneShare.getString("title"));
		// QQ and QZone both link to the activity's shareUrl.
		String link = field(detail, "shareUrl");
		assertEquals(link, QQShare.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
		assertEquals(link, Tencent.lastQzoneShare.getString("targetUrl"));

		Host.back();
		// Back on the list, the read item 0 is grey and the unread item 1 is still black.
		assertEquals(grey(), titleColour(row(list, 0)));
		assertEquals(news.getResources().getColor(R.color.black), titleColour(row(list, 1)));
	}

	/**
	 * The first page fails with nothing cached: the error layout, a tap retries. Paging stops on a
	 * short page. A new news screen shows the cached first page though the server is gone.
	 */
	@Test
	public void theListRetriesStopsOnAShortPageAndShowsItsCache() {
		Host.startApp();
		// The server is down before the tab opens, so the first page fails with nothing cached.
		down();
		NewsListActivity news = NewsTabTest.openNewsTabOfStartedApp();
		View error = page(news, 1).getView().findViewById(R.id.ll_wrong);
		awaitVisible(error);
		up();
		error.performClick();
		ListView list = list(news, 1);
		awaitItems(list, 15);
		TextView footer = field(page(news, 1), "loadMoreText");
		scrollToEnd(news, 1);
		awaitText(footer, "没有更多数据了");
		// The second page brought only 2 items, 15 + 2 = 17, and because it was short it ended
		// paging.
		assertEquals(17, NewsTabTest.items(list));
		assertEquals("比特币价格企稳 市场交易量回升", VideosTest.item(list, 16).getTitle());

		down();
		// A new news screen, started directly while the server is down again, shows the 15 cached
		// items and offers a retry in its footer.
		news = Host.start(new Intent(Host.app(), NewsListActivity.class));
		awaitItems(list(news, 1), 15);
		awaitText((TextView) field(page(news, 1), "loadMoreText"), "加载失败，点击重试");
		assertEquals(15, NewsTabTest.items(list(news, 1)));
	}
}
