package com.example.myclock.constant;

/**
 * 消息方向
 *
 */
public class MsgDirect {
    /**
     * 请求
     */
    public final static int REQUEST = 0;
    /**
     * 返回
     */
    public final static int RESPONSE = 1;
}
