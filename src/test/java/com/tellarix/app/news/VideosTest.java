/*
 * Covers the news tab's first page (index 0), which lists videos. A first load gives 15 rows, and
 * a load-more while the server is unreachable leaves a retry footer. Tapping that footer brings
 * the total to 30. Opening a video gives a VideoNewsActivity whose player URL, text and title come
 * from the item's page. A simulated WebView error shows the retry layout until a reload finishes.
 * The share dialog's five buttons must each send the title through the share SDK classes, which
 * keep their last request in static fields. The second test starts VideoNewsActivity directly from
 * a built Intent for a page with no video, an item that is gone, and a page cut off before its
 * closing tags.
 */
package com.tellarix.app.news;

import static com.tellarix.app.news.NewsTabTest.awaitItems;
import static com.tellarix.app.news.NewsTabTest.down;
import static com.tellarix.app.news.NewsTabTest.up;
import static com.tellarix.app.news.NewsTabTest.field;
import static com.tellarix.app.news.NewsTabTest.list;
import static com.tellarix.app.news.NewsTabTest.page;
import static com.tellarix.app.news.NewsTabTest.row;
import static com.tellarix.app.news.NewsTabTest.scrollToEnd;
import static com.tellarix.app.news.NewsTabTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.NewsListActivity;
import com.tellarix.app.activity.VideoNewsActivity;
import com.tellarix.app.entity.NewsList;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The videos page, its paging, a video's screen and its share buttons. */
public class VideosTest extends AppTest {

	@Before
	public void resetState() throws Exception {
		// VideoNewsActivity.newsMarkedRead is static, so it is cleared before each test; otherwise
		// a read mark from one test would carry into the next.
		NewsTabTest.wechatAndNoShares();
		VideoNewsActivity.newsMarkedRead = false;
	}

