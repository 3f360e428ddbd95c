/*
 * Bundles the connection and playback settings for one stream request. Each addressed constructor
 * sets connectType to match what it receives: a gid, or an ip with a port. The no-argument
 * constructor keeps the GID default, and clone copies every field into a new instance.
 */
package com.jaldezo.monitor.filelistplayback;

public class PlayArguments implements Cloneable
{

	/**
	 * Connect codes 0 and 1 and file codes 2 and 3 share one numbering without overlap.
	 */
	public static final int CODE_CONNECT_GID = 0;
	public static final int CODE_CONNECT_IP = 1;	
	public static final int CODE_FILE_SD = 2;
	public static final int CODE_FILE_CLOUD = 3;
	public String user = null;
	public String pwd = null;
	public String gid = null;
	public String ip = null;
	public String playFile = null;
	public int channel;
	public int steamMode;
	public int dataType;
	public int connectType = CODE_CONNECT_GID;
	public int port;
	public int fileType = 0;
	public boolean isAlarm = false;
	public boolean isPause = false;

	/**
	 * Leaves every field at its declared default, so connectType is CODE_CONNECT_GID and all
	 * strings are null.
	 */
	public PlayArguments()
	{
		;
	}

	public PlayArguments(String ip, int port, String user, String pwd, int channel, int steamMode, int dataType)
	{
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.channel = channel;
		this.steamMode = steamMode;
		this.dataType = dataType;
		connectType = CODE_CONNECT_IP;
	}

	public PlayArguments(String gid, String user, String pwd, int channel, int steamMode, int dataType)
	{
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.channel = channel;
		this.steamMode = steamMode;
		this.dataType = dataType;
		connectType = CODE_CONNECT_GID;
	}
	
    @Override
    protected PlayArguments clone(){
    	PlayArguments temp = null;
    	try {
			temp = new PlayArguments(gid,user,pwd,channel,steamMode,dataType);
			temp.connectType = this.connectType;
		temp.playFile = this.playFile;
		temp.ip = this.ip;
		temp.port = this.port;
		temp.fileType = this.fileType;
		temp.isAlarm = this.isAlarm;
		temp.isPause = this.isPause;
		} catch (Exception e) {
			e.printStackTrace();
			temp = null;
		}

        return temp;
    }
}
