/*
 * Mutable holder for one authorized user, pairing a user id with the sync id of its row; each
 * field has a plain getter and setter.
 */
package com.example.myclock.authorize;

/**
 * 授权用户（device_gateway_user的一行）
 */
public class AuthorizeUserJson {
	private String userid;
	private String syncid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSyncid() {
		return syncid;
	}

	public void setSyncid(String syncid) {
		this.syncid = syncid;
	}
}
