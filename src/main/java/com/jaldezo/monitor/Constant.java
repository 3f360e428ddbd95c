/*
 * Holds shared constants used across the app: event and result keys, small numbers in both int and
 * String form, and a few time, space and separator literals. Every field is static final, so
 * nothing here is computed or changed at runtime.
 */
package com.jaldezo.monitor;

public class Constant {
        /**
         * The string keys below are compared by their exact text, so changing a value changes the
         * key everywhere it is used.
         */
        public final static String LOGIN_SUCCESS = "Login_Success";//登录成功Login success
    public final static String LOGIN_FAILURE = "Login_Failure";//登录失败Login failure
    public final static String SETTING = "Settings";// 设置按钮Setting button
    public final static String RESULT = "result";// 返回结果key=resultReturn result key = result
    public final static String SUCCESS = "success";
    public final static String NATIVE_EDIT_SUCCESS = "Native_Edit_Success";
    public final static String P2P_CLOUD = "P2P/Cloud";
    public final static String HIDDEN_NAVIGATION = "Hidden_Navigation";// 隐藏导航栏事件Hide Navigation Bar Event
    public final static String HIDDEN_CHANNEL_LIST = "Hidden_Channel_List";// 隐藏通道列表事件Hide Channel List Events
    public final static String CLOSE_COMPLETED = "Close_Completed";
    public final static String ALARM_SETTING_CHANGE = "AlarmSettingChange";
    public static final String LAST_OPEN_TIME = "lastOpenTime";
    public static final String  SYDEFEN = "Sydefen";
    public static final String  WELCOME_ACTIVITY = "WelcomeActivity";
    public final static String  COMMA = ",";

    /**
     * The int set runs 0 to 10 and adds 16, with no negative value.
     */
    public final static int  I_ONE = 1;
    public final static int I_TWO = 2;
    public final static int I_THREE = 3;
    public final static int I_FOUR = 4;
    public final static int I_FIVE = 5;
    public static final int I_SIX = 6;
    public static final int I_SEVEN = 7;
    public static final int I_EIGHT = 8;
    public static final int I_NINE = 9;
    public static final int I_TEN = 10;
    public static final int I_ZERO = 0;
    public static final int I_SIXTEEN = 16;

    /**
     * The String set adds "-1" and stops at "10", so the two sets do not cover the same numbers.
     */
    public final static String S_MINUS_ONE = "-1";
    public final static String S_ONE = "1";
    public final static String S_TWO = "2";
    public final static String S_THREE = "3";
    public final static String S_FOUR = "4";
    public final static String S_FIVE = "5";
    public final static String S_SIX = "6";
    public final static String S_SEVEN = "7";
    public final static String S_EIGHT = "8";
    public final static String S_NINE = "9";
    public final static String S_TEN = "10";
    public final static String S_ZERO = "0";

    public final static String N_EYE_PRO = "N_eye Pro";
    public final static String TIME_24_00 = "24:00";
    public final static String TIME_23_59 = "23:59";
    /**
     * Despite its name, this holds the empty string, not a quote character.
     */
    public final static String DOUBLE_QUOTES = "";
    public final static String SPACE = " ";
    public final static String COLON = ":";
}
