/*
 * Two string fields for a joint login, code id and login, with plain accessors; both are null
 * until set.
 */
package com.example.myclock.beanjson;

/**
 * 共联登录
 */
public class LoginCCJson {

	/** 共联配置 */
	private String codeID;
	/** 共联登录 */
	private String login;

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

}
