/*
 * Records uncaught exceptions to timestamped trace files on external storage, then passes the
 * crash on. init must run first: it installs the single instance as the process-wide default
 * handler, remembers any previous handler and caches package info for the header. On a crash,
 * uncaughtException writes the time, a version and device header and the stack trace, prints the
 * trace, and then either delegates to the remembered handler or kills the process when there was
 * none.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This {@code CrashHandler} save Crash logs to a trace file.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/dravaren/crash-log/";

	/**
	 * The pattern contains colons. saveCrashLog replaces them with dashes in the file name but
	 * keeps them in the first line of the file.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

	/**
	 * Holds the handler that was installed before this one. It is null when there was none, and
	 * then uncaughtException kills the process itself.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Stays null until init looks up the package successfully; while it is null, writeHeader
	 * writes nothing.
	 */
	private PackageInfo packageInfo;

	private CrashHandler() {
	}

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
	 * guarantees a single instance across threads.
	 */
	private static class SingletonHolder {
		private static final CrashHandler INSTANCE = new CrashHandler();
	}

	static CrashHandler getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Save crash to sdcard
		saveCrashLog(ex);

		ex.printStackTrace();

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	void init(Context context) {
		// Skipping the swap on a repeated init keeps defaultHandler from pointing at this handler,
		// which would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Get package info
		PackageManager pm = context.getApplicationContext().getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void saveCrashLog(Throwable exception) {
		// When external storage is not mounted, no file is written, but uncaughtException still
		// delegates the crash afterwards.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			LogUtils.i(TAG,"sdcard unmounted");
			return;
		}

		String crashLogPath = CRASH_DIR;

		File crashDir = new File(crashLogPath);
		if (!crashDir.exists()) {
			crashDir.mkdirs();
		}

		// Use the current timestamp as sort crash file
		final long now = System.currentTimeMillis();

		final String dateString = DATE_FORMAT.format(new Date(now));
		// Colons become dashes, so the name reads crash_yyyy-MM-dd_HH-mm-ss.trace. FileWriter is
		// opened without append, so it replaces an earlier file with the same second's name.
		File file = new File(crashLogPath, "crash_" + dateString.replace(':', '-') + ".trace");

		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			writer.println(dateString);

			// Write some build info
			writeHeader(writer);

			writer.println();

			exception.printStackTrace(writer);

			// Closing flushes the BufferedWriter, so the text reaches the file only at this point.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeHeader(PrintWriter writer) {
		if (null == packageInfo) {
			return;
		}

		// Append the version info
		writer.print("App Version: ");
		writer.print(packageInfo.versionName);
		writer.print('_');
		writer.println(packageInfo.versionCode);
		writer.print("OS Version: ");
		writer.print(Build.VERSION.RELEASE);
		writer.print("_");
		writer.println(Build.VERSION.SDK_INT);
		writer.print("Vendor: ");
		writer.println(Build.MANUFACTURER);
		writer.print("Model: ");
		writer.println(Build.MODEL);
		writer.print("CPU ABI: ");
		writer.println(Build.CPU_ABI);
	}

	private static final String TAG = "a";

}
