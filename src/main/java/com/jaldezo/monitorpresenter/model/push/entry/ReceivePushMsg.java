package com.jaldezo.monitorpresenter.model.push.entry;

/**
 * EventBus event posted when the user answers an alarm; MainActivity then switches to live view.
 */
public class ReceivePushMsg {
    public ReceivePushMsg() {
    }
}
