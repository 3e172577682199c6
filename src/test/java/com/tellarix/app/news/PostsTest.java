/*
 * Drives the news tab's third page (index 2): it waits for the first 20 posts, scrolls to the end
 * so more are requested, and waits for the footer's end-of-data text. It then checks that there
 * are 24 posts, ordered by id from highest down. Tapping the first post must open WeboPagectivity
 * with its title bar text. Its WebView must have loaded the post's own URL, and the fetched page
 * must contain the post's content.
 */
package com.tellarix.app.news;

import static com.tellarix.app.news.NewsTabTest.awaitItems;
import static com.tellarix.app.news.NewsTabTest.field;
import static com.tellarix.app.news.NewsTabTest.list;
import static com.tellarix.app.news.NewsTabTest.page;
import static com.tellarix.app.news.NewsTabTest.scrollToEnd;
import static com.tellarix.app.news.NewsTabTest.tapItem;
import static com.tellarix.app.news.VideosTest.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.NewsListActivity;
import com.tellarix.app.activity.WeboPagectivity;
import com.tellarix.app.entity.WeboList;

import org.junit.Test;

/** The posts page, paged by index under the first page's top id, and a post's page. */
public class PostsTest extends AppTest {

	@Test
	public void postsPageOnAndAPostOpensItsPage() throws Exception {
		NewsListActivity news = NewsTabTest.openNewsTab();
		NewsTabTest.label((ViewGroup) news.findViewById(R.id.hsv_content), 2).performClick();
		ListView list = list(news, 2);
		// The first request fills 20 rows, so the scroll below is what asks for the remaining 4.
		awaitItems(list, 20);
		scrollToEnd(news, 2);
		awaitText((TextView) field(page(news, 2), "loadMoreText"), "没有更多数据了");
		// Ids run down by one from the top post: 24 at position 0, so position 20 holds 24 - 20 =
		// 4.
		assertEquals(24, NewsTabTest.items(list));
		assertEquals("24", post(list, 0).getId());
		assertEquals("4", post(list, 20).getId());

		tapItem(list, 0);
		WeboPagectivity webo = Host.next(5000);
		assertEquals("新浪微博——比特汇官方",
				((TextView) webo.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
		String url = shadowOf((WebView) webo.findViewById(R.id.wv_webo_page)).getLastLoadedUrl();
		// The page is checked twice: the WebView loaded exactly the post's URL, and a fresh fetch
		// of that URL contains the post's text.
		assertEquals(post(list, 0).getUrl(), url);
		assertTrue(NewsTabTest.fetch(url).contains(post(list, 0).getContent()));
	}

	/**
	 * Positions count only data rows. The list is wrapped in a HeaderViewListAdapter, so the
	 * header count is added. With one header, i = 0 reads adapter position 1.
	 */
	static WeboList.Webo post(ListView list, int i) {
		return (WeboList.Webo) ((HeaderViewListAdapter) list.getAdapter()).getItem(i + list.getHeaderViewsCount());
	}
}
