/*
 * Gateway entry with string fields for function code, id, name, link status and sync id, plus a
 * home value whose type the caller picks through T.
 */
package com.example.myclock.beanjson;

/**
 * 网关相关协议
 */
public class GatewayListJson<T> {
	
	/**备用功能字*/
	private String function_code;
	/**网关编号*/
	private String gatewayid;
	/**网关名称*/
	private String gatewayname;
	
	/**
	 * Typed by T; null until set.
	 */
	private T homevalue;
	/** 连接状态 0链接为断开 1为已连接 */
	private String link_status;

	private String sync_id;

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}
	
	/**
	 * Status is a string, so compare it with equals rather than ==.
	 */
	public String getLink_status() {
		return link_status;
	}

	public void setLink_status(String link_status) {
		this.link_status = link_status;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public String getFunction_code() {
		return function_code;
	}

	public void setFunction_code(String function_code) {
		this.function_code = function_code;
	}

	public String getGatewayid() {
		return gatewayid;
	}

	public void setGatewayid(String gatewayid) {
		this.gatewayid = gatewayid;
	}
	
	public String getGatewayname() {
		return gatewayname;
	}

	public void setGatewayname(String gatewayname) {
		this.gatewayname = gatewayname;
	}
	
	public T getHomevalue() {
		return homevalue;
	}

	public void setHomevalue(T homevalue) {
		this.homevalue = homevalue;
	}
}
