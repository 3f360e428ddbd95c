/*
 * Declares one method that submits a token string and returns a boolean.
 */
package com.jaldezo.monitor.fcmtoken;

public interface IUpdateFcmTokenPresenter {
    public boolean updateFcmToken(String fcmtoken);
}
