/*
 * Holds one device's settings and connection addresses as a mutable object extending EntiryBase.
 * Many fields line up with the columns of the newSqlHelper table: name, host, port, user,
 * password, channel total, alarm values, device info, veri, version, uid and server index. The sql
 * field builds a create statement with that same column set for a table named after this class.
 * Most members are plain getters and setters. Only the setters for host, user, password and device
 * info make a new String copy, and toString joins the main fields for logging with the password
 * masked.
 */
package common.device;

import common.db.newSqlHelper;

public class EyeDeviceInfo extends EntiryBase {

	/**
	 * Taken from the class's simple name, so renaming the class changes the table name that sql
	 * creates.
	 */
	private final String TABLE_NAME = EyeDeviceInfo.class.getSimpleName();

	/**
	 * Built once per instance as a field initializer. It relies on TABLE_NAME being declared above
	 * it, because initializers run in textual order. The layout matches the newSqlHelper
	 * constructor, including SERVERINDEX as nvarchar(20).
	 */
	String sql = "create table if not exists " + TABLE_NAME + "("
			+ newSqlHelper.RECORD_NAME
			+ " nvarchar(20) primary key," + newSqlHelper.IPADDRESS
			+ " nvarchar(20)," + newSqlHelper.PORT + " integer,"
			+ newSqlHelper.USERNAME + " nvarchar(20)," + newSqlHelper.PASSWORD
			+ " nvarchar(20)," + newSqlHelper.TOTAL_COUNT + " integer,"
			+ newSqlHelper.ALARM_OPEN + " integer," + newSqlHelper.ALARM_COUNT
			+ " integer," + newSqlHelper.DEVICEID + " nvarchar(20),"
			+ newSqlHelper.VERIFICATION + " integer," + newSqlHelper.VERSION
			+ " integer," + newSqlHelper.AUTOID + " nvarchar(20),"
			+ newSqlHelper.GOOUID + " nvarchar(20)," + newSqlHelper.SERVERINDEX
			+ " nvarchar(20)" + ")";

	private String mDeviceName;
	private String mDeviceID;
	/**
	 * Stored as a byte, so a total passed through setChanTotal must fit a signed byte. For
	 * example, 200 cast to byte reads back as -56.
	 */
	private byte mChanTotal;
	private String deviceIP;
	private int devicePort;
	private String userName;
	private String mPassword;

	private String localextIp;
	private int localextPort1;
	private int localextPort2;

	private String peerextIp;
	private String peerintIp;
	private int peerextPort;
	private int peerintPort;
	private int peerintUdpPort;
	
	private int udpPacketPort;
	private String udpPacketIp;
	
	private int mAlarmOpen;
	private int mAlarmCount;
	private int mVeri;
	private int mVersion;

	/**
	 * Not set by either constructor, so it stays 0 until setChanDefault is called.
	 */
	private byte mDefaultChan;
	/**
	 * uid and did start as empty strings and server as null, whichever constructor runs.
	 */
	private String uid = "";
	private int serverIndex;
	private String server = null;
	/**
	 * Starts at -1, so a status that was never set differs from 0.
	 */
	private int status = -1;

	private String companyId;
	protected String sydeFenIp;
	protected int sydeFenPort;
	
	private boolean isAdmin;
	private boolean wlanSearch;
	
	private String did = "";

	private int holeMode;	
	
	protected int connMode;
	
	private String channelName;
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setHoleMode(int holeMode){
		this.holeMode = holeMode;
	}
	
	public int getholeMode(){
		return holeMode;
	}
	
	public void setWlanSearch(boolean wlanSearch) {
		this.wlanSearch = wlanSearch;
	}

	public boolean getWlanSearch() {
		return wlanSearch;
	}

	public void setUdpPacketIp(String udpPacketIp) {
		this.udpPacketIp = udpPacketIp;
	}

	public String getUdpPacketIp() {
		return udpPacketIp;
	}

	public void setUdpPacketPort(int udpPacketPort) {
		this.udpPacketPort = udpPacketPort;
	}

	public int getUdpPacketPort() {
		return udpPacketPort;
	}
	
	public void setLocalextIp(String localextIp) {
		this.localextIp = localextIp;
	}

	public String getLocalextIp() {
		return localextIp;
	}

	public void setLocalextPort1(int localextPort1) {
		this.localextPort1 = localextPort1;
	}

	public void setLocalextPort2(int localextPort2) {
		this.localextPort2 = localextPort2;
	}

	public int getLocalextPort1() {
		return localextPort1;
	}

	public int getLocalextPort2() {
		return localextPort2;
	}
	
	public void setPeerextIp(String peerextIp) {
		this.peerextIp = peerextIp;
	}

	public String getPeerextIp() {
		return peerextIp;
	}

	public void setPeerintIp(String peerintIp) {
		this.peerintIp = peerintIp;
	}

	public String getPeerintIp() {
		return peerintIp;
	}

	public void setPeerextPort(int peerextPort) {
		this.peerextPort = peerextPort;
	}

	public int getPeerextPort() {
		return peerextPort;
	}

	public void setPeerintPort(int peerintPort) {
		this.peerintPort = peerintPort;
	}

