/*
 * Base for screens that put every layout under a custom title bar and tie the screen's visible
 * time to a WsService binding and a heartbeat. onCreate sets up the dialog, the preferences helper
 * and the service intent, and reads the stored account id. setContentView stacks the title bar,
 * filled by subclass hooks, above the inflated content. onResume registers the receivers, binds
 * the service and starts the heartbeat, and onPause undoes the registrations and the binding, so
 * the two must stay paired. Data-change broadcasts are passed to onWsReceive, and onWsConnected
 * runs once the binding succeeds while the network is up.
 */
package com.example.myclock.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.constant.AppConstants;
import com.example.myclock.diyview.CustomTitleBar;
import com.example.myclock.diyview.LoadingDialog;
import com.example.myclock.service.WsService;
import com.example.myclock.utils.HeartbeatUtil;
import com.example.myclock.utils.MApplicationUtil;
import com.example.myclock.utils.SpUtil;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

public abstract class BaseActivity extends Activity {
	/** log tag */
	protected String TAG = AppConstants.makeLogTag(BaseActivity.class);
	/**
	 * Every lifecycle log line below is guarded by this constant, so setting it to false silences
	 * all of them.
	 */
	private static final boolean LIFECYCLE = true;

	protected Intent mWsIntent;
	protected WsService mWsService;
	protected LoadingDialog mLDialog;
	protected SpUtil mSpUtil;
	private CustomTitleBar mTitlebar;
	/**
	 * Read once in onCreate under the key "accountId", empty string when nothing is stored, and
	 * not refreshed afterwards.
	 */
	protected String mAccountID;

	/**
	 * Stops the heartbeat when the system closes its dialogs or the screen turns off; onResume
	 * starts it again.
	 */
	private BroadcastReceiver heartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				LogUtils.w("后台运行了");
				if (HeartbeatUtil.isRunning())
					HeartbeatUtil.cancel(BaseActivity.this);
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				LogUtils.w("屏幕锁定了");
				if (HeartbeatUtil.isRunning())
					HeartbeatUtil.cancel(BaseActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLDialog = new LoadingDialog(this);
		mSpUtil = SpUtil.getInstance(this);
		mWsIntent = new Intent(this, WsService.class);
		// Registers the activity with the application; onDestroy removes it again.
		MyApplication.add(this);
		
		mAccountID = mSpUtil.getString("accountId", "");
	}

	@Override
	public void setContentView(int layoutResID) {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mTitlebar = new CustomTitleBar(this);
		// The title bar and its hooks are built inside setContentView, so any fields those hooks
		// use must be set before a subclass calls setContentView.
		mTitlebar.setBackgroundResource(initTitleColor());
		initTitleView();

		// Inflating with a null parent drops the layout file's root layout parameters; the sizes
		// passed to addView below apply instead.
		View contentview = getLayoutInflater().inflate(layoutResID, null);
		// The title bar keeps its own height and the content fills the rest.
		linearLayout.addView(mTitlebar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(contentview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		super.setContentView(linearLayout);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (LIFECYCLE) {
			Log.v(TAG, "onNewIntent");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (LIFECYCLE) {
			Log.v(TAG, "onStart");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (LIFECYCLE) {
			Log.v(TAG, "onRestart");
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (LIFECYCLE) {
			Log.v(TAG, "onRestoreInstanceState");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LIFECYCLE) {
			Log.v(TAG, "onResume");
		}
		// Both registrations use the same receiver object, so the single unregisterReceiver in
		// onPause removes it for both actions.
		registerReceiver(heartReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(heartReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		
		IntentFilter filter = new IntentFilter("com.lmsj.Mhome.action.WSDATACHANGED");
		registerReceiver(dataReceiver,filter);
		// BIND_AUTO_CREATE creates the service if needed; conn is called back later, not during
		// this call.
		bindService(mWsIntent, conn, BIND_AUTO_CREATE);

		if (!HeartbeatUtil.isRunning())
			HeartbeatUtil.start(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (LIFECYCLE) {
			Log.v(TAG, "onSaveInstanceState");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (LIFECYCLE) {
			Log.v(TAG, "onPause");
		}
		// unregisterReceiver and unbindService throw when nothing is registered or bound, so
		// onPause relies on onResume having run first.
		unregisterReceiver(heartReceiver);
		unregisterReceiver(dataReceiver);
		unbindService(conn);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (LIFECYCLE) {
			Log.v(TAG, "onStop");
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and cleared before super.onDestroy so it does not outlive the
		// window it belongs to.
		if (mLDialog != null) {
			mLDialog.dismiss();
			mLDialog = null;
		}
		MyApplication.remove(this);
		super.onDestroy();
	}

	protected abstract void findViews();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * Its string becomes the centred title text built in initTitleCenter.
	 */
	protected abstract String initTitleCenterString();

	protected abstract View initTitleRightButton();
	
	/**
	 * Empty by default; subclasses override it to handle data-change broadcasts, which only arrive
	 * between onResume and onPause.
	 */
	protected void onWsReceive(Context context, Intent intent){
		
	}
	
	/**
	 * Called from onServiceConnected only when the network check passes, after the socket connect
	 * and the heartbeat start.
	 */
	protected void onWsConnected(){
		
	}

	protected int initTitleColor() {
		return R.color.validate_bg;
	}

	/**
	 * Each title bar slot is filled from its own hook, so subclasses change a slot by overriding
	 * that hook.
	 */
	protected void initTitleView() {

		mTitlebar.setBt_left(initTitleLeftButton());
		mTitlebar.setBt_right(initTitleRightButton());
		mTitlebar.setBt_right2(initTitleRightButton2());
		mTitlebar.setTv_center(initTitleCenter());

	}

	protected TextView initTitleCenter() {
		TextView tv_center = new TextView(this);

		tv_center.setText(initTitleCenterString());
		tv_center.setTextColor(getResources().getColor(android.R.color.white));
		tv_center.setGravity(Gravity.CENTER);
		// The size is set in pixels from a pixel-converted dimension, so the text is not scaled a
		// second time.
		tv_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelOffset(R.dimen.text_size_title));

		return tv_center;
	}

	protected View initTitleLeftButton() {
		ImageView bt_left = new ImageView(this);
		bt_left.setImageResource(R.drawable.back_arrow);
		bt_left.setScaleType(ImageView.ScaleType.CENTER);

		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return bt_left;
	}

	/**
	 * No second right button by default.
	 */
	protected View initTitleRightButton2() {
		return null;
	}

	public CustomTitleBar getTitlebar() {
		return mTitlebar;
	}
	
	/**
	 * On connect the service comes from the binder; with network it is connected if not already
	 * open, the heartbeat is started if stopped and onWsConnected runs; without network only a
	 * toast is shown.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect mWsService is null, so subclasses must check it before use.
			mWsService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the binder returned is a WsService.wsBinder.
			mWsService = ((WsService.wsBinder) service).getService();
			
			boolean b = MApplicationUtil.isNetworkConnected(BaseActivity.this);
			if(b){
				if(mWsService != null && !mWsService.isOpen())
					mWsService.connect();
				
				if(!HeartbeatUtil.isRunning()){
					HeartbeatUtil.start(BaseActivity.this);
				}
				onWsConnected();
			} else{
				ToastUtil.showMessage(BaseActivity.this, R.string.toast_error_network);
			}

		}
	};
	
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onWsReceive(context,intent);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			b = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			b = false;
			break;
		default:
			break;
		}
		return b ? b : super.onKeyDown(keyCode, event);
	}

}
