package com.jaldezo.monitorpresenter.db;

/**
 * A channel that was playing when the preview was left, for the cloud-account login. The key gids
 * is devno followed by the channel number, so each channel is stored once.
 * Table PWD_LAST_PLAY, see PwdLastPlayDao.
 */
public class PwdLastPlay {

    private String gids;
    private String gid;
    private int channel;
    private String channelName;

    public PwdLastPlay(String gids, String gid, int channel, String channelName) {
        this.gids = gids;
        this.gid = gid;
        this.channel = channel;
        this.channelName = channelName;
    }

    public String getGids() {
        return gids;
    }

    public void setGids(String gids) {
        this.gids = gids;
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
