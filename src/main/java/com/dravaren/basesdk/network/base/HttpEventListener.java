/*
 * Times each OkHttp call and reports one number to the listener registered in HttpRttHelper. That
 * number is the call duration minus the span from response headers start to response body end. The
 * factory gives each call a sequential id and its own listener instance, so timing fields are not
 * shared between calls. Event logging into sbLog is off because isDebug is false.
 */
package com.dravaren.basesdk.network.base;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;

public class HttpEventListener extends EventListener {
    private StringBuilder sbLog;
    private static final String TAG = "HttpEventListener";

    /**
     * Call ids come from an AtomicLong, so they start at 1 and stay unique when calls are created
     * on several threads.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);

        public EventListener create(Call call) {
            long callId = this.nextCallId.getAndIncrement();
            return new HttpEventListener(callId, call.request().url(), System.nanoTime());
        }
    };
    private final long callId;
    private final long callStartNanos;
    private static final boolean isDebug = false;

    private long callStartMs = 0;
    private long callEndMs = 0;
    private long responseStartMs = 0;
    private long responseEndMs = 0;

    public HttpEventListener(long callId, HttpUrl url, long callStartNanos) {
        this.callId = callId;
        this.callStartNanos = callStartNanos;
        this.sbLog = new StringBuilder(url.toString()).append(" ")
                .append(callId).append(":");
    }

    /**
     * Does nothing while isDebug is false.
     */
    private void recordEventLog(String eventName) {
        if (isDebug) {
            this.sbLog.append(System.nanoTime() - this.callStartNanos / 1000000L)
                    .append(" ");
            if (!"".equals(eventName)) {
                this.sbLog.append(eventName).append(" ");
            }
        }
    }

    /**
     * Example: callStart at 1000, headers at 1100, body end at 1400 and callEnd at 1450 give 450 -
     * 300 = 150. The fields are reset only when a listener is present.
     */
    private void notifyRttTime() {
        if (HttpRttHelper.getInstance().getRttListener() != null) {
            long time = callEndMs - callStartMs -
                    (responseEndMs - responseStartMs);
            HttpRttHelper.getInstance().getRttListener().onRttTime(time);
            //清空初始数据
            responseStartMs = 0;
            responseEndMs = 0;
            callEndMs = 0;
            callStartMs = 0;
        }
    }

    public void callEnd(Call call) {
        super.callEnd(call);
        recordEventLog("callEnd");
        // uptimeMillis is used, so a change to the wall clock does not affect the measured span.
        callEndMs = SystemClock.uptimeMillis();
        notifyRttTime();
    }

    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordEventLog("callFailed");
        // A failure before any response leaves both response fields at 0, so the reported time is
        // the whole call.
        callEndMs = SystemClock.uptimeMillis();
        notifyRttTime();
    }

    public void callStart(Call call) {
        super.callStart(call);
        recordEventLog("callStart");
        callStartMs = SystemClock.uptimeMillis();
    }

    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventLog("responseBodyEnd");
        responseEndMs = SystemClock.uptimeMillis();
    }

    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart");
        responseStartMs = SystemClock.uptimeMillis();
        // Sets the end equal to the start, so the subtracted span is 0 if responseBodyEnd never
        // fires.
        responseEndMs = responseStartMs;
    }


}
