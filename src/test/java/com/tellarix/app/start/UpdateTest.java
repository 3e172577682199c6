/*
 * Tests the version update flow: the popup offered at launch, the download service it starts, the
 * progress notification and its cancel button, the install intent at the end, and the check
 * reached from settings. Each test starts from StartTest.fresh, so the server, statics and app
 * folder are reset. holdPackage makes the test server stall the package mid-transfer so progress
 * and cancelling can be observed, and teardown releases it before stopping the server. Robolectric
 * does not run started services by itself, so download builds the service from the intent the app
 * asked for and drives its create and start command.
 */
package com.tellarix.app.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import appserver.AppServer;

import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.VersionCheckActivity;
import com.tellarix.app.activity.WelcomeActivity;
import com.tellarix.app.service.DownloadNewVersionService;
import com.tellarix.app.util.DownloadFileCallback;
import com.tellarix.app.util.DownloadFileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UpdateTest {

	File dir;
	/**
	 * The test server started by fresh, kept so teardown can release a held package.
	 */
	AppServer server;

	@Before
	public void serve() throws Exception {
		dir = StartTest.fresh();
		server = Host.server;
	}

	@After
	public void stop() {
		// Releasing first lets a stalled transfer end before the server stops.
		server.holdPackage(false);
		Host.stop();
	}

	static PopupWindow popup() {
		return shadowOf(Host.app()).getLatestPopupWindow();
	}

	/** Starts the app with this version on the server and returns the update popup it shows. */
	static PopupWindow offered(String version, int force) {
		// A popup from an earlier launch in the same test stays the latest until a new one
		// appears, so the wait compares against the one seen before.
		final PopupWindow before = popup();
		Host.server.setLatestVersion(version, force, "1. 新功能");
		Host.launch();
		Host.await(() -> popup() != before && popup().isShowing(), 5000);
		return popup();
	}

	/** Runs the download service the app asked for. */
	static ServiceController<DownloadNewVersionService> download(Intent intent) {
		assertEquals(DownloadNewVersionService.class.getName(), intent.getComponent().getClassName());
		// startCommand runs onStartCommand with flags 0 and start id 1, which begins the download.
		return Robolectric.buildService(DownloadNewVersionService.class, intent).create().startCommand(0, 1);
	}

	static Intent asked() {
		return shadowOf(Host.app()).getNextStartedService();
	}

	/** The download notification's view, or null when none is shown. */
	static View notificationView() {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Inflates the first notification's RemoteViews so its text can be read and its buttons
		// pressed. Returns null once the notification is gone.
		return all.isEmpty() ? null : all.get(0).contentView.apply(Host.app(), null);
	}

	static void awaitProgress() {
		Host.await(() -> notificationView() != null
				&& ((TextView) notificationView().findViewById(R.id.progressTv)).getText().toString().startsWith("正在下载"), 10000);
	}

	static Intent awaitInstall() {
		final Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent found on the poll that succeeds.
		Host.await(() -> (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}

	static byte[] served(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Reads the whole package the server serves, for a byte-for-byte comparison with the saved
		// file.
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	@Test
	public void anUpdateOfferedAtStartIsDownloadedInstalledOrCancelled() throws Exception {
		PopupWindow popup = offered("1.1", 0);
		View content = popup.getContentView();
		assertEquals("发现新版本 1.1", ((TextView) content.findViewById(R.id.tv_new_version_name)).getText().toString());
		assertEquals(View.VISIBLE, content.findViewById(R.id.btn_new_version_cancel).getVisibility());
		content.findViewById(R.id.btn_new_version_update).performClick();
		assertFalse(popup.isShowing());

		// Holding the package keeps the download running long enough for the notification to be
		// seen.
		Host.server.holdPackage(true);
		Intent update = asked();
		ServiceController<DownloadNewVersionService> service = download(update);
		awaitProgress();
		Host.server.holdPackage(false);
		Intent install = awaitInstall();
		// The file name is built from the offered version, so 1.1 gives apk/bthapp1.1.apk.
		File apk = new File(dir, "apk/bthapp1.1.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(served(WelcomeActivity.downloadUrl), Files.readAllBytes(apk.toPath()));
		Host.await(() -> notificationView() == null, 5000);

		// again, stopped by the notification's cancel button
		assertEquals(update.getComponent(), shadowOf(Host.app()).getNextStoppedService().getComponent());
		// Drains any further stop records so that the next getNextStoppedService sees only the
		// cancel.
		while (shadowOf(Host.app()).getNextStoppedService() != null)
			; // (a finished download may stop itself twice)
		service.destroy();
		Host.server.holdPackage(true);
		download(update);
		awaitProgress();
		notificationView().findViewById(R.id.iv_cancel_download).performClick();
		Host.await(() -> notificationView() == null, 5000);
		assertEquals(3, DownloadNewVersionService.download_state);
		assertEquals(DownloadNewVersionService.class.getName(),
				shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aCancelledDownloadReportsFailure() throws Exception {
		server.holdPackage(true);
		// The package address is built from the API base by swapping its path for the download
		// path.
		final DownloadFileUtils download = new DownloadFileUtils(server.base().replace("api/client/", "download/bthapp-1.1.apk"),
				dir + "/apk/", "x.apk", "x_temp.apk", 3, new DownloadFileCallback() {
					public void downloadSuccess(Object result) {
					}

					public void downloadError(Exception ex, String error) {
					}
				});
		final boolean[] result = { true };
		// download blocks until the transfer ends, so it runs on its own thread. Its boolean
		// result is written to the array for the assertion after join.
		Thread running = new Thread(() -> result[0] = download.download());
		running.start();
		Host.await(() -> download.getDownloadedBytes() > 0, 5000);
		// Cancelling after the first bytes, then releasing the server, lets the blocked read
		// return so download can report false.
		download.cancel();
		server.holdPackage(false);
		running.join();
		assertFalse(result[0]);
		// Only the temp file may be left; the final name must not appear.
		assertFalse(new File(dir, "apk/x.apk").exists());
	}

	@Test
	public void aDownloadThatFailsMidwayIsDropped() throws Exception {
		offered("1.1", 0).getContentView().findViewById(R.id.btn_new_version_update).performClick();
		Host.server.holdPackage(true);
		download(asked());
		awaitProgress();
		// Stopping the server while the package is held breaks the transfer midway. The
		// notification is then removed and no install is started.
		Host.stop();
		Host.await(() -> notificationView() == null, 5000);
		assertEquals(3, DownloadNewVersionService.download_state);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertFalse(new File(dir, "apk/bthapp1.1.apk").exists());
	}

	@Test
	public void theThreeVersionCheckOutcomesAtStart() {
		// no newer version: on to the tabs after 2 s
		long start = SystemClock.uptimeMillis();
		Host.launch();
		Host.next(5000);
		// With no update, the welcome screen still waits at least 2 seconds before the tabs.
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		assertNull(popup());

		// forced: no cancel
		View forced = offered("1.1", 1).getContentView();
		assertEquals(View.GONE, forced.findViewById(R.id.btn_new_version_cancel).getVisibility());
		assertEquals(View.VISIBLE, forced.findViewById(R.id.btn_new_version_update).getVisibility());

		// offered: cancel goes on to the tabs
		PopupWindow offered = offered("1.1", 0);
		offered.getContentView().findViewById(R.id.btn_new_version_cancel).performClick();
		assertFalse(offered.isShowing());
		// Cancelling an offer that is not forced closes the popup and continues to the tab host.
		assertTrue(Host.next(5000) instanceof MainTabHostActivity);
	}

	@Test
	public void checkForUpdateFromTheSettings() throws Exception {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		host.findViewById(R.id.tab_icon_setting).performClick();
		// Unlike SecurityCenterTest.settings, there is no idle after the click; the current
		// activity is read straight away.
		Activity more = host.getLocalActivityManager().getCurrentActivity();

		final VersionCheckActivity current = openCheck(more);
		// When the installed version is current, the latest-version line shows and the new-version
		// block stays hidden.
		Host.await(() -> current.findViewById(R.id.tv_version_latest).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, current.findViewById(R.id.ll_new_version).getVisibility());
		Host.back();

		Host.server.setLatestVersion("1.2", 0, "1. 修复问题");
		final VersionCheckActivity newer = openCheck(more);
		Host.await(() -> newer.findViewById(R.id.ll_new_version).getVisibility() == View.VISIBLE, 5000);
		assertEquals("发现新版本：1.2", ((TextView) newer.findViewById(R.id.tv_new_version)).getText().toString());
		newer.findViewById(R.id.btn_update_version).performClick();
		// The settings check starts the same download service, which saves the file under the new
		// version's name.
		download(asked());
		assertEquals(new File(dir, "apk/bthapp1.2.apk").getPath(), awaitInstall().getData().getPath());
	}

	/** Presses the settings' "检查更新" row. */
	static VersionCheckActivity openCheck(Activity more) {
		click(more.getWindow().getDecorView(), "检查更新");
		return Host.next(5000);
	}

	static boolean click(View view, String text) {
		// Depth-first search. A TextView with the matching text clicks its parent, which is the
		// clickable row. The first match wins, and returning true stops the search.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return ((View) view.getParent()).performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (click(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
