/*
 * Outgoing gateway-upgrade request, set-only: the target version string and an int flag.
 */
package com.example.myclock.home;

/**
 * 请求网关升级（19号命令）
 */
public class SendVersionJson {
	/** 要升级到的版本 */
	private String fNewVersion;
	/** 1为升级 */
	private int update;

	public void setfNewVersion(String fNewVersion) {
		this.fNewVersion = fNewVersion;
	}

	public void setUpdate(int update) {
		this.update = update;
	}
}
