/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Told by GlnkClient the status of each device id handed to addGID.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {
    /** status 1 = online; -1 = no such device id. */
    void onChanged(String devId, int status);

    /** The push server a device uses (the stand-in devices report none). */
    void onPushSvrInfo(String devId, String ip, int port);
}
