/*
 * Integer codes used by playback: TLV request and response types, playback-file and video-session
 * message codes, app command codes, and JSON reply types. Values are unique only within their
 * group, so a code has meaning only in the group its context expects. For example, 1 is both
 * DEV_ENC_TYPE_ENCODE and JSON_TYPE_START_STREAM_RSP.
 */
package com.jaldezo.monitor.filelistplayback;

public class CommonCode
{
	public static final int	DEV_RELOGIN = 70;
	/**
	 * Encryption flags are 0 for none and 1 for encoded.
	 */
	public static final int DEV_ENC_TYPE_NO = 0;
	public static final int DEV_ENC_TYPE_ENCODE = 1;

	/**
	 * Each TLV request code is paired with a response code one higher, as 1222 with 1223. New
	 * types should keep that pairing.
	 */
	public static final int TLV_T_GETDEVICESTORAGE_REQ                             = 1222;
	public static final int TLV_T_GETDEVICESTORAGE_RSP                             = 1223;
	public static final int TLV_T_FORMATDEVICESTORAGE_REQ                          = 1224;
	public static final int TLV_T_FORMATDEVICESTORAGE_RSP                          = 1225;
	public static final int TLV_T_VEDIO_FLIPSETTING_REQ                            = 1036;
	public static final int TLV_T_VEDIO_FLIPSETTING_RSP                            = 1037;
	public static final int TLV_T_VEDIO_FLIPSETTING_INFO_REQ                        = 1038;	// 获取翻转配置
	public static final int TLV_T_VEDIO_FLIPSETTING_INFO_RSP                        = 1039;

	public static final int TLV_T_RENEW_PASSWORD_REQ                               = 449;
    /**
     * Written in hex but paired the same way, with the response equal to the request plus one.
     */
    public static final int TLV_T_MONITOR_INFO_REQ                              = 0xff00;
    public static final int TLV_T_MONITOR_INFO_RSP                              = 0xff01;
    public static final int TLV_T_TIMESYNREQ                                      = 1007;
    public static final int TLV_T_TIMESYNRSP                                      = 1008;
    
    /**
     * Playback-file codes come in two sets, 35 to 38 and 45 to 49. Both stay clear of the VIDEO
     * codes 15 to 32, so one switch on a message code can tell them apart.
     */
    public static final int PB_FILE_PLAY_RSP1 = 37;
    public static final int PB_FILE_PLAY_END1 = 38;
    public static final int PB_FILE_ITEM_RSP1 = 35;
    public static final int PB_FILE_SEARCH_RSP1 = 36;
    public static final int PB_FILE_ITEM_RSP2 = 45;
    public static final int PB_FILE_SEARCH_RSP2 = 46;
    public static final int PB_FILE_PLAY_RSP2 = 47;
    public static final int PB_FILE_PLAY_CUT2 = 48;
    public static final int PB_FILE_PLAY_CTRL_RSP2  = 49;
    
    /**
     * Listed out of numeric order. 29 falls between VIDEO_MANU_DATA_RSP 28 and VIDEO_JSONDATA_RSP
     * 30.
     */
    public static final int VIDEO_SENDVIDEO_DATA = 31;
    public static final int VIDEO_GET_FWD_ADDR = 32;
    public static final int VIDEO_AUDIO_DATA_RSP = 29;

    /**
     * Counting the lines above and below, every value from 15 through 32 is already taken, so a
     * new VIDEO code needs a value outside that range.
     */
    public static final int VIDEO_SIZE_CHANGE = 15;
    public static final int VIDEO_ONCONNECTING = 16;
    public static final int VIDEO_ONCONNECTED = 17;
    public static final int VIDEO_ONAUTH = 18;
    public static final int VIDEO_ONDATARATE = 19;
    public static final int VIDEO_ONDISCONN = 20;
    public static final int VIDEO_MODE_CHG = 21;
    public static final int VIDEO_RECONNING = 22;
    public static final int VIDEO_IOCTRL = 23;
    public static final int VIDEO_IOCTRL_MANU = 24;
    public static final int VIDEO_KEEP_LIVE = 25;
    public static final int VIDEO_FORMAT_DATA = 26;
    public static final int VIDEO_DATA_RSP = 27;
    public static final int VIDEO_MANU_DATA_RSP = 28;
    public static final int VIDEO_JSONDATA_RSP = 30;

    /**
     * Two request and response pairs, 14853 to 14856, where again each response is its request
     * plus one.
     */
    public static final int APP_DEAL_STATUS_REQ = 14853;
    public static final int APP_DEAL_STATUS_RSP = 14854;
    public static final int APP_JSON_CMD_REQ = 14855;
    public static final int APP_JSON_CMD_RSP = 14856;

    /**
     * JSON reply types start at 1, and 0 is not assigned in this group.
     */
    public static final int JSON_TYPE_START_STREAM_RSP = 1;
    public static final int JSON_TYPE_STOP_STREAM_RSP = 2;
    public static final int JSON_TYPE_DEV_ENC_TYPE = 3;
    public static final int JSON_TYPE_LOCK_RESP = 4;
    public static final int JSON_TYPE_TALK2_OPEN_RESP = 5;
    public static final int JSON_TYPE_TALK2_CLOSE_RESP = 6;
    public static final int JSON_TYPE_DEV_LOGINVER_RESP = 7;

}
