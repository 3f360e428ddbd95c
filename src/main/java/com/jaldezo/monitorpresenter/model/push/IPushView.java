/*
 * Callbacks that show an alarm message, close the screen or open the main screen.
 */
package com.jaldezo.monitorpresenter.model.push;

import android.os.Bundle;

import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

public interface IPushView {
    void setNewMessage(PushMessage message);

    void finishActivity();

    void jumpToMainActivity(Bundle bundle);
}
