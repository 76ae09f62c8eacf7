/*
 * Integer message-type codes for requests, replies, sync and control messages between the app,
 * server and gateway. Values fall into bands: 1 to 19 for message kinds, 30 to 99 for sync
 * replies, 1024 and up for air functions, and 3020/3023 for table codes. Several names share one
 * value: CC_STATUS and LOGIN_GATEWAY are both 10, DBSYN_DEVICE and DBSYN_SCENE are both 5, and
 * DBSYN_BACK_0/1 equal DBSYN_DEVICE_BACK_0/1. A received number therefore cannot by itself tell
 * such names apart.
 */
package com.example.myclock.constant;

/**
 * 消息类型
 */
public class MsgType {
    /**
     * 请求登录用户服务
     */
    public final static int LOGIN_USER = 1;

    /**
     * 心跳包
     */
    public final static int HEARTBEART = 2;

    /**
     * 请求网关同步服务器数据
     */
    public final static int DBSYN_CC = 3;

    /**
     * 服务器通知网关抽取数据
     */
    public final static int DBSYN = 4;

    public final static int DBSYN_BACK_0 = 40;
    public final static int DBSYN_BACK_1 = 41;

    /**
     * 服务器通知网关控制设备
     */
    public final static int CONTROL_SIGLE = 6;

    /**
     * 服务器通知网关启动场景
     */
    public final static int CONTROL_SCENE = 7;

    /**
     * 请求获取设备状态服务
     */
    public final static int STATUS = 8;

    /**
     * 更新通过服务器控制的设备状态/查找家居
     */
    public final static int UPDATESTATUS = 9;

    /**
     * 网关向服务器发送心跳包
     */
    public final static int CC_STATUS = 10;

    public final static int LOGIN_GATEWAY = 10;

    /**
     * 使用网关控制设备
     */
    public final static int USETABLE = 11;

    /**
     * 新增设备，并同步服务器
     */
    public final static int TABLE_INSERT = 12;

    /**
     * 服务器添加设备，返回网关声请设备
     */
    public final static int TABLE_APPLIANCEINSERT = 13;

    /**
     * 更新用户，并同步服务器
     */
    public final static int DBSYN_UPDATE = 14;

    public final static int CC_PWD_UPDATE = 15;


    public final static int STATUS_AUTO = 16;


    /**
     * 更新硬件升级信息(网关更新执行、UI更新执行是否可以升级)
     */
    public final static int HARDWARE_UPDATE = 19;

    /**
     * 获取硬件信息(网关更新执行、UI更新执行是否可以升级)
     */
    public final static int HARDWARE_GET = 18;


    /*

    *****************************************TABLE******************************************

    */
    public final static int DBSYN_CC_BACK_0 = 30;
    /**
     * Sync reply codes are grouped by tens (3x, 4x, 5x and 9x), with the x9 code of each group
     * marked as reserved.
     */
    public final static int DBSYN_CC_BACK_1 = 31;
    public final static int DBSYN_CC_BACK_2 = 32;
    public final static int DBSYN_CC_BACK_9 = 39;//==预留

    public final static int DBSYN_DEVICE_BACK_0 = 40;
    public final static int DBSYN_DEVICE_BACK_1 = 41;
    public final static int DBSYN_DEVICE_BACK_2 = 42;
    public final static int DBSYN_DEVICE_BACK_9 = 49;//==预留

    public final static int DBSYN_SCENE_BACK_0 = 50;
    public final static int DBSYN_SCENE_BACK_1 = 51;
    public final static int DBSYN_SCENE_BACK_2 = 52;
    public final static int DBSYN_SCENE_BACK_9 = 59;//==预留

    /**
     * The status group has no 90 code; it starts at 91.
     */
    public final static int DBSYN_STATUS_BACK_1 = 91;
    public final static int DBSYN_STATUS_BACK_9 = 99;//==预留

    /*

    *****************************************AIR******************************************

    */
    /**
     * 分段调速
     */
    public final static int AIR_WINDSPEED = 1024;//1024

    /**
     * 工作模式
     */
    public final static int AIR_MODEL = 1025;//1025


    public final static int STATUS_LINK = 231;


    public final static int DBSYN_DEVICE = 5;
    public final static int DBSYN_SCENE = 5;

    public final static int TABLE_APPLIANCECODE = 3020;
    public final static int TABLE_APPLIANCECODEBACK = 3023;
}
