/*
 * Describes one recording by its file name, record type, and start and end times in milliseconds.
 */
package com.jaldezo.monitor.entity;

public class RemoteFile implements Comparable<RemoteFile> {

    private String fileName ;
    private int recordType ;
    private long startMills ;
    private long endMills ;

    public RemoteFile(String fileName, int recordType, long startMills, long endMills) {
        this.fileName = fileName;
        this.recordType = recordType;
        this.startMills = startMills;
        this.endMills = endMills;
    }



    public String getFileName() {
        return fileName;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getStartMills() {
        return startMills;
    }

    public long getEndMills() {
        return endMills;
    }

    @Override
    public int compareTo(RemoteFile o) {
        // Orders recordings by start time only. Long.compare avoids the overflow a subtraction
        // could cause, and two recordings with the same start compare as 0 whatever their name or
        // type.
        return Long.compare(startMills, o.startMills) ;
    }
}
