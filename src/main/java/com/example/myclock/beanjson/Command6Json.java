/*
 * Read-only holder for one device status report: a device id plus function, status and type codes,
 * with getters and no setters.
 */
package com.example.myclock.beanjson;

/**
 * 设备状态（8号命令）
 */
public class Command6Json {

	/** 设备ID */
	private String codeID;
	/** 功能码 */
	private int function;
	/** 状态 */
	private int status;
	/** 类型 */
	private int type;

	public String getCodeID() {
		return codeID;
	}

	public int getFunction() {
		return function;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

}
