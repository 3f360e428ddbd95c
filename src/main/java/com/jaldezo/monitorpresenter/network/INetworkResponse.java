package com.jaldezo.monitorpresenter.network;

/**
 * Result of an HTTP call made by APIInteractive, delivered on the main thread.
 */
public interface INetworkResponse {

    /**
     * @param msg the response body as the server sent it
     */
    void onSucceed(String msg);

    /**
     * @param code the HTTP status of an unsuccessful reply, or -1 when no reply arrived
     */
    void onFailure(int code);
}