	@Test
	public void videosPageOnRetryAfterAFailureAndOpenAVideoToShare() {
		NewsListActivity news = NewsTabTest.openNewsTab();
		NewsTabTest.label((ViewGroup) news.findViewById(R.id.hsv_content), 0).performClick();
		final ListView list = list(news, 0);
		// 15 rows make up the first page; item 15 below is the first row the retry brings in.
		awaitItems(list, 15);

		// More at the end fails while the server can't be reached; the footer offers a retry.
		final TextView footer = field(page(news, 0), "retryView");
		down();
		scrollToEnd(news, 0);
		awaitText(footer, "加载失败，点击重试");
		// The server is reachable again before the footer is tapped, so the retried request can
		// succeed and add the second 15 rows.
		up();
		footer.performClick();
		awaitItems(list, 30);
		assertEquals("什么是双花问题", item(list, 15).getTitle());
		scrollToEnd(news, 0);
		awaitText(footer, "没有更多数据了");
		assertEquals(30, NewsTabTest.items(list));

		// A video: its text and player address from its page; read, it turns grey.
		tapItem(list, 0);
		VideoNewsActivity video = Host.next(5000);
		final WebView player = (WebView) video.findViewById(R.id.wv_video);
		// The player URL is set asynchronously, so the test polls for any loaded URL before
		// comparing it.
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(player).getLastLoadedUrl() != null;
			}
		}, 10000);
		// The player URL comes from the server base with its "api/client/" part removed: a base
		// ending in "/api/client/" gives ".../page/video-2004.html" for the first row.
		assertEquals(Host.server.base().replace("api/client/", "") + "page/video-2004.html", shadowOf(player).getLastLoadedUrl());
		assertEquals("本期视频《区块链技术入门讲解》，用通俗的语言讲清楚相关基础知识，时长约三分钟。",
				((TextView) video.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("区块链技术入门讲解", ((TextView) video.findViewById(R.id.tv_head_title)).getText().toString());
		// The page fails once: the retry layout; a retry whose page finishes shows the page.
		final String page = shadowOf(player).getLastLoadedUrl();
		// The error is reported before onPageFinished, matching the order a failing WebView load
		// takes; the finish that follows the error is expected to show ll_wrong rather than the
		// content.
		shadowOf(player).getWebViewClient().onReceivedError(player, -2, "failed", page);
		shadowOf(player).getWebViewClient().onPageFinished(player, page);
		View retry = video.findViewById(R.id.ll_wrong);
		awaitVisible(retry);
		// The last loaded URL is first changed to about:blank. Without that, the wait below would
		// pass on the old load instead of on the reload the retry tap starts.
		player.loadUrl("about:blank");
		retry.performClick();
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return page.equals(shadowOf(player).getLastLoadedUrl());
			}
		}, 10000);
		// A finish with no error before it brings back the content. The retry layout becomes
		// INVISIBLE, not GONE, which the asserts below pin down.
		shadowOf(player).getWebViewClient().onPageFinished(player, page);
		Host.idle(500);
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_sc_content).getVisibility());
		assertEquals(View.INVISIBLE, retry.getVisibility());

		// Each do_share call opens a new dialog, because share() taps one button and asserts that
		// the dialog has closed.
		video.do_share(null);
		share(R.id.btn_shared_to_wx);
		assertEquals("区块链技术入门讲解", WXAPIFactory.lastReq.message.description);
		// The friends button and the timeline button differ only in the scene of the request they
		// send.
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
		video.do_share(null);
		share(R.id.btn_shared_to_friends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		video.do_share(null);
		share(R.id.btn_shared_to_wb);
		assertTrue(WeiboShareSDK.lastRequest.multiMessage.textObject.text.startsWith("【新知视频】区块链技术入门讲解"));
		video.do_share(null);
		share(R.id.btn_shared_to_qq);
		video.do_share(null);
		share(R.id.btn_shared_to_qzone);
		// The two QQ shares are read only after awaitQqShares returns, since they are not checked
		// in the same step as the taps.
		NewsTabTest.awaitQqShares();
		assertEquals("区块链技术入门讲解", QQShare.lastShare.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals("区块链技术入门讲解", Tencent.lastQzoneShare.getString("summary"));
		assertEquals((String) field(video, "shareUrl"), Tencent.lastQzoneShare.getString("targetUrl"));

		Host.back();
		// The video opened from row 0 is now marked read, so only that row's title takes the grey
		// colour; row 1 stays black.
		assertEquals(grey(), titleColour(row(list, 0)));
		assertEquals(news.getResources().getColor(R.color.black), titleColour(row(list, 1)));
	}

	/** A video page that can't be had shows the retry layout; a tap on it loads the page again. */
	@Test
	public void aVideoPageWithoutAVideoShowsTheRetryLayout() throws Exception {
		// The server is down from the start, so the first load of the page fails and no URL
		// reaches the player.
		down();
		VideoNewsActivity video = Host.start(videoIntent("2003"));
		final View retry = video.findViewById(R.id.ll_wrong);
		awaitVisible(retry);
		final WebView player = (WebView) video.findViewById(R.id.wv_video);
		assertEquals(null, shadowOf(player).getLastLoadedUrl());

		// With the server back, the retry tap reloads the page, and the player gets the page's
		// video address.
		up();
		retry.performClick();
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(player).getLastLoadedUrl() != null;
			}
		}, 10000);
		assertTrue(shadowOf(player).getLastLoadedUrl().endsWith("page/video-2003.html"));

		// The page of an item that is gone has no video: the retry layout again.
		video = Host.start(videoIntent("1999999"));
		awaitVisible(video.findViewById(R.id.ll_wrong));
		assertEquals(null, shadowOf((WebView) video.findViewById(R.id.wv_video)).getLastLoadedUrl());

		// A page cut short before </body> still gives its text and its video.
		Host.answerAll("<html><head></head><body><div id=\"content\">正文<iframe src=\"http://127.0.0.1/v.mp4\"></iframe>");
		final WebView cut = (WebView) Host.start(videoIntent("2004")).findViewById(R.id.wv_video);
		Host.await(() -> "http://127.0.0.1/v.mp4".equals(shadowOf(cut).getLastLoadedUrl()), 10000);
	}

	/**
	 * Builds the extras VideoNewsActivity is started with: the action path, a query holding the
	 * id, the news id and a title. For example, "2003" gives requestData
	 * "userId=&id=2003&signInfo=".
	 */
	static Intent videoIntent(String id) {
		return new Intent(Host.app(), VideoNewsActivity.class).putExtra("ip", "newsDetail.action?")
				.putExtra("requestData", "userId=&id=" + id + "&signInfo=").putExtra("news_id", id)
				.putExtra("title", "视频");
	}

	/**
	 * Polls up to 10 s until the view is VISIBLE.
	 */
	static void awaitVisible(final View view) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return view.getVisibility() == View.VISIBLE;
			}
		}, 10000);
	}

	/**
	 * Both visibility and exact text are required, so a hidden footer that still holds an old text
	 * does not end the wait.
	 */
	static void awaitText(final TextView view, final String text) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
			}
		}, 10000);
	}

	/**
	 * Uses the most recently shown dialog, so do_share must be called just before. The button must
	 * also close the dialog.
	 */
	static void share(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Same header offset as PostsTest.post, for the NewsList.News rows of the video page.
	 */
	static NewsList.News item(ListView list, int i) {
		return (NewsList.News) ((HeaderViewListAdapter) list.getAdapter()).getItem(i + list.getHeaderViewsCount());
	}

	static int titleColour(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor();
	}

	static int grey() {
		return Host.app().getResources().getColor(R.color.gray_text_color2);
	}
}
