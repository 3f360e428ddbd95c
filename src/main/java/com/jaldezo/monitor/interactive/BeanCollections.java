/*
 * Defines the protocol's request and result shapes as nested classes with public fields, and gives
 * one BeanCollections instance lists and objects of those shapes to hold. Most nested classes only
 * carry data; DeviceBean also compares and copies itself field by field. addDevice, editDevice,
 * delDevice and collectionChannel all read or change dlist, so dlist must be assigned before they
 * are called. editDevice matches entries by did, and delDevice and collectionChannel match by
 * devno. splitterChName is a standalone static parser that turns a channel-name string into an
 * id-to-name map.
 */
package com.jaldezo.monitor.interactive;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeanCollections {
    private static final String TAG = "BeanCollections";
    /**
     * 检查版本请求参数
     */
    public static class CheckVersionBean {
        //应用名称
        public String appname;
        //操作系统
        public String appos;
        //创建时间
        public String buildtime;
    }
    //发送注册请求参数
    public static class RegisterBean{
        public String plang;
        //安全问题答案
        public String securityAn;
        //安全问题
        public String securityQu;
        //UI后台回调的token
        public String token;
        //用户名
        public String ua;
        //密码
        public String up;
        //渠道号
        public String ptype;
    }
    //用户登录请求参数
    public static class LoginBean{
        public String plang;
        //0-普通登录，1-游客请求绑定
        public String flag;
        //登录必要参数
        public String token;
        //用户名
        public String ua;
        //密码
        public String up;
        //第三方token
        public String stoken;
        //渠道号
        public String ptype;
        //用户位置
        public String ugps;
        /**
         * apns2_flag is an int, so an unset value reads as 0 rather than null as the String fields
         * do.
         */
        public int apns2_flag = 0;
    }
    //添加设备请求参数
    public static class AddDeviceBean{
        //设备昵称
        public String dname;
        //是否启动推送标记:0不推送，1推送
        public String pushflag;
        //备注
        public String remark;
        //接入账号
        public String ua;
        public String dev;
        //设备用户名
        public String duser;
        //设备密码
        public String dpwd;
        //通道数
        public String dchanums;
        public String chaname;
        public String gidtype;
        public int apns2_flag = 0;
    }

    //修改设备请求参数
    public static class EditDeviceBean{
        //设备昵称
        public String dname;
        //是否启动推送标记
        public String pushflag;
        //备注
        public String remark;
        //用户账号
        public String ua;
        //星网设备ID
        public String did;
        public String dev;
        //设备用户名
        public String duser;
        //设备密码
        public String dpwd;
        //通道号
        public String dchanums;
        public String chaname;
        public String gidtype;
        public String comid;
        public int apns2_flag = 0;
        public int status; //0：离线，1：在线
    }

    //删除设备请求参数
    public static class DelDeviceBean{
        public String devno;
        //	用户id
        public String ua;
        // 1-友情设备删除，其他-娃娃机设备删除
        public String dtype;
    }
    //注销请求参数
    public static class exit{
        //用户ID
        public String ua;
    }
    //修改用户信息请求参数
    public static class EditUserBean{
        //手机号
        public String ua;
        //用户密码
        public String userpwd;
        //原密码
        public String userpwd0;
    }
    //找回密码请求参数
    public static class EditSecurityQuestionBean{
        //验证码
        public String securityAn;
        //问题编号
        public String securityQu;
        //需要修改密码的用户名（手机号）
        public String ua;
        //新密码
        public String up;
    }
    //通道收藏
    public static class CollectionChannel{
        //通道收藏或取消
        public String channelList;
        public String devno;
        //1：收藏，0：删除
        public String flag;
        public String ua;
    }

    //收藏界面展示数据
    public static class NativeCollectionChannelList{
        public ArrayList<NativeCollectionChannel> mList;
    }

    /**
     * Each entry pairs one devno with its channel numbers as Integers, while CollectionChannel
     * above carries its channels as a single String.
     */
    public static class NativeCollectionChannel{
        public ArrayList<Integer> channelList;
        public String devno;
    }

    public static class NativeCollectionPackageList{
        public ArrayList<CollectionPackage> mList;
    }

    //收藏界面展示数据
    public static class CollectionPackage{
        public String jaldezoPackage;
        public String packageName;
        /**
         * Groups the devices in this package; each Devno keeps its own channel numbers and online
         * status.
         */
        public List<Devno> mDevnoList;
    }

    //通道收藏或删除
    public static class SetCollectionPackage{
        public String channel;
        public String devno;
        //0：取消收藏 1：收藏
        public String flag;
        public String jaldezoPackage1;
        public String packageName;
        //接入账号
        public String ua;
    }

    public static class Devno{
        public ArrayList<Integer> channel;
        public String devno;
        public String gidtype;
        public int status = 0; // 0 表示离线，1表示在线

    }

    /**
     * Recommend is a non-static inner class, so new Recommend() needs an enclosing BeanCollections
     * instance. The same holds for MarketInfoBean, UserInfoBean, CloudStorageDeviceBean,
     * CloudPackagesBean, VIPInfos, VIPInfoBean and SensorDeviceBean.
     */
    public class Recommend{
        public String code;
        public String enable;
        public String info_url;
        public String message;
    }

    //设备信息
    public static class DeviceBean implements Serializable {
        /**
         * A fixed serialVersionUID keeps earlier serialized DeviceBean data readable after
         * compatible field changes, since Java would otherwise compute the ID from the class
         * shape.
         */
        private static final long serialVersionUID = 1L;
        //星网设备ID
        public String did;
        //用户GID
        public String devno;
        //设备名称
        public String devname;
        //用户名
        public String devuser;
        //登录密码
        public String devpwd;
        //设备通道数
        public String chanums;
        //报警推送标记:0不推送，1推送
        public String pushflag ;
        //设备分享标记:0未分享，1有分享 ，2接收分享标记-可编辑权限，3接收分享标记-只读权限
        public String shareflag;
        //对讲标记:0不支持，1支持
        public String talkflag ;
        //录像标记:0不支持，1支持
        public String recflag ;
        //设备型号ID（大华）
        public String comid ;
        //设备网关标记,0不支持，1支持
        public String gwflag ;
        // 存储器ID
        public String storagerid ;
        public String chaname ;
        //设备类型：01-NVR，10-IPC，02-摄像头，03-主机
        public String gidtype;

        public String collectflag;

        /**
         * channelList is the String that collectionChannel sets and that editDevice carries over
         * to a replacement bean. Neither equals nor copyFrom touches channelList or collectflag.
         */
        public String channelList;

        /**
         * 通道ID（nvr）
         */
        public String dn ;
        /**
         * 通道ID到通道名称的映射
         */
        public HashMap<String, String> chNameMap;
        /**
         * status is copied by copyFrom but takes no part in equals.
         */
        public int status = 0;

        /**
         * Compares only the fields that are non-null on this bean, each case-insensitively against
         * the other bean, and ANDs the results, so a field that is null here is ignored whatever
         * the other bean holds. Example: this.did "ab12" against other.did "AB12", with every
         * other compared field null here, gives true. chNameMap, status, collectflag and
         * channelList are not compared.
         */
        @Override
        public boolean equals(Object obj){
            DeviceBean recd = (DeviceBean)obj;
            boolean rc = true;
            if(did!=null) rc &= did.equalsIgnoreCase(recd .did);
            if(devno!=null) rc &= devno.equalsIgnoreCase(recd .devno);
            if(devname!=null) rc &= devname.equalsIgnoreCase(recd .devname);
            if(devuser!=null) rc &= devuser.equalsIgnoreCase(recd .devuser);
            if(devpwd!=null) rc &= devpwd.equalsIgnoreCase(recd .devpwd);
            if(chanums!=null) rc &= chanums.equalsIgnoreCase(recd .chanums);
            if(pushflag!=null) rc &= pushflag.equalsIgnoreCase(recd.pushflag);
            if(shareflag!=null) rc &= shareflag.equalsIgnoreCase(recd.shareflag);
            if(talkflag!=null) rc &= talkflag.equalsIgnoreCase(recd.talkflag);
            if(recflag!=null) rc &= recflag.equalsIgnoreCase(recd.recflag);
            if(comid!=null) rc &= comid.equalsIgnoreCase(recd.comid);
            if(gwflag!=null) rc &= gwflag.equalsIgnoreCase(recd.gwflag);
            if(storagerid!=null) rc &= storagerid.equalsIgnoreCase(recd.storagerid);
            if(chaname!=null) rc &= chaname.equalsIgnoreCase(recd.chaname);
            if(gidtype!=null) rc &= gidtype.equalsIgnoreCase(recd.gidtype);
            if(dn!=null) rc &= dn.equalsIgnoreCase(recd.dn);
            return rc;
        }

        /**
         * Overwrites this bean with src field by field. chNameMap is assigned by reference, so
         * both beans then share one map. collectflag and channelList keep this bean's old values.
         */
        public void copyFrom(DeviceBean src) {
            this.did = src.did;
            this.devno = src.devno;
            this.devname = src.devname;
            this.devuser = src.devuser;
            this.devpwd = src.devpwd;
            this.chanums = src.chanums;
            this.pushflag = src.pushflag;
            this.shareflag = src.shareflag;
            this.talkflag = src.talkflag;
            this.recflag = src.recflag;
            this.comid = src.comid;
            this.gwflag = src.gwflag;
            this.storagerid = src.storagerid;
            this.chaname = src.chaname;
            this.gidtype = src.gidtype;
            this.dn = src.dn;
            this.chNameMap = src.chNameMap;
            this.status = src.status;
        }

    }
    //收藏设备信息
    public static class FavoriteDeviceBean{
        //通道备注名
        public String cname;
        public String description;
        //用户GID
        public String devno;
        //用户名
        public String devuser;
        //登陆密码
        public String devpwd;
        //通道数
        public String chanums;
        public String rid;
        public String status;
        public String dtype ;

        public String chaname ;
        public String chano;
        public HashMap<String , String > chNameMap;
    }

    public static class GlobalShowBean implements Serializable{
        private static final long serialVersionUID = 1L;
        public String contentid;
        public String devno ;
        public String devname;
        public String devuser ;
        public String devpwd;
        public String chanums ;
        public String description ;
        public String chaname;
        public String rid;
        public String activities;
        public String showflag ;
        public String imgurl;
        public String chano;
        public String gidtype;
        public String typeid ;
        public String devgps ;
        public String devplace ;
    }

    //商场信息
    public class MarketInfoBean{
        public String rid;
        public String sname;
        public String sjpg;
        public String ssite;
        public String remark;
    }

    //用户信息
    public class UserInfoBean{
        public String userid;
        public String userpwd;
        public String openid;
        public String country;
        public String province;
        public String city;
        public String nickname;
        public String sex;
        public String headimgurl;
        public String rid;
    }

    //云存储跟设备关联信息
    public class CloudStorageDeviceBean{
        public String devno;
        public String rid;
        public String status;
        public String storagerid;
        public String dsize;
        public String optype;
        public String exptime;
    }

    //云存储信息
    public class CloudPackagesBean{
        public String rid;
        public String name;
        public String description;
        public String rent;
    }

    /**
     * Only code and data have getters. message is private with no accessor, so only code inside
     * BeanCollections can read it.
     */
    public class VIPInfos{
        private String code;
        private String message;
        private List<VIPInfoBean> data;

        public String getCode() {
            return code;
        }

        public List<VIPInfoBean> getData() {
            return data;
        }
    }

    public class VIPInfoBean{
        public String gid;
        public String exp;
        public String createdate;
        public String deviceName;
        public int line;
        public int is_vip_support;
        public int status;
        public boolean moreday;
    }

    //传感器设备信息
    public class SensorDeviceBean{
        public String senid;
        public String senname;
        public String comname;
        public String pushflag;
        public String acode;
        public String tcode;
    }
    //消息推送服务器信息
    public static class PushSeverInfo{
        //设备GID
        public String gid;
        //消息推送服务器IP地址
        public String sPushSvrIp;
        //	消息推送服务器端口号
        public int nPushSvrPort;
    }
    //设备列表
    public volatile ArrayList<DeviceBean> dlist;
    //登录获取设备列表
    public volatile ArrayList<DeviceBean> dlistOnLogin;
    public ArrayList<GlobalShowBean> globalShowList;
    //收藏界面展示数据
    public ArrayList<NativeCollectionChannel> mNativeCollectionChannelArrayList;
    //通道号收藏
    public ArrayList<CollectionPackage> mCollectionPackageArrayList;
    //传感器设备列表
    public ArrayList<SensorDeviceBean> slist;
    //收藏列表
    public ArrayList<FavoriteDeviceBean> clist;
    //用户信息
    public UserInfoBean uinfo;
    //商场信息
    public MarketInfoBean shopinfo;
    //云存储关联信息
    public ArrayList<CloudStorageDeviceBean> stodevlist;
    //云存储信息
    public ArrayList<CloudPackagesBean> stoinfo;
    //消息推送服务器信息
    public ArrayList<PushSeverInfo> mPushSeverInfos;
    public  String stype;
    public  String re;


    /**
     * 首页展示本地设备列表,需要刷新
     */
    public volatile ArrayList<DeviceBean> nativeDeviceList;
    /**
     * Appends only when dlist has been assigned; with dlist null the device is dropped without
     * notice. There is no duplicate check, so adding the same device twice gives two entries.
     */
    public void addDevice(DeviceBean device){
        if(dlist!=null){
            dlist.add(device);
        }
    }

    /**
     * Replaces every dlist entry whose did equals devNew.did with devNew itself. It first copies
     * the old entry's channelList into devNew so the collected channels survive the edit. Matching
     * is case-sensitive, unlike DeviceBean.equals, and with no match the list stays unchanged.
     * Expects dlist and each entry's did to be non-null.
     */
    public void editDevice(DeviceBean devNew){
        for(int i =0 ; i < dlist.size() ; i ++){
            if(dlist.get(i).did.equals(devNew.did)){
                devNew.channelList = dlist.get(i).channelList;
                dlist.set(i , devNew);
            }
        }
    }
    /**
     * Removes only the first entry whose devno matches. The break right after remove is needed
     * because stepping the for-each loop after a structural change throws
     * ConcurrentModificationException. The method locks on this BeanCollections instance.
     */
    public synchronized void delDevice(String devno){
        for(DeviceBean recd : dlist){
            if(recd.devno.equals(devno)){
                dlist.remove(recd);
                break;
            }
        }
    }

    /**
     * Stores the channel string on every dlist entry with this devno and logs it; nothing changes
     * when no entry matches.
     */
    public void collectionChannel(String devno, String channelList) {
        for(int i =0 ; i < dlist.size() ; i ++){
            DeviceBean deviceBean = dlist.get(i);
            if(deviceBean.devno.equals(devno)){
                deviceBean.channelList = channelList;
                Log.d(TAG, " gid ====" + deviceBean.devno + " \n channelList ===" + deviceBean.channelList);
            }
        }
    }

    // 去掉末尾一个字符后，按 "id:name" 以 ";" 分隔解析
    public static HashMap<String, String> splitterChName(String chName){
        // Example: "1:Front;2:Back;" loses its last character to become "1:Front;2:Back", splits
        // on ';' and gives {1=Front, 2=Back}. "3:Door;" has no ';' after trimming, so it goes to
        // the else branch and gives {3=Door}. The last character is dropped whatever it is, so
        // "1:A" becomes "1:" and yields nothing. Any piece without exactly one ':', such as "4" or
        // "4:a:b", is skipped, a repeated id keeps the later name, and null or "" returns an empty
        // map.
        HashMap<String, String> map = new HashMap<String, String>();
        if(chName!=null && chName.length()>0){
            chName = chName.substring(0, chName.length()-1);
            if(chName.contains(";")){
                String[] chs = chName.split(";");
                for(int i=0; i<chs.length; i++){
                    String[] chni = chs[i].split(":");
                    if(chni!=null && chni.length==2){
                        map.put(chni[0], chni[1]);
                    }
                }
            }
            else{
                String[] chni = chName.split(":");
                if(chni!=null && chni.length==2){
                    map.put(chni[0], chni[1]);
                }
            }
        }
        return map;
    }

    //找回密码获取验证码信息
    public static class NewFindPwd{
        public String Password;
        public  int res;

        /**
         * Sets both public fields from the arguments; getPwd returns the same Password field.
         */
        public NewFindPwd(String Password,int res){
            this.Password = Password;
            this.res = res;
        }

        public String getPwd(){
            return Password;
        }
    }

    /**
     * Has the same shape as NewFindPwd: a Password and an int res set by the constructor and read
     * back through getPwd or the public fields.
     */
    public static class EventBus{
        public String Password;
        public  int res;

        public EventBus(String Password,int res){
            this.Password = Password;
            this.res = res;
        }

        public String getPwd(){
            return Password;
        }
    }
}
