/*
 * A callback that takes any number of results of one generic type.
 */
package com.jaldezo.monitor.fcmtoken;

public interface FcmPresenterCallBack<Result> {
     void onActivityResult(Result... results);
}
