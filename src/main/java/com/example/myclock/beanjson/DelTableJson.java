/*
 * Read-only holder for one deletion record, naming the table and the sync id of the removed entry.
 */
package com.example.myclock.beanjson;

/**
 * 删除记录（表100 device_del_record的一行）
 */
public class DelTableJson {

	/** 被删除条目所在的表号 */
	private String tab_id;
	/** 被删除条目的同步id */
	private String sync_id;

	public String getTab_id() {
		return tab_id;
	}

	public String getSync_id() {
		return sync_id;
	}

}
