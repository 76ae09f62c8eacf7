/*
 * Sync message carrying table number and message number as strings, unlike the int table numbers
 * in TimeJson and Command40Json, plus data typed by T.
 */
package com.example.myclock.beanjson;

/**
 * 日历同步相关
 */
public class SyncJson<T> {
	/** 表号 */
	private String tabNo;
	/** 消息序号 */
	private String msgNo;
	/** 数据对象 */
	private T fData;

	/**
	 * null until set.
	 */
	public T getfData() {
		return fData;
	}

	public void setfData(T fData) {
		this.fData = fData;
	}

	public String getTabNo() {
		return tabNo;
	}

	public void setTabNo(String tabNo) {
		this.tabNo = tabNo;
	}

	public String getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(String msgNo) {
		this.msgNo = msgNo;
	}

}
