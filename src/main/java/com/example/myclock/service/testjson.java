/*
 * Set-only holder for one sync-time row: a time string, the table id and the user id it applies
 * to.
 */
package com.example.myclock.service;

/**
 * 同步时间（device_ftime的一行）
 */
public class testjson {
	private String ftime;
	private String table_id;
	private String user_id;

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
