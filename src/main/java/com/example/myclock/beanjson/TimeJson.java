/*
 * Table number and long time, the same shape as Command40Json without the entry count.
 */
package com.example.myclock.beanjson;

/**
 * 表号等
 */
public class TimeJson {

	/** 表号 */
	private int tabNo;

	/** 时间 */
	private long fTime;

	public int getTabNo() {
		return tabNo;
	}

	public void setTabNo(int tabNo) {
		this.tabNo = tabNo;
	}

	public long getfTime() {
		return fTime;
	}

	public void setfTime(long fTime) {
		this.fTime = fTime;
	}

}
