/*
 * Per-module logger, configured through Builder, that sends each message to logcat and to the
 * shared LogDumper. Every level method drops the message unless debuggable is set and the
 * configured level is at least that method's own level. It prefixes the caller's method name and
 * line from the given stack element and tags logcat output as module-tag. It then passes the raw
 * tag with a one-letter priority to LogDumper, which writes only after LoggerService has started
 * it. Formatting goes through a reusable Formatter kept per thread.
 */
package com.dravaren.basesdk.logger;

import android.util.Log;

import java.util.Formatter;

public class VTLogger {
    private String moduleName;

    /**
     * Levels rise with verbosity. Level 3 (INFO) lets e, w and i through and blocks d (4) and v
     * (5); the default of 0 blocks everything.
     */
    public static final int LEVEL_ERROR   = 0x01;
    public static final int LEVEL_WARN    = 0x02;
    public static final int LEVEL_INFO    = 0x03;
    public static final int LEVEL_DEBUG   = 0x04;
    public static final int LEVEL_VERBOSE = 0x05;

    private boolean debuggable;

    private boolean uploadLogFlag;

    private int level;

    private String appID = "";

    private LogDumper logDumper = LogDumper.getInstance();

    private String generateLogcatTag(String src, String tag) {
       // A null module name yields the tag alone; module "Net" with tag "Http" gives "Net-Http".
       return src == null ? tag : src + "-" + tag;
    }

    private String generateMsg(StackTraceElement traceElement, String msg) {
        String fileName = traceElement.getClassName();
        fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        return format("%s(Line:%d) %s",
                traceElement.getMethodName(),
                traceElement.getLineNumber(),
                msg);
    }

    public static StackTraceElement getCallerStackTraceElement() {
        // Index 0 is this method and index 1 its caller, so index 2 is whoever called that caller.
        // This holds only when the call comes directly from the method whose caller is wanted.
        return new Throwable().getStackTrace()[2];
    }

    private VTLogger() {
    }

    public void d(StackTraceElement stackElement, String tag, String msg) {
        // debuggable gates file output as well as logcat, so a logger that is not debuggable
        // writes nothing anywhere.
        if (debuggable && level >= LEVEL_DEBUG) {
            msg = generateMsg(stackElement, msg);
            Log.d(generateLogcatTag(moduleName, tag), msg);
            logDumper.log(appID, android.os.Process.myTid(), tag, msg, "D", null);
        }
    }

    public void e(StackTraceElement stackElement, String tag, String msg) {
        if (debuggable && level >= LEVEL_ERROR) {
            msg = generateMsg(stackElement, msg);
            Log.e(generateLogcatTag(moduleName, tag), msg);
            logDumper.log(appID, android.os.Process.myTid(), tag, msg, "E", null);
        }
    }

    /**
     * Uses the calling thread's own ThreadFormatter, so concurrent callers never share a buffer.
     */
    public String format(String fmt, Object... args) {
        ThreadFormatter formatter = thread_local_formatter.get();
        return formatter != null ? formatter.format(fmt, args) : "";
    }

    /**
     * Get the path of log file to upload
     */
    public String getLogPath() {
        return logDumper.getLogPath();
    }

    public void i(StackTraceElement stackElement, String tag, String msg) {
        if (debuggable && level >= LEVEL_INFO) {
            msg = generateMsg(stackElement, msg);
            Log.i(generateLogcatTag(moduleName, tag), msg);
            logDumper.log(appID, android.os.Process.myTid(), tag, msg, "I", null);
        }
    }

    public void v(StackTraceElement stackElement, String tag, String msg) {
        if (debuggable && level >= LEVEL_VERBOSE) {
            msg = generateMsg(stackElement, msg);
            Log.v(generateLogcatTag(moduleName, tag), msg);
            logDumper.log(appID, android.os.Process.myTid(), tag, msg, "V", null);
        }
    }

    public void w(StackTraceElement stackElement, String tag, String msg) {
        if (debuggable && level >= LEVEL_WARN) {
            msg = generateMsg(stackElement, msg);
            Log.w(generateLogcatTag(moduleName, tag), msg);
            logDumper.log(appID, android.os.Process.myTid(), tag, msg, "W", null);
        }
    }

    private class ThreadFormatter {
        private StringBuilder buffer;
        private Formatter formatter;

        public ThreadFormatter() {
            buffer = new StringBuilder();
            formatter = new Formatter(buffer);
        }

        public String format(String fmt, Object... args) {
            formatter.format(fmt, args);
            String msg = buffer.toString();
            // Clearing the buffer lets the same Formatter be reused for the next call on this
            // thread.
            buffer.setLength(0);
            return msg;
        }
    }

    private final ThreadLocal<ThreadFormatter> thread_local_formatter =
            new ThreadLocal<ThreadFormatter>() {
                @Override
                protected ThreadFormatter initialValue() {
                    return new ThreadFormatter();
                }
            };

    public static class Builder {
        /**
         * Each setter changes this one instance and build returns it as is, so a Builder used
         * again after build alters the logger already handed out.
         */
        private VTLogger logger;

        public Builder() {
            logger = new VTLogger();
        }

        public VTLogger build() {
            return logger;
        }

        public Builder setAppID(String appID) {
            logger.appID = appID;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            logger.debuggable = debuggable;
            return this;
        }

        public Builder setLogLevel(int level) {
            logger.level = level;
            return this;
        }

        public Builder setModuleName(String name) {
            logger.moduleName = name;
            return this;
        }

        public Builder setUploadLogFlag(Boolean uploadLogFlag) {
            logger.uploadLogFlag = uploadLogFlag;
            return this;
        }
    }

}
