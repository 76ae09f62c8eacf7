/*
 * Key names for the app's SharedPreferences store: login identity and profile fields, home and
 * gateway selection, guide-page flags and a sync time. Keys are plain strings, so two constants
 * with the same text would read and write the same entry.
 */
package com.example.myclock.constant;

public class SpKey {
    /**
     * Name of the preference file these keys are meant for.
     */
    public static final String SP_NAME = "Mhome_Sp";//SharedPreferences名称

    public static final String ISWATER = "iswater";//是否显示节水定时器引导页
    public static final String ISELECTRIC = "iselectric";//是否显示节电定时器引导页
    public static final String TOKEN = "token";//token
    public static final String ACCOUNTPWD = "pwd";//密码
    public static final String USERNAME = "username";//用户名
    public static final String ACCOUNTID = "accountId";//登录用户ID
    public static final String HOUSEINFOID = "houseInfoId";//家ID
    public static final String BIRTH = "birth";//生日
    public static final String EMAIL = "email";//邮箱
    public static final String SEX = "sex";//性别
    public static final String MOBLE = "moble";//手机号码
    public static final String HEADURL = "headurl";//图像
    public static final String NICKNAME = "nickname";//姓名
    public static final String ISTRUENAME = "istruename";//是否实名
    public static final String USERID = "userid";//选择家ULserid
    public static final String FTIME = "ftime";//选择家的时间

    public static final String IS_FIRST_LOGIN = "isFirstLogin";//是否第一次登录
    public static final String IS_NETMODE = "isNetMode";//是否互联网模式

    public static final String GATEWAYID = "gatewayid";//网关ID
    public static final String PRODUTID = "produtid";//产品ID
    public static final String DEVICEDBSYCTIME = "devicedbsyctime";//定时器表同步的时间

    public static final String CLOCKBASENUM = "clockbasenum";//定时器基地址
}
