/*
 * Routes each level call, with its tag and message, to one static VTLogger built at class load
 * with debugging on and the verbose level. Each wrapper also passes the result of
 * VTLogger.getCallerStackTraceElement along with the call.
 */
package com.mitanex.readingBook.utils;

import com.dravaren.basesdk.logger.VTLogger;

public class LogUtils {
    private static VTLogger logger = new VTLogger.Builder()
            .setDebuggable(true)
            .setLogLevel(VTLogger.LEVEL_VERBOSE)
            .setAppID("com.example.readingBook")
            .build();

    public static void i(String tag, String msg) {
        logger.i(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void v(String tag, String msg) {
        logger.v(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void d(String tag, String msg) {
        logger.d(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void w(String tag, String msg) {
        logger.w(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void e(String tag, String msg) {
        logger.e(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static String getLogPath() {
        return logger.getLogPath();
    }

}
