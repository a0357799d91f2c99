/*
 * Appends formatted log lines to files in the external-storage log directory from a background
 * HandlerThread. start must come first: it trims the directory to three files, starts the thread,
 * loads package info and opens the current file. That file is named after an upload time kept in
 * shared preferences and renewed once a day. Each log call checks the file size on the caller's
 * thread, rotating at 3 MB to a new file with a header, then posts the write to the thread.
 * Rotation and writing both lock this instance, so fileWriter is never swapped in the middle of a
 * write.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.common.utils.IOUtils;
import com.dravaren.basesdk.utils.SharedPrefsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This {@code LogDumper} dumps logs recorded by VTLogger to a log file.
 */
class LogDumper {

	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/dravaren/log";

	private static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/dravaren";

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	/**
	 * Names have one-second resolution, so files opened within the same second share a name and
	 * are appended to together.
	 */
	private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private FileWriter fileWriter = null;

	private LogDumperThread dumperThread = null;

	private PackageInfo packageInfo = null;

	/**
	 * Set when a day has passed or the file is new, and cleared by openLogFile once the header has
	 * been written.
	 */
	private boolean writeHeader = false;

	private File logFile = null;

	private Context context = null;

	/**
	 * Returns the stored upload log time, resetting it to now (and requesting a header)
	 * when it is more than a day old.
	 */
	private long refreshUploadLogTime(Context context) {
		long uploadlogTime = SharedPrefsUtils.getUploadLogTime(context);
		long current = System.currentTimeMillis();
		// The limit is 24*60*60*1000 = 86,400,000 ms. A stored time 25 hours old is replaced with
		// now, which gives a new file name. A stored time 10 hours old is kept, so logging resumes
		// in the same file.
		if (24 * 60 * 60 * 1000 < (current - uploadlogTime)) {
			uploadlogTime = current;
			SharedPrefsUtils.setUploadLogTime(context, uploadlogTime);
			writeHeader = true;
		}
		return uploadlogTime;
	}

	private void deleteOldLogs() {
		List<File> logFiles = FileUtils.sortByTimeDescend(LOG_DIR);
		if (null == logFiles) {
			return;
		}

		int size = logFiles.size();
		// Keeps the first three entries in the order sortByTimeDescend returns and deletes the
		// rest; the results of delete are ignored.
		if (size > 3) {
			for (int i = 3; i < logFiles.size(); i++) {
				File fileOldX = logFiles.get(i);
				fileOldX.delete();
			}
		}
	}

	private static class SingletonHolder {
		private static final LogDumper sInstance = new LogDumper();
	}

	static LogDumper getInstance() {
		return LogDumper.SingletonHolder.sInstance;
	}

