/*
 * Immutable holder of one int open value, fixed at construction.
 */
package com.jaldezo.monitorpresenter.model.push;

public class OpenPush {

    private int open;

    public OpenPush(int open) {
        this.open = open;
    }

    public int getOpen(){
        return open;
    }

}
