/*
 * The callbacks through which a video view reports size changes, connection and authorization
 * results, remote and local file playback progress, raw IO-control data and talk replies.
 * Implementers must supply every method.
 */
package com.jaldezo.monitor.filelistplayback;

public interface IVideoViewListener
{
	public abstract void onVideoSizeChanged(int width, int height);

	public abstract void onVideoDisconnect(int error_code);

	public abstract void onVideoAuthorized(int re);

	public abstract void onVideoEnds(int reason);
	
	public abstract void onVideoRemoteFileResp(int result,int filenum,int fileidx);
	
	public abstract void onVideoRemoteFileEOF();

    /**
     * Data arrives as raw bytes tagged with a channel, and the implementer does the parsing.
     */
    public abstract void onVideoIoCtrl(int channel, byte[] data);
    
    public abstract void onNoData();

    public abstract void onLocalFileOpenResp(int result, int totaltime);
    
    public abstract void onLocalFileEOF();
    
    public abstract void onUpdateChannels(int channels);

    public abstract void onLocalFilePlayingStamp(int timestamp);

	public abstract void onTalkResp(int re);

}
