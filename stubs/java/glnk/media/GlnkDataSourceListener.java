/*
 * Stand-in for the camera vendor's glnk SDK, which no registry serves; written from the app's callers.
 * Callbacks of a GlnkDataSource (the app implements all of them). The stand-in calls them on the main
 * looper: connection and login, onIOCtrl replies, onRemoteFileResp / onRemoteFileEOF / onEndOfFileCtrl /
 * onRemoteFileCtrlResp2 for recordings and onTalkingResp; it has no local files, audio or raw video data.
 */
package glnk.media;

public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onAuthorized(int result);

    void onDisconnected(int errcode);

    void onPermision(int permission);

    void onModeChanged(int mode, String ip, int port);

    void onReConnecting();

    void onIOCtrlByManu(byte[] data);

    void onIOCtrl(int type, byte[] data);

    /** result 1 = the file is open, with its length in seconds. */
    void onRemoteFileResp(int result, int totalSeconds, int currentMs);

    /** Version 0: the file requested by name has played to its end. */
    void onRemoteFileEOF();

    /** Version 1: the recording requested by time has played to its end. */
    void onEndOfFileCtrl(int reserve);

    void onLocalFileOpenResp(int status, int total);

    void onLocalFilePlayingStamp(int stamp);

    void onLocalFileEOF();

    void onDataRate(int rate);

    void onVideoFrameRate(int rate);

    void onAudioData(byte[] data, int length);

    void onVideoData(byte[] data, int frameIndex, int length, boolean keyFrame);

    void onJsonDataRsp(byte[] data);

    /** 1 = the device takes the talk. */
    void onTalkingResp(int result);

    void onRemoteFileCtrlResp2(int ctrl, int result);

    void onAppVideoFrameRate(int rate);

    void onOpenVideoProcess(int process);

    void onGetFwdAddr(int mode, String ip, int port);
}
