/*
 * Holds the two string ids of a registration exchange, the access-server code id and the
 * referenced account id, with plain accessors; both are null until set.
 */
package com.example.myclock.beanjson;

/**
 * 用户注册（绑定网关），获取gateway
 */
public class Command1000Json {

	/** 接入服务器生成的ID */
	private String codeID;
	/** 引用注册的网关ID */
	private String fAccountID;

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public String getfAccountID() {
		return fAccountID;
	}

	public void setfAccountID(String fAccountID) {
		this.fAccountID = fAccountID;
	}
}
