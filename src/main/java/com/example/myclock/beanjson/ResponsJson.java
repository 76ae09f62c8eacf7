/*
 * Base server reply holding a result code and a failure reason; the fields are protected so reply
 * subclasses share them.
 */
package com.example.myclock.beanjson;

/**
 * 服务器应答基类
 */
public class ResponsJson {

	/** 结果 0成功 */
	protected int result;
	/** 失败原因 */
	protected String reason;

	public int getResult() {
		return result;
	}

	public String getReason() {
		return reason;
	}

}
