package com.example.myclock.utils;

/**
 * 16位命令串解析结果，见CmdUtil
 */
public class Cmd {
	/** 通道 */
	private int channel;
	/** 数据长度 */
	private int length;
	/** 节点位置号 */
	private int position;
	/** 数据 */
	private int data;
	/** 环境码 */
	private String environmentCode;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public String getEnvironmentCode() {
		return environmentCode;
	}

	public void setEnvironmentCode(String environmentCode) {
		this.environmentCode = environmentCode;
	}
}
