/*
 * Receives a request time, which HttpEventListener computes in milliseconds.
 */
package com.dravaren.basesdk.network.base;

public interface IHttpRttListener {

    public void onRttTime(long rttTime);
}
