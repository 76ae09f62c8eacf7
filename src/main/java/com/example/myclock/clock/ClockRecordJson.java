/*
 * Plain holder for one unlock record of a device, displayed by RecordListAdpter.
 */
package com.example.myclock.clock;

public class ClockRecordJson {
	private String devicecode;
	private int record_type;
	/**
	 * RecordListAdpter maps 1 to 8 and 10 to 12 to an icon and a label; any other value shows a
	 * blank row.
	 */
	private int record_way;
	private String record_time;
	/**
	 * Turned into a display name through the database together with devicecode.
	 */
	private String user_code;

	public String getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}

	public int getRecord_type() {
		return record_type;
	}

	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}

	public int getRecord_way() {
		return record_way;
	}

	public void setRecord_way(int record_way) {
		this.record_way = record_way;
	}

	public String getRecord_time() {
		return record_time;
	}

	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}
}
