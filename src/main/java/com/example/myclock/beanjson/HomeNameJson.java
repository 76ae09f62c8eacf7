/*
 * Write-only holder for one room row: the id, name and default flag can be set, but no getter
 * reads them back.
 */
package com.example.myclock.beanjson;

/**
 * 房间（device_room的一行）
 */
public class HomeNameJson {

	private int id;
	/** 房间名 */
	private String homename;
	/** 是否默认房间 */
	private int isdefault;

	public void setId(int id) {
		this.id = id;
	}

	public void setHomename(String homename) {
		this.homename = homename;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

}
