/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes each crash to the
 * log and to a file in app storage, and then passes the exception on to the handler that was
 * installed before it, so the platform's usual crash behavior still follows. There is one shared
 * instance; init must be called with a Context before a crash can be written, since the file
 * location comes from that Context.
 */
package com.tellarix.app.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理：记录崩溃信息后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	/**
	 * Null until init; a crash before then fails inside the try of saveCrashInfo and is only
	 * logged.
	 */
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Installed again (a new Application in the same process): keep the handler it replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Recorded before delegating, because the previous handler may end the process.
		saveCrashInfo(thread, ex);
		// Null when no handler was installed before init; the crash is then only recorded.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes the time, the thread and the stack trace to files/crash/crash-<time>.log and to the
	 * log. A failure to write is only logged.
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		Date now = new Date();
		// A fixed locale keeps the digits and format the same whatever the device locale is.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
		String info = "time: " + time + "\nthread: " + thread.getName() + "\n" + writer.toString();
		Log.e(TAG, info);
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			// The result is ignored: if the folder can't be made, opening the file below fails and
			// lands in the catch.
			dir.mkdirs();
			String fileTime = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(now);
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + fileTime + ".log"));
			fos.write(info.getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "崩溃信息写入文件失败", e);
		}
	}
}