	private void openLogFile() {
		final Date date = new Date(refreshUploadLogTime(context));
		final String logName = String.format("%s.log", fileNameFormat.format(date));
		logFile = new File(LOG_DIR, logName);
		if (!logFile.exists()) {
			writeHeader = true;
			FileUtils.createFile(logFile.getPath());
		}

		try {
			// Append mode keeps the lines already in a reused daily file.
			fileWriter = new FileWriter(logFile, true);

			// Write header
			if (writeHeader) {
				writeHeader = false;
				writeHeaderTo(fileWriter);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void rotateLogFile() {
		// 3 * 1024 * 1024 = 3,145,728 bytes. The check reads the file length on disk, which keeps
		// up with writes because every line is flushed.
		final int MAX_LOG_FILE_SIZE = 3 * 1024 * 1024;

		long logFileSize = logFile.length();
		if (logFileSize < MAX_LOG_FILE_SIZE) {
			return;
		}

		IOUtils.close(fileWriter);
		fileWriter = null;

		final long t = System.currentTimeMillis();
		// Storing the new time makes the next start reopen this file instead of the full one.
		SharedPrefsUtils.setUploadLogTime(context, t);

		final Date date = new Date(t);
		final String logName = String.format("%s.log", fileNameFormat.format(date));
		logFile = new File(LOG_DIR, logName);
		if (!logFile.exists()) {
			FileUtils.createFile(logFile.getPath());
		}

		try {
			fileWriter = new FileWriter(logFile, true);

			// Write header
			writeHeaderTo(fileWriter);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private LogDumper() {
	}

	private void loadPackageInfo(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		try {
			this.packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: context must be set before openLogFile, which reads it through
	 * refreshUploadLogTime. Package info must also be loaded before the header is written.
	 */
	void start(Context context) {

		deleteOldLogs();

		dumperThread = new LogDumperThread();

		this.context = context;

		// Fetch Package Info
		loadPackageInfo(context);

		// Open log file to record log
		openLogFile();
	}

	void log(String appID, int tid, String tag, String msg, String priority, Throwable tr) {

		// Calls made before start or after stop find no thread and are dropped.
		if (dumperThread != null) {
			// Rotation runs on the calling thread before the line is queued. A line still queued
			// when rotation happens is written to whichever file is open at the moment it runs.
			rotateLogFile();// 3MB
			dumperThread.recordLog(appID, tid, tag, msg, priority, tr);
		}
	}

	void stop() {
		// dumperThread is used without a null check, so stop expects start to have run.
		dumperThread.exit();
		dumperThread = null;
		if (null != fileWriter) {
			IOUtils.close(fileWriter);
		}
	}

	String getLogPath() {
		return BASE_DIR;
	}

	/**
	 * Internal class can run on a new Thread.
	 */
	private class LogDumperThread extends HandlerThread {

		private Handler mHandler;

		LogDumperThread() {
			super("LogDumperThread");
			// getLooper waits until the started thread has prepared its looper, so start must come
			// before the Handler is created.
			start();
			mHandler = new Handler(getLooper());
		}

		void exit() {
			// Passing null removes every pending callback, so lines that are queued but not yet
			// written are discarded before the looper quits.
			mHandler.removeCallbacksAndMessages(null);
			quitSafely();
		}

		void recordLog(final String appID, final int tid, final String tag, final String msg,
				final String priority, final Throwable tr) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// The timestamp is taken when the task runs on the dumper thread, not when log
					// was called.
					final String nowString = TIME_FORMAT.format(new Date());

					// A line reads "<MM-dd HH:mm:ss.SSS> <pid>-<tid>/<appID>: <priority>/<tag>
					// <msg>" and ends with CRLF.
					try {
						// Generate log text
						String logText = String.format("%s %d-%d/%s: %s/%s %s",

								nowString, // 1 date
								android.os.Process.myPid(), // 2 pid
								tid, // 3 tid
								appID, // 4 appid
								priority, // 5 level
								tag, // 6 tag
								msg); // 7 message
						// Uses the same LogDumper lock as rotateLogFile. The null check covers a
						// writer whose opening failed.
						synchronized (LogDumper.this) {
							if (fileWriter != null) {
								fileWriter.write(logText);
								fileWriter.write("\r\n");
								fileWriter.flush();

							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("LogDumper", "msg:" + e.getMessage());
					}
				}
			});
		}

	}

	private void writeHeaderTo(FileWriter writer) {
		// Without package info no header lines are written at all, and write failures in the
		// header are silently dropped.
		if (null == packageInfo) {
			return;
		}

		// Append the version info
		try {
			writer.write(String.format("App Version: %s_%s\r\n",
					packageInfo.versionName,
					packageInfo.versionCode));
			writer.write(String.format("Sdk Version: %s\r\n", "3.4.0"));
			writer.write(String.format("OS Version: %s_%s\r\n",
					Build.VERSION.RELEASE,
					Build.VERSION.SDK_INT));
			writer.write(String.format("Vendor: %s\r\n",
					Build.MANUFACTURER));
			writer.write(String.format("Model: %s\r\n",
					Build.MODEL));
			writer.write(String.format("CPU ABI: %s\r\n\r\n",
					Build.CPU_ABI));
		} catch (IOException e) {
		}
	}

}
