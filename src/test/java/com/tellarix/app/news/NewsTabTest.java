/*
 * Tests the news tab's pager and tab labels, and holds the helpers the news tests share. Pages are
 * found by the tag FragmentPagerAdapter gives its fragments; each holds a PullToRefreshListView
 * whose inner list counts items without its header and footer. The indicator's place is read from
 * its animation, not its layout. down and up stop and restart the test server on one port kept in
 * a static field, and field reads private fields by reflection.
 */
package com.tellarix.app.news;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import appserver.AppServer;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.NewsListActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The news tab's three pages, the indicator under the selected one, its list refreshed. */
public class NewsTabTest extends AppTest {

	@Test
	public void tabsFollowThePagerAndRefreshTheSelectedList() {
		NewsListActivity news = openNewsTab();
		ViewGroup tabs = (ViewGroup) news.findViewById(R.id.hsv_content);
		ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		View indicator = news.findViewById(R.id.img1);
		// Each tab is one indicator width wide, so tab i's indicator sits at i times that width.
		int tab = indicator.getLayoutParams().width;
		assertEquals("视 频", label(tabs, 0).getText().toString());
		assertEquals("新 闻", label(tabs, 1).getText().toString());
		assertEquals("微 播", label(tabs, 2).getText().toString());
		assertEquals(1, pager.getCurrentItem());
		awaitItems(list(news, 1), 15);
		assertEquals(news.getResources().getColor(R.color.menu_text_select_color), label(tabs, 1).getCurrentTextColor());

		// A drag towards the posts: the indicator follows the finger, then settles under 微播.
		pager.beginFakeDrag();
		// A drag of 5/8 of the pager's width puts the indicator 5/8 of a tab past tab 1: with tabs
		// 100 wide, at 162, give or take 2.
		pager.fakeDragBy(-pager.getWidth() * 5 / 8);
		assertEquals(tab + tab * 5 / 8, indicatorX(indicator), 2);
		pager.endFakeDrag();
		// Released past half a page, the pager settles on page 2, with the indicator at exactly 2
		// tabs.
		Host.idle(1000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2 * tab, indicatorX(indicator), 0);
		assertEquals(Color.GRAY, label(tabs, 1).getCurrentTextColor());
		awaitItems(list(news, 2), 20);

		// A tap on 视频 selects the videos and loads them.
		label(tabs, 0).performClick();
		Host.idle(500);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, indicatorX(indicator), 0);
		assertEquals(news.getResources().getColor(R.color.menu_text_select_color), label(tabs, 0).getCurrentTextColor());
		awaitItems(list(news, 0), 15);
	}

	/** A first page that succeeds without a list shows no items, on each of the three pages. */
	@Test
	public void firstPagesWithoutAListShowNoItems() throws Exception {
		Host.startApp();
		// The answer carries a success code and no list.
		Host.answerAll("{\"returnCode\":0,\"index\":0}");
		NewsListActivity news = openNewsTabOfStartedApp();
		// The news page is already selected, so it is checked first, then the tapped videos and
		// posts pages.
		for (int i : new int[] { 1, 0, 2 }) {
			label((ViewGroup) news.findViewById(R.id.hsv_content), i).performClick();
			final ListView list = list(news, i);
			Host.await(() -> list.getAdapter() != null, 10000);
			assertEquals(0, items(list));
		}
	}

	// ---- shared by the news tests ----

	static NewsListActivity openNewsTab() {
		Host.startApp();
		return openNewsTabOfStartedApp();
	}

	static NewsListActivity openNewsTabOfStartedApp() {
		MainTabHostActivity host = Host.top();
		host.findViewById(R.id.tab_icon_news).performClick();
		Host.idle(100);
		return (NewsListActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	static TextView label(ViewGroup tabs, int i) {
		// Each tab is a group whose first child is its label.
		return (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
	}

	/** Where the indicator's animation leaves it. */
	static float indicatorX(View indicator) {
		Animation a = indicator.getAnimation();
		// The animation is set up with the view's size and a 320×10 parent, then sampled at 100000
		// ms, far past its end, so the transform shows where it leaves the indicator; MTRANS_X is
		// its x shift.
		a.initialize(indicator.getWidth(), indicator.getHeight(), 320, 10);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(100000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** The pager's page i: 0 videos, 1 news, 2 posts. */
	static Fragment page(NewsListActivity news, int i) {
		// This is the tag FragmentPagerAdapter gives the fragment at position i of the pager with
		// this id.
		return news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	static PullToRefreshListView pull(NewsListActivity news, int i) {
		// The posts page uses its own list id; videos and news share one.
		return (PullToRefreshListView) page(news, i).getView().findViewById(i == 2 ? R.id.listView_webos : R.id.listView_news);
	}

	static ListView list(NewsListActivity news, int i) {
		return pull(news, i).getRefreshableView();
	}

	/** The items the list shows, without the pull header and the load-more footer. */
	static int items(ListView list) {
		if (list.getAdapter() == null)
			return 0;
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static void awaitItems(final ListView list, final int count) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return items(list) == count;
			}
		}, 10000);
	}

	/** Scrolls to the end of the list as a fling would, so the list asks for more. */
	static void scrollToEnd(NewsListActivity news, int i) {
		ListView list = list(news, i);
		// The last item's position counts the headers: with one header and 15 items, position 15.
		list.setSelection(list.getHeaderViewsCount() + items(list) - 1);
		Host.idle(100);
		// The idle state is sent after the list has laid out at its end, as when a fling ends.
		pull(news, i).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps the list's item i (headers not counted), as a finger does. */
	static void tapItem(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** The row of item i as the list shows it. */
	static View row(ListView list, int i) {
		list.setSelection(i + list.getHeaderViewsCount());
		Host.idle(100);
		// Child indexes start at the first visible position: with one header, item 0 and nothing
		// scrolled, this is child 1.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** WeChat on the phone, and no share kept yet by the stand-ins. */
	static void wechatAndNoShares() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The package manager then reports WeChat as installed.
		shadowOf(Host.app().getPackageManager()).installPackage(wechat);
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.lastRequest = null;
		QQShare.lastShare = null;
		Tencent.lastQzoneShare = null;
	}

	/** Waits for the QQ and QZone shares, which go out on threads of their own. */
	static void awaitQqShares() {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return QQShare.lastShare != null && Tencent.lastQzoneShare != null;
			}
		}, 5000);
	}

	/** The page at this address, as the server serves it. */
	static String fetch(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes the whole stream one token; an empty body makes next throw
			// NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The server goes away (its port stays). */
	static void down() {
		// The port is kept so that up can restart the server on the address the app already uses.
		port = Host.server.port();
		Host.server.stop();
	}

	/** The server comes back on its port. */
	static void up() {
		try {
			// A new server object replaces Host.server; an IOException, such as one from a port
			// still taken, becomes unchecked.
			Host.server = AppServer.start(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Set by down; read by up.
	 */
	static int port;

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// Only fields declared on the owner's own class are found. Any failure, an inherited
			// field included, becomes an IllegalStateException, and a wrong T fails at the
			// caller's cast.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
