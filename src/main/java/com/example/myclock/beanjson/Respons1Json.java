/*
 * User-login reply that adds the server time, a long, to the inherited result and reason.
 */
package com.example.myclock.beanjson;

/**
 * 1号命令（用户登录）应答，带服务器时间
 */
public class Respons1Json extends ResponsJson {

	/** 服务器时间 */
	private long time;

	public long getTime() {
		return time;
	}

}
