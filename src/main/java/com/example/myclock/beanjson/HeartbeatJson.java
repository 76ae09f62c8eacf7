/*
 * Holds a single int heartbeat value, 0 until set.
 */
package com.example.myclock.beanjson;

/**
 * 心跳包
 */
public class HeartbeatJson {

	private int heartbeat;

	public int getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}
}
