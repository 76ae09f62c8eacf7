// Stand-in for Espressif's Esptouch (SmartConfig) library task, which provisions an ESP device with
// the Wi-Fi credentials over the air; no such device is here, so it sends nothing and answers one
// result that is not a success (the BSSID as given, no address), cancelled once interrupt() ran.
package com.example.myclock.esp;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

	private final String mBssid;
	private volatile boolean mIsCancelled = false;
	/** 只在设备配网成功时通知；这里没有设备应答，所以不会被调用 */
	private IEsptouchListener mListener;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
			Context context) {
		mBssid = apBssid;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener l) {
		mListener = l;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public void interrupt() {
		mIsCancelled = true;
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		return executeForResults(1).get(0);
	}

	/**
	 * Never empty: one failed result, whatever count is expected.
	 */
	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		List<IEsptouchResult> list = new ArrayList<IEsptouchResult>();
		list.add(new EsptouchResult(mBssid, mIsCancelled));
		return list;
	}

	private static class EsptouchResult implements IEsptouchResult {
		private final String mBssid;
		private final boolean mCancelled;

		EsptouchResult(String bssid, boolean cancelled) {
			mBssid = bssid;
			mCancelled = cancelled;
		}

		@Override
		public boolean isSuc() {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return mCancelled;
		}

		@Override
		public String getBssid() {
			return mBssid;
		}

		@Override
		public InetAddress getInetAddress() {
			return null;
		}
	}
}
