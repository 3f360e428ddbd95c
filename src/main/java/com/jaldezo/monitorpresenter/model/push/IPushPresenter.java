/*
 * Actions on an alarm screen: answer, refuse, ringtone control and the back key.
 */
package com.jaldezo.monitorpresenter.model.push;

public interface IPushPresenter {
    void answerMessage();

    void refusedMessage();

    void startAlarmAudio(int resId);

    void stopAlarmAudio();

    void pressKeyBack();
}
