/*
 * Mutable holder for one lock user: a display name, a user code, a sync id and the code of the
 * device it belongs to, each with a getter and a setter.
 */
package com.example.myclock.clock;

/**
 * 门锁用户（lock_user的一行）
 */
public class ClockUserJson {
	private String username;
	private String user_code;
	private String sync_id;
	private String devicecode;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public String getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(String devicecode) {
		this.devicecode = devicecode;
	}
}
