/*
 * Gateway-login reply that adds the gateway id and its link status, kept as a string, to the
 * inherited result and reason.
 */
package com.example.myclock.beanjson;

/**
 * 10号命令（网关登录）应答
 */
public class Respons10Json extends ResponsJson {

	/** 网关ID */
	private String codeID;
	/** 网关连接状态 "true"/"false" */
	private String fLinkStatus;

	public String getCodeID() {
		return codeID;
	}

	public String getfLinkStatus() {
		return fLinkStatus;
	}

}
