/*
 * Drives the app through a run the way the phone would. serve resets the app's static state and
 * starts the server replacement, and launch or startApp starts the first activities. start, settle
 * and back keep a stack of ActivityControllers in step with the app's own starts and finishes.
 * Robolectric only queues the intents the app starts, so next takes them one at a time and creates
 * each activity. await and idle run the main looper and sleep briefly so work on other threads can
 * post back. serve and stop reset the shared static server, fixed and stack.
 */
package com.tellarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import appserver.AppServer;
import com.sun.net.httpserver.HttpServer;

import com.tellarix.app.activity.CaptureActivity;
import com.tellarix.app.activity.ContactsActivity;
import com.tellarix.app.activity.LoginActivity;
import com.tellarix.app.activity.MainActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.MoreActivity;
import com.tellarix.app.activity.PhoneContactsActivity;
import com.tellarix.app.activity.SelectLoginActivity;
import com.tellarix.app.activity.WelcomeActivity;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.service.DownloadNewVersionService;
import com.tellarix.app.util.AppSharedPreferencesUtils;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run under Robolectric: the server replacement on a free local port with the
 * app's server setting pointed at it, the launcher started, each activity the app starts created
 * in turn, and the main looper run while the app's threads answer.
 */
public class Host {

	/**
	 * Set by serve and cleared by stop; null when no server replacement runs.
	 */
	public static AppServer server;
	/** A server base where nothing answers: the app's requests fail as without a network. */
	public static final String NOWHERE = "http://127.0.0.1:1/api/client/";
	/** The activities shown, the top one last, as the phone's back stack holds them. */
	public static List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Gives the app the static state of a new process: the singletons that hold an earlier run's
	 * context and preferences are forgotten, the flags back at their first values.
	 */
	public static void reset() {
		// These singletons and flags are static, so without this a test would see the state of the
		// one before it. The fields are private and are set by reflection; a field that no longer
		// exists makes set throw IllegalStateException.
		clear(DataHelper.class, "instance");
		clear(AppSharedPreferencesUtils.class, "instance");
		clear(ManageApplication.class, "instance");
		Tools.toast = null;
		set(Tools.class, "lastClickTime", 0L);
		WelcomeActivity.forceUpdateMode = 2;
		WelcomeActivity.downloadUrl = "";
		WelcomeActivity.versionJson = "";
		DownloadNewVersionService.download_state = 0;
		SelectLoginActivity.pendingAction = 0;
		MoreActivity.needSecurityCheck = false;
		MainActivity.needsReload = false;
		CaptureActivity.lastScanResult = "";
		ContactsActivity.selectedUsername = "";
		PhoneContactsActivity.selectedPhone = "";
		// Only forgets the controllers; activities from an earlier test are not destroyed here.
		stack.clear();
	}

	/** Starts the server replacement (port 0: a free one) and points the app at it. */
	public static AppServer serve(int port) throws Exception {
		// Resetting first and then stopping any earlier server and fixed answerer lets serve be
		// called again within one run without two servers in play.
		reset();
		stop();
		server = AppServer.start(port);
		// Every request the app builds from this base now reaches the replacement.
		HttpsClient.serverBase = server.base();
		return server;
	}