	public int getPeerintPort() {
		return peerintPort;
	}

	public void setPeerintUdpPort(int peerintUdpPort) {
		this.peerintUdpPort = peerintUdpPort;
	}

	public int getPeerintUdpPort() {
		return peerintUdpPort;
	}
	
	public void setSydeFenIP(String sydefenIP) {
		this.sydeFenIp = sydefenIP;
	}

	public String getSydeFenIp() {
		return sydeFenIp;
	}

	public void setSydeFenPort(int sydefenPort){
		this.sydeFenPort = sydefenPort;
	}
	
	public int getSydeFenPort(){
		return sydeFenPort;
	}
	
	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	public void setServerIndex(int serverIndex) {
		this.serverIndex = serverIndex;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * strDeviceName must not be null, because new String(null) throws. Name, host, user, password
	 * and device info start as empty strings and counters start at 0. The address, port and mode
	 * fields keep Java defaults (null or 0).
	 */
	public EyeDeviceInfo(String strDeviceName) {
		mDeviceName = new String(strDeviceName);
		deviceIP = new String("");
		devicePort = 0;
		userName = new String("");
		mPassword = new String("");
		mChanTotal = 0;
		mAlarmOpen = 0;
		mAlarmCount = 0;
		mDeviceID = new String("");
		mVeri = 0;
		mVersion = 0;
		wlanSearch=false;
		channelName= "";
	}

	/**
	 * Leaves every string without an initializer as null, so getters such as getHost, getUser and
	 * getDeviceName return null until set.
	 */
	public EyeDeviceInfo() {
	}

	public void setConnectMode(int connMode){
		this.connMode = connMode;
	}
	
	public int getConnectMode(){
		return connMode;
	}
	
	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	public String getHost() {
		return deviceIP;
	}

	/**
	 * Returns the same field as getHost.
	 */
	public String getHost2() {
		return deviceIP;
	}

	/**
	 * A null host is stored as an empty string, so after this call getHost never returns null.
	 */
	public void setHost(String deviceIP) {
		if (deviceIP != null) {
			this.deviceIP = new String(deviceIP);
		} else {
			this.deviceIP = new String("");
		}
	}

	public int getPort() {
		return devicePort;
	}

	public void setPort(int port) {
		this.devicePort = port;
	}

	public String getUser() {
		return userName;
	}

	/**
	 * Like setHost, turns null into an empty string.
	 */
	public void setUser(String mUserName) {
		if (mUserName != null) {
			this.userName = new String(mUserName);
		} else {
			this.userName = new String("");
		}
	}

	public String getPassword() {
		return mPassword;
	}

	/**
	 * Unlike setUser, keeps null, so getPassword can return null after this call.
	 */
	public void setPassword(String mPassword) {
		if (mPassword != null) {
			this.mPassword = new String(mPassword);
		} else {
			this.mPassword = null;
		}
	}

	public byte getChanDefault() {
		return mDefaultChan;
	}

	public void setChanDefault(byte iChanDefault) {
		this.mDefaultChan = iChanDefault;
	}

	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte iChanTotal) {
		this.mChanTotal = iChanTotal;
	}

	public int getAlarmOpen() {
		return mAlarmOpen;
	}

	public void setAlarmOpen(int iAlarmOpen) {
		this.mAlarmOpen = iAlarmOpen;

	}

	public int getAlarmCount() {
		return mAlarmCount;
	}

	public void setAlarmCount(int alarmCount) {
		this.mAlarmCount = alarmCount;
	}

	public String getDeviceInfo() {
		return mDeviceID;
	}

	/**
	 * Keeps null as null, as setPassword does.
	 */
	public void setDeviceInfo(String mDeviceID) {
		if (mDeviceID != null) {
			this.mDeviceID = new String(mDeviceID);
		} else {
			this.mDeviceID = null;
		}
	}

	public void setVeri(int iVer) {
		this.mVeri = iVer;
	}

	public int getVeri() {
		return mVeri;
	}

	public void setVersion(int iVersion) {
		this.mVersion = iVersion;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setCompanyID(String comapnyId) {
		this.companyId = comapnyId;
	}

	public String getCompanyID() {
		return companyId;
	}

	/**
	 * Joins the fields with "-" and always prints *** in place of the password. For example, a
	 * device named cam1 begins "deviceName = cam1-deviceIp= ...".
	 */
	@Override
	public String toString() {
		String str = "";
		str = "deviceName = " + this.getDeviceName() + "-" + "deviceIp= "
				+ this.getHost() + "-" + "devicePort= " + this.getPort() + "-"
				+ "username= " + this.getUser() + "-" + "password= "
				+ "***" + "-" + "chanTotal= "
				+ this.getChanTotal() + "-" + "alarmCount= "
				+ this.getAlarmCount() + "-" + "alarmOpen= "
				+ this.getAlarmOpen() + "-" + "deviceInfo = "
				+ this.getDeviceInfo() + "-" + "veri = " + this.getVeri() + "-"
				+ "version = " + this.getVersion() + "-" + "uid = "
				+ this.getUID() + "-"
				+ "channelName = " + this.getChannelName() + "-"
				+ "server = " + this.getServer() + "-" + ".";
		return str;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

}
