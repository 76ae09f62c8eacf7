/*
 * Adds a long message number to ResponsJson.
 */
package com.example.myclock.beanjson;

/**
 * ResponsJson基类， 只带一个消息ID
 */

public class ResponsWithMsgNo extends ResponsJson {

	/**
	 * long here, while MsgJson keeps msgNo as an int.
	 */
	protected long msgNo;

	public long getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(long msgNo) {
		this.msgNo = msgNo;
	}

}
