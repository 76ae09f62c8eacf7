/*
 * Pairing result holding the status as a string, unlike the int mate in Command20Json, plus the
 * code id.
 */
package com.example.myclock.beanjson;

/**
 * 信息配对是否成功
 */
public class Command22MateJson {

	/** 是否配对成功 */
	private String fMateStatus;
	/** 接入服务器生成的ID */
	private String codeID;

	public String getfMateStatus() {
		return fMateStatus;
	}

	public void setfMateStatus(String fMateStatus) {
		this.fMateStatus = fMateStatus;
	}

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

}
