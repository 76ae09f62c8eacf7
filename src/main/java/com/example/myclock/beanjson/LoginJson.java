/*
 * Outgoing login payload for the access server, filled through setters only: the account token,
 * the hashed password and a key.
 */
package com.example.myclock.beanjson;

/**
 * 用户登录接入服务器（1号命令）
 */
public class LoginJson {

	/** 用户token */
	private String fAccountID;
	/** 密码（MD5） */
	private String fPass;
	private String key;

	public void setfAccountID(String fAccountID) {
		this.fAccountID = fAccountID;
	}

	public void setfPass(String fPass) {
		this.fPass = fPass;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
