package com.tellarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.AppSharedPreferencesUtils;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.Tools;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run under Robolectric: the server replacement on a free local port with the
 * app's server setting pointed at it, the launcher started, each activity the app starts created
 * in turn, and the main looper run while the app's threads answer.
 */
public class Host {

	public static AppServer server;

	/** Forgets the singletons that hold an earlier run's context and preferences. */
	public static void reset() {
		clear(DataHelper.class, "instance");
		clear(AppSharedPreferencesUtils.class, "instance");
		clear(ManageApplication.class, "instance");
		Tools.toast = null;
	}

	/** Starts the server replacement (port 0: a free one) and points the app at it. */
	public static AppServer serve(int port) throws Exception {
		reset();
		stop();
		server = AppServer.start(port);
		HttpsClient.serverBase = server.base();
		return server;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as the phone's home screen does. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits (running the main looper) for the app to start an activity, then starts it. */
	public static <T extends Activity> T next(long timeoutMillis) {
		final Intent[] started = new Intent[1];
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				started[0] = shadowOf(app()).getNextStartedActivity();
				return started[0] != null;
			}
		}, timeoutMillis);
		return start(started[0]);
	}

	/** Runs the main looper in small steps until the condition holds; fails after the timeout. */
	public static void await(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			idle(50);
		}
	}

	/** Runs the main looper for this much app time, sleeping a little so the app's threads answer. */
	public static void idle(long millis) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lays out an activity's window and saves what it shows as a PNG. */
	public static void picture(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void clear(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
