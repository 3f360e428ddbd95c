/*
 * Implements IVideoViewListener with every callback left empty, so each event is ignored and the
 * call returns at once.
 */
package com.jaldezo.monitor.filelistplayback;

/**
 * A subclass need override only the events it handles, and the others stay no-ops. The class has
 * no fields, so the order of callbacks has no effect.
 */
public class VideoViewListener implements IVideoViewListener {

	@Override
	public void onVideoDisconnect(int errcode) {
	
	}

	@Override
	public void onVideoAuthorized(int authResult) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
	
	}

	@Override
	public void onUpdateChannels(int channelNumber) {

	}

	@Override
	public void onVideoEnds(int reason) {

	}

	@Override
	public void onVideoIoCtrl(int msgType, byte[] cmdData) {

	}

	@Override
	public void onNoData() {
		
	}

	@Override
	public void onVideoRemoteFileResp(int nFiles, int iFileIndex, int nOptType) {
		

	}

	@Override
	public void onVideoRemoteFileEOF() {
		

	}

	@Override
	public void onLocalFileOpenResp(int statusCode, int totalTime) {
	
	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onLocalFilePlayingStamp(int stamp) {

		
	}

	@Override
	public void onTalkResp(int errorCode) {

		
	}


}
