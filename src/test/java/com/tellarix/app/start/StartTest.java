/*
 * Tests the app's start: the welcome screen and its picture, the move to the tab host, the push
 * start at launch and at boot, and the crash handler. fresh starts the test server, resets the
 * statics the start path keeps between tests and empties the app's folder on external storage;
 * UpdateTest reuses it. Each test stops the server afterwards. The welcome picture is fetched by
 * an AsyncTask, so welcomeTaskDone queues a marker on the same serial executor and waits for it
 * before files and preferences are checked.
 */
package com.tellarix.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.PriceActivity;
import com.tellarix.app.activity.VersionCheckActivity;
import com.tellarix.app.activity.WelcomeActivity;
import com.tellarix.app.handler.CrashHandler;
import com.tellarix.app.service.DownloadNewVersionService;
import com.tellarix.app.util.DataHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StartTest {

	/**
	 * The emptied app folder that fresh returns for the current test.
	 */
	File dir;

	/**
	 * Serves, resets the start's statics and returns the app's btct/ folder, emptied. WelcomeActivity
	 * fixes that folder when first loaded, so each test's external storage is put where it points.
	 */
	static File fresh() throws Exception {
		Host.serve(0);
		// These statics outlive a test within the same JVM, so each is set back to its starting
		// value.
		VersionCheckActivity.upgradeVersion = "";
		DownloadNewVersionService.download_state = 0;
		PushManager.startWorkCount = 0;
		// appDirPath is private and static, so it is read by reflection. Its parent becomes the
		// shadow external storage, so the path the activity fixed falls inside it.
		Field path = WelcomeActivity.class.getDeclaredField("appDirPath");
		path.setAccessible(true);
		File dir = new File((String) path.get(null));
		dir.getParentFile().mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
		// Removes anything an earlier test left, including a saved welcome picture.
		delete(dir);
		return dir;
	}

	static void delete(File f) {
		// listFiles gives null for a plain file or a missing path. The recursion stops there, and
		// the file itself is deleted.
		File[] inside = f.listFiles();
		if (inside != null)
			for (File g : inside)
				delete(g);
		f.delete();
	}

	@Before
	public void serve() throws Exception {
		dir = fresh();
	}

	@After
	public void stop() {
		Host.stop();
	}

	static SharedPreferences appPrefs() {
		return DataHelper.getInstance(Host.app()).getAppPreferences();
	}

	/** "bundled", or the file the welcome picture was read from. */
	static String shown(Activity welcome) {
		Bitmap b = ((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.iv_welcome)).getDrawable()).getBitmap();
		// The shadow bitmap records whether it was decoded from a resource id or a file path. The
		// bundled resource gives "bundled"; otherwise the path is returned.
		return shadowOf(b).getCreatedFromResId() == R.drawable.img_welcome ? "bundled" : shadowOf(b).getCreatedFromPath();
	}

	/** Waits for the welcome picture task: AsyncTask's serial executor runs this after it. */
	static void welcomeTaskDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in the order they were submitted, so this marker runs
		// only after the welcome task finishes.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void startFromTheLauncher() throws Exception {
		// The handler is installed when the app object is created, before any activity starts.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Activity welcome = Host.launch();
		assertEquals("bundled", shown(welcome));
		assertEquals(1, WelcomeActivity.appVersionCode);
		welcomeTaskDone();
		assertTrue(new File(dir, "welcome.jpg").exists());
		// The stored time is the one the server reported for the picture it served.
		assertEquals("20150301080000", appPrefs().getString("welcome_img_time", ""));

		MainTabHostActivity host = Host.next(5000);
		View bar = host.getActionBar().getCustomView();
		assertEquals("比特币行情", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.mainTab_btn_login).getVisibility());
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof PriceActivity);
		// The launch started push work once, and the boot broadcast below must raise the count to
		// 2.
		assertEquals(1, PushManager.startWorkCount);

		// at boot the system hands its broadcast to the receiver the manifest names
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Receivers are resolved through the package manager, which checks the manifest
		// registration instead of naming the class directly.
		for (ResolveInfo receiver : Host.app().getPackageManager().queryBroadcastReceivers(boot, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Host.app(), boot);
		assertEquals(2, PushManager.startWorkCount);
		assertEquals("stub-push-api-key", PushManager.lastApiKey);
	}

	@Test
	public void theSavedPictureIsShownAndFetchedAgainOnlyForAnotherTime() throws Exception {
		File saved = new File(dir, "welcome.jpg");
		Host.launch();
		welcomeTaskDone();
		// An old timestamp lets the next launches tell whether the file was rewritten.
		saved.setLastModified(1000);

		// same time: the saved picture is shown and left as it is
		assertEquals(saved.getPath(), shown(Host.launch()));
		welcomeTaskDone();
		assertEquals(1000, saved.lastModified());

		// another time: the saved one is shown, the new one saved for the next start
		Host.server.setWelcomeTime("20150401080000");
		assertEquals(saved.getPath(), shown(Host.launch()));
		welcomeTaskDone();
		// The file is rewritten only when the server's time differs from the stored one.
		assertTrue(saved.lastModified() != 1000);
		assertEquals("20150401080000", appPrefs().getString("welcome_img_time", ""));

		// the picture lost, its time kept: the bundled one is shown and the picture fetched again
		saved.delete();
		// Without the file, the bundled picture shows even though the stored time matches the
		// server's, and the task downloads the picture again.
		assertEquals("bundled", shown(Host.launch()));
		welcomeTaskDone();
		assertTrue(saved.exists());
	}

	@Test
	public void aCrashIsRecordedAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// This handler is set before onCreate, so the app's handler finds it in place as the one
		// to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		Host.app().onCreate(); // the app's start puts its handler before the system's
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertEquals("boom", handedOn[0].getMessage());
		// One crash gives one log file in the crash folder under the app's files directory.
		File[] logs = new File(Host.app().getFilesDir(), "crash").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
	}
}
