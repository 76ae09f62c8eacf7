/*
 * Single magic-number constant shared by the message code.
 */
package com.example.myclock.constant;

public class MsgMagic {
    //魔术
    public final static int MAGIC = 160323;
}
