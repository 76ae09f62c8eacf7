/*
 * Generic message envelope: five int header fields (function number, direction, origin, magic and
 * message type) plus a payload typed by T.
 */
package com.example.myclock.beanjson;

/**
 * 通用响应基类
 */

public class BaseJson<T> {

	/** 功能协议序号 */
	private int fcc;
	/** 数据方向 */
	private int direct;
	/** 用于区别web,app,插座 */
	private int from;
	/**
	 * Kept next to the other header ints; nothing here reads or checks it.
	 */
	private int magic;
	/** 消息类型 */
	private int msgType;
	/** 消息结构体内容 */
	private T value;

	public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * Payload of the type chosen by T; null until set.
	 */
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getFcc() {
		return fcc;
	}

	public void setFcc(int fcc) {
		this.fcc = fcc;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

}
