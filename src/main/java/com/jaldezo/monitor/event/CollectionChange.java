/*
 * Pairs a devno string with a list of integers, and stores the list as passed.
 */
package com.jaldezo.monitor.event;

import java.util.ArrayList;

public class CollectionChange {
    public String devno;
    public ArrayList<Integer> list;
    public CollectionChange(String devno, ArrayList<Integer> list){
        this.devno = devno;
        this.list = list;
    }
}
