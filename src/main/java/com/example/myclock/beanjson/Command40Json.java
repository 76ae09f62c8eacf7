/*
 * Parameters for a table request: table number, a long time and the number of entries asked for.
 */
package com.example.myclock.beanjson;

public class Command40Json {

	/** 表号 */
	private int tabNo;

	/** 时间 */
	private long fTime;

	/** 请求条目数量 */
	private int num;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTabNo() {
		return tabNo;
	}

	public void setTabNo(int tabNo) {
		this.tabNo = tabNo;
	}

	/**
	 * Primitive long, so it reads 0 rather than null when never set.
	 */
	public long getfTime() {
		return fTime;
	}

	public void setfTime(long fTime) {
		this.fTime = fTime;
	}

}
