package com.example.myclock.user;

/**
 * 用户服务器接口通用应答 {"status":0,"msg":"","data":{...}}
 */
public class baseApiJson<T> {
	/** 0成功 */
	private int status;
	/** 成功时为空，否则为原因 */
	private String msg;
	private T data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
