/*
 * Android Service that owns one WsNetClient connection to the access server at a time. Starting
 * the service and every heartbeat broadcast call connect, which builds a new client only when none
 * exists or the current one is closed; send writes only on an open connection and otherwise
 * triggers a reconnect, dropping the text. Bound callers reach the instance through wsBinder, and
 * onDestroy unregisters the receiver and closes the client.
 */
package com.example.myclock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.example.myclock.constant.AppConstants;
import com.lidroid.xutils.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 长连接服务：持有与接入服务器的WsNetClient，收到心跳广播时发心跳（断开时重连）。
 */
public class WsService extends Service {

	private WsNetClient mWsClient;
	private final wsBinder mBinder = new wsBinder();

	/**
	 * HeartbeatUtil的闹钟每分钟发一次ACTION_HEARTBEATRECEIVER
	 */
	private BroadcastReceiver heartbeatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isOpen()) {
				try {
					// A RuntimeException from the heartbeat is handled like a closed link: logged,
					// then a reconnect.
					mWsClient.sendHeartbeart();
				} catch (RuntimeException e) {
					LogUtils.w("WsService:心跳发送失败============" + e);
					connect();
				}
			} else {
				connect();
			}
		}
	};

	public class wsBinder extends Binder {
		public WsService getService() {
			return WsService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(heartbeatReceiver, new IntentFilter(AppConstants.ACTION_HEARTBEATRECEIVER));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		// START_STICKY asks the system to restart the service after it is killed, which runs
		// connect again.
		return START_STICKY;
	}

	/**
	 * 没有连接或连接已关闭时新建WsNetClient并连接；连接在后台线程进行，不阻塞调用者。
	 * 正在连接或已打开时什么也不做。
	 */
	public synchronized void connect() {
		if (mWsClient != null && !mWsClient.isClosed()) {
			return;
		}
		try {
			mWsClient = new WsNetClient(new URI(AppConstants.WS_NET_URI), this);
			mWsClient.connect();
			LogUtils.w("WsService:开始连接============" + AppConstants.WS_NET_URI);
		} catch (URISyntaxException e) {
			LogUtils.w("WsService:地址错误============" + e);
		}
	}

	public boolean isOpen() {
		// Reads the field once, so a concurrent onDestroy clearing it cannot cause a
		// NullPointerException between the check and the call.
		WsNetClient client = mWsClient;
		return client != null && client.isOpen();
	}

	/**
	 * 连接打开时发送；否则（或发送时连接刚断开）发起连接，这条数据不再发送。不向调用者抛异常。
	 */
	public void send(String text) {
		if (isOpen()) {
			try {
				mWsClient.send(text);
				return;
			} catch (RuntimeException e) {
				LogUtils.w("WsService:发送失败============" + e);
			}
		} else {
			LogUtils.w("WsService:未连接，丢弃并重连============" + text);
		}
		connect();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(heartbeatReceiver);
		// Locked like connect, so closing and clearing the client do not interleave with building
		// a new one.
		synchronized (this) {
			if (mWsClient != null) {
				mWsClient.close();
				mWsClient = null;
			}
		}
		super.onDestroy();
	}
}
