/*
 * Mutable holder for one lock as listed: a name, a device code, link and pairing status kept as
 * strings, a sync id and a channel number, all with getters and setters.
 */
package com.example.myclock.home;

/**
 * 门锁（device_status的一行）；channel_no在对码界面记录对码状态
 */
public class DeviceListJson {
	private String name;
	private String device_code;
	/** 连接状态 "true"/"false" */
	private String link_status;
	/** 对码状态 "true"/"false" */
	private String mate_status;
	private String sync_id;
	/**
	 * An int that reads 0 until set, while the string fields read null until set.
	 */
	private int channel_no;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevice_code() {
		return device_code;
	}

	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}

	public String getLink_status() {
		return link_status;
	}

	public void setLink_status(String link_status) {
		this.link_status = link_status;
	}

	public String getMate_status() {
		return mate_status;
	}

	public void setMate_status(String mate_status) {
		this.mate_status = mate_status;
	}

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public int getChannel_no() {
		return channel_no;
	}

	public void setChannel_no(int channel_no) {
		this.channel_no = channel_no;
	}
}
