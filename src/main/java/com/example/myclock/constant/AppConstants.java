/*
 * Gathers app-wide constants: the log tag prefix, a storage path, server, web and websocket
 * addresses, database names, broadcast action strings and timing defaults. makeLogTag builds
 * per-class log tags from the shared prefix.
 */
package com.example.myclock.constant;

import android.os.Environment;

public class AppConstants {

    public static final String TAG = "Mhome_";//tag开头
    public static final boolean LIFECYCLE = true;//是否输出Activity生命周期

    /**
     * Resolved once, when the class is first loaded. The trailing slash lets a file name be
     * appended directly.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/temp/";//SD卡根目录
    public static final String BASE_API_URL = "http://appcon.vendor-a.example:8081/";//用户管理接口

    public static final String BASE_URL = "http://appapi.vendor-b.example:8089/";//s-网关数据库相关

    public static final String WS_NET_URI = "ws://appcon.vendor-a.example:8182";//ws通信接入uri
    public static final String WS_WIFI_PROTOCOL = "Mhome_Sp_";//ws通信协议名称
    public static final String WS_WIFI_URI = "Mhome_Sp_";//ws通信wifi接入uri

    public static final String DB_NAME = "Mhome_Db_";//数据库名称
    public static final String DB_NAME_DATAS = "Mhome_Db";//数据库名称-数据表
    public static final String MASTERPASSWORD="MASTER_PASSWORD_PLACEHOLDER";
    public static final String URL_HELP = "http://appapi.vendor-b.example:8088/Help/HelpWeb.html";//帮助网页
    public static final String URL_PROTECL = "file:///android_asset/privacy.htm";//服务协议
    /**
     * Ends with the query parameter name, so the city name is appended to this string to form the
     * request.
     */
    public static final String URL_WEATHER = "http://apistore.baidu.com/microservice/weather?cityname=";//天气
    /**
     * Relative path with no leading slash, suited to joining onto a base URL that ends in a slash.
     */
    public static final String CHECKUPDATE_URL = "lmAPI/AppVersion";//检查升级update
    public static final String GETONEAUTOWEEKDAY_URL = "lmAPI/GetOneAutoWeekDay";//轮询场景


    /**
     * Stored as text, not an int, so it has to be parsed before numeric use.
     */
    public static final String TIMEOUT = "5000";//http连接超时时间（参数值以毫秒为单位）
    public static final int defaultMinUpdateDay = 30;//缺省30天提醒一次新版本

    //=================================================================================================//
    public static final String ACTION_WSRECEIVER = "com.lmsj.Mhome.action.WSDATACHANGED";//更新对话消息的action
    public static final String ACTION_HEARTBEATRECEIVER = "com.lmsj.Mhome.action.HEARTBEAT";//长连接心跳包action
    public static final String ACTION_SERVICEHEARTBEATRECEIVER = "com.lmsj.Mhome.action.SERVICEHEARTBEAT";//监视长连接心跳包服务是否挂掉action


    /**
     * Create a log tag by prefixing the simple name of the given class with {@link #TAG}.<br/>
     * 利用TAG创建一个Log标签，以方便检索
     * @param clz 调用本函数的类
     * @return tag
     */
    public static String makeLogTag(Class clz) {
        // Prefix plus simple class name, cut to 50 characters. For example, LoadingDialog gives
        // Mhome_LoadingDialog, which is 19 characters and is returned unchanged.
        String tag = TAG + clz.getSimpleName();
        if (tag.length() > 50) {
            tag = tag.substring(0, 50);
        }
        return tag;
    }


}
