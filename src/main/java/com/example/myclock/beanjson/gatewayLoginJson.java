/*
 * Gateway-login request that adds a settable reason to the fields it inherits.
 */
package com.example.myclock.beanjson;

/**
 * 网关登录（10号命令）：共联登录加reason
 */
public class gatewayLoginJson extends LoginCCJson {

	private String reason;

	public void setReason(String reason) {
		this.reason = reason;
	}

}
