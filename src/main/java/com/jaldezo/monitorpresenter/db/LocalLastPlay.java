package com.jaldezo.monitorpresenter.db;

/**
 * A channel that was playing when the preview was left, for the local (no account) login.
 * Table LOCAL_LAST_PLAY, see LocalLastPlayDao.
 */
public class LocalLastPlay {

    private Long id;
    private String gid;
    private int channel;
    private String channelName;

    /**
     * @param id null lets the database assign the next id
     */
    public LocalLastPlay(Long id, String gid, int channel, String channelName) {
        this.id = id;
        this.gid = gid;
        this.channel = channel;
        this.channelName = channelName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
