/*
 * Holds a single message field constant with the value 255.
 */
package com.example.myclock.constant;

public class MsgFcc {

    /**
     * 请求
     */
    public final static int FCC = 255;

}
