/*
 * Server feedback for a table change: table number, change type as an int and the changed data.
 */
package com.example.myclock.beanjson;

import java.util.Map;

/**
 * 表增删改服务器反馈协议
 */
public class Command11Json {

	/** 表对象的编号 */
	private int tabNo;
	/** 类型 0-插入 1-删除 2-更新 */
	private int fType;
	/** 数据内容 */
	private Map fData;

	public int getTabNo() {
		return tabNo;
	}

	public void setTabNo(int tabNo) {
		this.tabNo = tabNo;
	}

	public int getfType() {
		return fType;
	}

	public void setfType(int fType) {
		this.fType = fType;
	}

	/**
	 * Raw Map, so keys and values are untyped and callers must cast them.
	 */
	public Map getfData() {
		return fData;
	}

	public void setfData(Map fData) {
		this.fData = fData;
	}

}
