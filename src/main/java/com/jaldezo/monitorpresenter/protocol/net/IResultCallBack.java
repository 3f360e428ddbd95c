/*
 * Delivers a decoded result object or an error code to the caller.
 */
package com.jaldezo.monitorpresenter.protocol.net;

public interface IResultCallBack {
    public void onFailed(int errorCode);

    public void onSucceed(Object result);
}
