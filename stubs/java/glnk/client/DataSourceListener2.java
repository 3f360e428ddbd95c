/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Callbacks of a GlnkChannel. Every method does nothing here, since subclasses call super; the ones the
 * app overrides as protected are protected. GlnkChannel calls them on the main looper.
 */
package glnk.client;

public abstract class DataSourceListener2 {

    public void onConnecting() {
    }

    /** mode 1 = straight to the device on the LAN (ip, port), 2 = through the vendor's service. */
    public void onConnected(int mode, String ip, int port) {
    }

    /** 1 = logged in, 2 = wrong user or password. */
    public void onAuthorized(int result) {
    }

    public void onPermision(int permission) {
    }

    /** -1 = no such device id. */
    public void onDisconnected(int errcode) {
    }

    /** The device's reply to sendData(type - 1, ...). */
    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    /** One recording found by searchRemoteFile; months are 1-based. */
    public void onRemoteFileSearchItem(String name, int type,
                                       int startYear, int startMonth, int startDay, int startHour, int startMinute,
                                       int startSecond, int startMs,
                                       int endYear, int endMonth, int endDay, int endHour, int endMinute,
                                       int endSecond, int endMs) {
    }

    /** After every item: result 1 and the number of items. */
    public void onRemoteFileSearchResp(int result, int count) {
    }

    public void onRemoteFileResp(int result, int totalSeconds, int currentMs) {
    }

    public void onEndOfFileCtrl(int reserve) {
    }

    public void onRemoteFileCtrlResp(int ctrl, int result) {
    }

    public void onKeepliveResp(int type) {
    }

    /** One recording found by searchRemoteFile2; months are 1-based. */
    protected void onRemoteFileSearchItem2(int type,
                                           int startYear, int startMonth, int startDay, int startHour, int startMinute,
                                           int startSecond, int startMs,
                                           int endYear, int endMonth, int endDay, int endHour, int endMinute,
                                           int endSecond, int endMs) {
    }

    protected void onRemoteFileSearchResp2(int result, int count) {
    }

    protected void onDevRecVersion(int version, int fileType) {
    }

    protected void onRemoteFileResp2(int result, int totalSeconds, int currentMs) {
    }

    protected void onRemoteFileCtrlResp2(int ctrl, int result) {
    }
}
