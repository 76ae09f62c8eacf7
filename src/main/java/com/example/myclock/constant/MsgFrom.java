package com.example.myclock.constant;

/**
 * 消息来源
 *
 */
public class MsgFrom {
    /**
     * 服务器
     */
    public final static int SERVER = 1;
    /**
     * 集中控制器
     */
    public final static int CENTERCONTROLLER = 2;

    /**
     * APP
     */
    public final static int APP = 3;


}
