/*
 * Wraps a single public flag, set at construction, that tells whether a save succeeded.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

public class SaveSuccess {
    public boolean success;

    public SaveSuccess(boolean success) {
        this.success = success;
    }
}
