/*
 * Single entry point that installs the crash handler and starts file logging with one context;
 * stop ends file logging but leaves the crash handler installed.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;

public class LoggerService {

	private LogDumper logDumper = LogDumper.getInstance();

	private CrashHandler crashHandler = CrashHandler.getInstance();

	public static class SingletonHolder {
		private static final LoggerService sInstance = new LoggerService();
	}

	public static LoggerService getInstance() {
		return SingletonHolder.sInstance;
	}

	public void start(Context context) {
		crashHandler.init(context);
		logDumper.start(context);
	}

	public void stop() {
		logDumper.stop();
	}

	private LoggerService() {
	}
}