	/**
	 * Can be called when nothing runs: each server is stopped only if present, and both fields end
	 * up null.
	 */
	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
		// A delay of 0 closes at once, without waiting for exchanges in progress.
		if (fixed != null)
			fixed.stop(0);
		fixed = null;
	}

	private static HttpServer fixed;

	/** Points the app at a server on a free local port that answers every request with this text. */
	public static void answerAll(final String text) throws Exception {
		// Port 0 takes a free port, and a backlog of 0 leaves the system default.
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", exchange -> {
			// The same body goes out for every path and method, sent with its exact length so the
			// client knows where it ends.
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fixed.start();
		// Replaces the base that serve set; stop closes this server as well.
		HttpsClient.serverBase = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/api/client/";
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity, as the phone's home screen does. */
	public static Activity launch() {
		// The package manager returns the intent of the activity the manifest marks as launcher.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/**
	 * Creates, starts and resumes the activity an intent names on top of the stack; the one below
	 * is paused and stopped, and destroyed when it has finished.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		// The activity underneath is paused and stopped, as when a new screen covers it; it is
		// destroyed and dropped only if it has already called finish.
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.pause().stop();
			if (below.get().isFinishing()) {
				below.destroy();
				stack.remove(below);
			}
		}
		try {
			// The intent must name a component, because the class is loaded from that name; an
			// unknown name becomes IllegalStateException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, postCreate and resume and makes the window visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity on top of the stack. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T top() {
		// Throws IndexOutOfBoundsException when nothing has been started.
		return (T) stack.get(stack.size() - 1).get();
	}

	/**
	 * Destroys the finished activities on top of the stack and brings the one below back
	 * (restart, start, resume), as the phone does when a screen closes.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T settle() {
		boolean closed = false;
		// The bottom activity always stays, even when it is finishing, so top() keeps something to
		// return.
		while (stack.size() > 1 && top().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			closed = true;
		}
		if (closed)
			stack.get(stack.size() - 1).restart().start().postCreate(null).resume();
		// Lets work posted by the resumed activity run.
		idle(100);
		return (T) top();
	}

	/** Presses back on the top activity, then settles the stack. */
	public static <T extends Activity> T back() {
		// The press marks the activity as finishing only if the app's handler does so; settle does
		// the rest.
		top().onBackPressed();
		return settle();
	}

	/** From the launcher to the tab host, as the app goes on by itself. */
	public static Activity startApp() {
		Activity activity = launch();
		// Each step waits up to 15 s for the app to start another activity and then creates it; a
		// chain that never reaches the tab host ends in AssertionError.
		while (!(activity instanceof MainTabHostActivity))
			activity = next(15000);
		return activity;
	}

	/**
	 * Logs in from the tab host's login button through SelectLoginActivity and LoginActivity, and
	 * returns to the tab host.
	 */
	public static MainTabHostActivity login(String userName, String password) {
		MainTabHostActivity host = top();
		// The login button lives in the action bar's custom view, not in the activity's content.
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		// SelectLoginActivity is created here but not kept; the second next returns LoginActivity.
		next(5000);
		final LoginActivity login = next(5000);
		((EditText) login.findViewById(R.id.et_user_name)).setText(userName);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Login answers on another thread, so the looper runs until LoginActivity finishes, for at
		// most 10 s.
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return login.isFinishing();
			}
		}, 10000);
		return settle();
	}

	/** Waits (running the main looper) for the app to start an activity, then starts it. */
	public static <T extends Activity> T next(long timeoutMillis) {
		// An array lets the anonymous class hand the intent out. getNextStartedActivity removes
		// the intent from Robolectric's queue, so each start is taken only once.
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
		// The deadline is wall-clock time, while each step advances the looper's clock by 50 ms,
		// so app timers run ahead of the timeout. A condition that already holds returns at once
		// without running the looper.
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
			// The short real sleep gives other threads time to post their results before the
			// looper runs.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// idleFor advances the main looper's clock by millis and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Delivers a text message to the app's receivers as the phone does: SMS_RECEIVED with a GSM
	 * SMS-DELIVER PDU per part (from 10690000, UCS-2 body).
	 */
	public static void receiveSms(String... parts) {
		// All parts go into one broadcast, one PDU each, as a message in several parts arrives.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			byte[] head = { 0, 0x04, 8, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0, 0x08,
					0x51, 0x30, 0x10, (byte) 0x80, 0x00, 0x00, 0x23 };
			pdu.write(head, 0, head.length);
			// Each character takes two bytes, and the length is written as a single byte, so a
			// part must fit in 255 bytes: at most 127 characters from the basic plane.
			byte[] body = parts[i].getBytes(StandardCharsets.UTF_16BE);
			pdu.write(body.length);
			pdu.write(body, 0, body.length);
			pdus[i] = pdu.toByteArray();
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		app().sendBroadcast(sms);
		// Lets the receivers' work run.
		idle(100);
	}

	/** Lays out an activity's window and saves what it shows as a PNG. */
	public static void picture(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 720×1280 layout makes every picture the same size, whatever the configuration.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		// PNG ignores the quality argument.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void clear(Class<?> type, String name) {
		set(type, name, null);
	}

	/** Sets a private static field. */
	public static void set(Class<?> type, String name, Object value) {
		try {
			// getDeclaredField finds only fields declared on that class itself, and a null target
			// works only for static fields; any failure becomes IllegalStateException.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
