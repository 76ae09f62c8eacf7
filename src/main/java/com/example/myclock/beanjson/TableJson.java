/*
 * Serializable table row: entry id, type and mate flag as ints, an untyped data map and a boxed
 * time.
 */
package com.example.myclock.beanjson;

import java.io.Serializable;
import java.util.Map;

/**
 * 自定义表基类
 */

public class TableJson implements Serializable {

	/** 条目id */
	protected int fTabID;
	/** 类型 */
	protected int fType;
	/** 标记 */
	protected int fMate;
	/** 数据内容 */
	protected Map fData;
	/** 时间 */
	protected Long fTime;

	public int getfMate() {
		return fMate;
	}

	public void setfMate(int fMate) {
		this.fMate = fMate;
	}

	public int getfTabID() {
		return fTabID;
	}

	public void setfTabID(int fTabID) {
		this.fTabID = fTabID;
	}

	/**
	 * Raw Map; serializing the row fails with NotSerializableException if the map holds
	 * non-serializable contents.
	 */
	public Map getfData() {
		return fData;
	}

	public void setfData(Map fData) {
		this.fData = fData;
	}

	/**
	 * Boxed Long, so it can be null, unlike the primitive time in TimeJson; unboxing null throws
	 * NullPointerException.
	 */
	public Long getfTime() {
		return fTime;
	}

	public void setfTime(Long fTime) {
		this.fTime = fTime;
	}

	public int getfType() {
		return fType;
	}

	public void setfType(int fType) {
		this.fType = fType;
	}
}
