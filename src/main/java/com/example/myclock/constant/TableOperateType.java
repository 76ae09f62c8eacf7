/*
 * Integer codes for table writes and for the cancel, start, continue, relink and recode steps. The
 * groups reuse numbers (INSERT and CODE are 1, RECODE and DELETE are 4), so a value means nothing
 * without knowing its group.
 */
package com.example.myclock.constant;

public class TableOperateType {
    /**
     * 插入
     */
    public final static int INSERT = 1;
    /**
     * 更新
     */
    public final static int UPDATE = 2;

    /**
     * 取消码代
     */
    public final static int CANCELCODE = 0;

    /**
     * 开始码代
     */
    public final static int CODE = 1;

    /**
     * 继续码代
     */
    public final static int CONTINUE = 3;

    /**
     * 重新连接
     */
    public final static int RELINK = 2;

    /**
     * 重新码代
     */
    public final static int RECODE = 4;

    /**
     * 删除
     */
    public final static int DELETE = 4;

}
