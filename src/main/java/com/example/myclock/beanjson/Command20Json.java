/*
 * Share message holding the shared code id, the sender's own code id, a message type and an int
 * pairing flag.
 */
package com.example.myclock.beanjson;

/**
 * 分享日历或通讯录等
 */
public class Command20Json {

	/** 分享的codeID */
	private String RFcodeID;
	/** 接入服务器生成的ID 自己的code */
	private String codeID;
	/** 消息类型 */
	private int msgNo;
	/** 是否配对成功 2代表无返回代表不成功 3代表配对成功 */
	private int mate;

	public String getRFcodeID() {
		return RFcodeID;
	}

	/**
	 * The parameter differs from the field RFcodeID only in case, so the field is assigned without
	 * this.
	 */
	public void setRFcodeID(String rFcodeID) {
		RFcodeID = rFcodeID;
	}

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public int getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(int msgNo) {
		this.msgNo = msgNo;
	}

	/**
	 * Plain int, 0 when never set.
	 */
	public int getMate() {
		return mate;
	}

	public void setMate(int mate) {
		this.mate = mate;
	}

}
