/*
 * A process-wide singleton holding one optional RTT listener. HttpEventListener reads the listener
 * to report call times, and notifyObserver forwards a given time to it when one is set.
 */
package com.dravaren.basesdk.network.base;

import java.util.List;

public class HttpRttHelper {
    private static final String TAG = "HttpRttHelper";

    private StringBuilder sbLog;
    private List<IHttpRttListener> observers;

    private HttpRttHelper(){

    }

    public static HttpRttHelper getInstance() {

        return SingletonHolder.sInstance;
    }

    public static class SingletonHolder{
        private final static HttpRttHelper sInstance  = new HttpRttHelper();
    }


    private IHttpRttListener mRttListener;

    public IHttpRttListener getRttListener() {
        return mRttListener;
    }

    public  void notifyObserver(long rttTime){

        if(mRttListener != null){
            mRttListener.onRttTime(rttTime);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setRttListener(IHttpRttListener rttListener) {
        mRttListener = rttListener;
    }
}
