/*
 * Message number paired with a payload whose type the caller picks through T.
 */
package com.example.myclock.beanjson;

/**
 * 图片传送包
 */
public class MsgJson<T> {
	/** 消息类型 */
	private int msgNo;
	
	/**
	 * null until set.
	 */
	private T datas;

	public int getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(int msgNo) {
		this.msgNo = msgNo;
	}

	public T getDatas() {
		return datas;
	}

	public void setDatas(T datas) {
		this.datas = datas;
	}
}
