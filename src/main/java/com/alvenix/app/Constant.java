/*
 * Holds app-wide session state as mutable public statics: the login token, the phone number and
 * the group chosen for adding a target. It also holds preference keys, terminal model codes and
 * the agreement page's URL.
 */
package com.alvenix.app;

public class Constant {
    /** 当前登录令牌，登录后设置，退出时清空 */
    public static String LOGIN_TOKEN = "";
    /** 当前账号(手机号) */
    public static String USER_PHONE = "";
    /** 点击添加目标时所在分组 */
    public static String ADDTARGET_GROUPID = "0";
    public static int ADDTARGET_GROUPINDEX = 0;

    // "momo_configure" 中的键
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String LOGIN_TOKEN_NAME = "loginToken";
    public static final String USER_INFO = "userInfo";
    public static final String device_token = "device_token";

    // 终端型号
    public static final String MODECODE_MOMO = "VTKG-22";
    public static final String MODECODE_ZHUIHUOBAO = "VTKG-22A";

    public static final String USER_ARGEEMENT = "file:///android_asset/serviceagreement.html";
}
