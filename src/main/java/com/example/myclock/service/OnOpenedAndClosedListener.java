/*
 * Callback pair that reports when the WebSocket connection opens and closes.
 */
package com.example.myclock.service;

public interface OnOpenedAndClosedListener {
	//连接打开
	public void onOpened();

	//连接关闭
	public void onClosed();
}
