/*
 * Receives raw results from ProtocolRequest: onSucceed gets the IO control type and the reply
 * bytes, and onFailed gets one of the TLV constants or a channel return code.
 */
package com.jaldezo.monitorpresenter.protocol.net;

public interface IProtocolResponse {
    public static final int  RESULT_SUCCEED = 100;
    public static final int  RESULT_FAILED = -1;

    public static final int TLV_T_LOGIN_SUCCESS = 1;//登录成功
    public static final int TLV_T_SEND_SUCCESS = 0;//数据发送成功
    public static final int TLV_T_LOGIN_ERR_INFO=2;//账户信息错误
    public static final int TLV_T_CONNECT_FAILED=3;//连接失败
    public static final int TLV_T_TIME_OUT=4;//超时
    public static final int TLV_T_LOGIN_FAILED=-10;//登录失败

    public void onFailed(int failedType);

    public void onSucceed(int procolSucceedType, byte[] data);
}
