/*
 * Shows the user's clock gateways as two lists that share one data list. In the normal list a tap
 * logs in to a gateway and opens its clocks. In the edit list, shown from the title bar, an icon
 * starts a version check and a row opens gateway editing. Every server reply arrives in
 * onWsReceive, keyed by message type, and islogin, set just before each gateway login, decides
 * what a successful login reply does next. The shared list is rebuilt from the local database on
 * create, on resume and after a device sync reply, and then both adapters are notified.
 */
package com.example.myclock.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.addbox.SetGatewayActivity;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.GatewayListJson;
import com.example.myclock.beanjson.LoginJson;
import com.example.myclock.beanjson.gatewayLoginJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.diyview.LoadingDialog;
import com.example.myclock.service.WsService;
import com.example.myclock.updata.UpdataBoxActivity;
import com.example.myclock.user.ReleasBitmap;
import com.example.myclock.user.UserActivity;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/* 首页show */
public class HomeActivity extends BaseActivity implements
		BoxListHideAdpter.Callback {
	private ListView mListView;
	private ListView mListViewHide;
	private BoxListAdpter madpter;
	private BoxListHideAdpter madpterhide;
	/**
	 * Both adapters share this one instance. initListData clears and refills it instead of
	 * replacing it, so the adapters keep seeing current data.
	 */
	private List<BoxListJson> mlistData;
	/**
	 * 0 while the normal list is shown and 1 while the edit list is shown. Only the second right
	 * title button changes it.
	 */
	private int key = 0;
	protected LoadingDialog mLDialog;
	/**
	 * True when the login came from a normal-list tap, so success opens ClockListActivity. False
	 * when it came from an edit-list icon, so success asks for the version instead.
	 */
	private boolean islogin = true;
	private String gateWayIdChange;
	/**
	 * Set by the first back press and cleared by a Timer thread after two seconds. It is volatile
	 * because that thread writes it while the UI thread reads it.
	 */
	private volatile boolean isResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// findViews has to run before initViews, which sets adapters on the lists it finds.
		// initData has to run before initViews so the adapters get a non-null list.
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		mLDialog = new LoadingDialog(this);
	}

	@Override
	public void click(View v) {
		// 点击编辑列表的图标:登录该盒子后查询版本(msgType 10 -> 18)
		islogin = false;
		// The clicked icon's tag must hold its row index as text. A tag of "2" selects the gateway
		// of the third row.
		gateWayIdChange = mlistData.get(Integer.parseInt(v.getTag().toString())).getGateway_code();
		mSpUtil.put("gatewayid", gateWayIdChange);
		gatewayLoginJson loginInfo = new gatewayLoginJson();
		loginInfo.setCodeID(gateWayIdChange);
		loginInfo.setLogin("1");
		loginInfo.setReason("");
		SocketHelper.sendRequest(mWsService, MsgType.LOGIN_GATEWAY, loginInfo);
	}

	@Override
	protected void onWsReceive(Context context, Intent intent) {
		super.onWsReceive(context, intent);
		// 获取到数据并查看返回的属于哪个消息
		int msgType = intent.getIntExtra("msgType", 0);
		// 根据消息的状况和从服务器获取到的信息做不同的操作
		int result = intent.getIntExtra("result", -1);
		String reason = intent.getStringExtra("reason");
		String link = intent.getStringExtra("fLinkStatus");
		String fNewVersion = intent.getStringExtra("fNewVersion");
		String fSoftwareV = intent.getStringExtra("fSoftwareV");
		switch (msgType) {
		case MsgType.LOGIN_USER:
			// Both branches close the loading dialog opened in onResume; only a failure also shows
			// a message.
			if (result == 0) {				
				mLDialog.dismiss();
			} else {
				mLDialog.dismiss();
				ToastUtil.showMessage(HomeActivity.this, "no");
			}
			break;
		case MsgType.LOGIN_GATEWAY:
			String value = "";
			if (result == 0) {
				// A successful gateway login reply must carry fLinkStatus, because equals is
				// called on it. Only "true" counts as online.
				if (link.equals("true")) {
					if (islogin == true) {
						Intent i = new Intent(HomeActivity.this,
								ClockListActivity.class);
						startActivity(i);
					} else {
						//当前盒子发送查询版本请求
						SocketHelper.sendRequest(mWsService, MsgType.HARDWARE_GET, value);
					}

				} else {
					
					ToastUtil.showMessage(HomeActivity.this, "设备不在线");
				}
			} else {
				ToastUtil.showMessage(HomeActivity.this, "盒子登录失败:" + reason);
			}
			break;
		// 查询当前网关最新版本
		case MsgType.HARDWARE_GET:
			// If the newest version equals the box's software version, nothing is sent. Otherwise
			// an update to fNewVersion is requested and the dialog starts at 0%.
			if(fNewVersion.equals(fSoftwareV)){
				ToastUtil.showMessage(HomeActivity.this, "已经是最新版本");
			}else{
				SendVersionJson obj = new SendVersionJson();
				obj.setfNewVersion(fNewVersion);
				obj.setUpdate(1);
				//下载最新软件包版本
				SocketHelper.sendRequest(mWsService, MsgType.HARDWARE_UPDATE, obj);
				mLDialog.setDialogText("更新中...0%");
				mLDialog.show();
			}
			break;
		// 更新网关
		case MsgType.HARDWARE_UPDATE:
			if (result == 0) {
				// During an update, reason carries the progress: a reason of "40" shows
				// "更新中...40%". "OK" marks completion and closes the dialog.
				if(reason.equals("OK")){
					mLDialog.dismiss();
					ToastUtil.showMessage(HomeActivity.this, "更新完成");
				}else{
					mLDialog.setDialogText("更新中..."+reason+ "%");
					mLDialog.show();
				}
			} else {
				mLDialog.dismiss();
				ToastUtil.showMessage(HomeActivity.this, "更新失败");
			}
			break;
	// 获取列表请求后的返回数据
		case MsgType.DBSYN_DEVICE_BACK_0:
			// Spins on the UI thread for about 100 ms, blocking it, before the list is rebuilt
			// from the database.
			long time = System.currentTimeMillis();
			while (System.currentTimeMillis() - time < 100) {
			}
			initListData();
			madpter.notifyDataSetChanged();
			madpterhide.notifyDataSetChanged();
			break;

		}

	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.lv_boxlist);
		mListViewHide = (ListView) findViewById(R.id.lv_boxlisthide);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 加载盒子列表
		madpter = new BoxListAdpter(HomeActivity.this, mlistData);
		mListView.setAdapter(madpter);
		madpter.notifyDataSetChanged();
		// 加载盒子编辑列表
		madpterhide = new BoxListHideAdpter(HomeActivity.this, mlistData,
				HomeActivity.this);
		mListViewHide.setAdapter(madpterhide);
		madpterhide.notifyDataSetChanged();
		// 加载盒子列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks this login as a plain open, so a successful reply starts the clock list.
				islogin = true;
				mSpUtil.put("gatewayid", mlistData.get(position)
						.getGateway_code());
				gatewayLoginJson loginInfo = new gatewayLoginJson();
				loginInfo.setCodeID(mlistData.get(position).getGateway_code());
				loginInfo.setLogin("1");
				loginInfo.setReason("");
				SocketHelper.sendRequest(mWsService, MsgType.LOGIN_GATEWAY, loginInfo);
			}
		});
		// 盒子编辑监听
		mListViewHide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// Only level 1 rows open the edit screen; any other level shows a message instead.
				if(mlistData.get(position).getLevel() == 1){
					mSpUtil.put("gatewayid", mlistData.get(position).getGateway_code());							
					Intent i = new Intent(HomeActivity.this,UpdataBoxActivity.class);
					i.putExtra("gatewayid", mlistData.get(position).getGateway_code());
					i.putExtra("gatewayname", mlistData.get(position).getName());
					startActivity(i);
				}else{
					ToastUtil.showMessage(HomeActivity.this,"授权用户无法编辑！");
				}
			}			
		});
	}
	// 重新登录
	public void loginSocket() {
		// The token and password default to empty when none was saved, and the request is sent
		// anyway.
		String token = mSpUtil.getString("token", "");
		String passWord = mSpUtil.getString("pwd", "");
		LoginJson ljb = new LoginJson();
		ljb.setfAccountID(token);
		ljb.setfPass(passWord);
		ljb.setKey("YOUR_APP_KEY");
		SocketHelper.sendRequest(mWsService, MsgType.LOGIN_USER, ljb);
	}

	/**
	 * At step i it adds floor(random × 10^i). Step 0 always adds 0, so the sum lies between 0 and
	 * 111,111,102 and stays within int range.
	 */
	private int randomInt() {
		// 9位随机数
		int r = 0;
		int j = 1;
		for (int i = 0; i < 9; i++) {
			r = r + (int) (Math.random() * j);
			j *= 10;
		}
		return r;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 初始化数据
		mlistData = new ArrayList<BoxListJson>();
		initListData();
	}

	private void initListData() {
		String useid = mSpUtil.getString("userid", "");
		// Cleared first, so repeated calls on create, resume and sync replace the rows instead of
		// appending duplicates.
		mlistData.clear();
		List<GatewayListJson> dblist = MyApplication.getDb().select();
		for (int i = 0; i < dblist.size(); i++) {
			// A gateway is listed only when isNotDel returns true for this user and its function code
			// matches exactly.
			if (MyApplication.getDb().isNotDel(dblist.get(i).getGatewayid(), useid)) {
				if(dblist.get(i).getFunction_code().equals("11040001")){
					BoxListJson info = new BoxListJson();
					info.setGateway_code(dblist.get(i).getGatewayid());
					info.setFunction_code(dblist.get(i).getFunction_code());
					info.setLink_status(dblist.get(i).getLink_status());
					info.setName(dblist.get(i).getGatewayname());
					info.setSync_id(dblist.get(i).getSync_id());
					// The level comes from a separate lookup per gateway and user. A level of 1 is
					// what allows editing from the edit list.
					info.setLevel(MyApplication.getDb().getLevel(dblist.get(i).getGatewayid(), useid));
					mlistData.add(info);
				}
				
			}
		}
	}

	@Override
	protected String initTitleCenterString() {
		// 标题title
		return "首页";
	}
	@Override
	protected View initTitleRightButton() {
		// 标题右按钮 - 添加盒子按钮
		ImageView bt_right = new ImageView(this);
		bt_right.setImageResource(R.drawable.add);
		bt_right.setScaleType(ImageView.ScaleType.CENTER);
		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this,
						SetGatewayActivity.class));
			}
		});
		return bt_right;
	}
	@Override
	protected View initTitleLeftButton() {
		// 标题左按钮 - 用户头像
		CircleImageView bt_left = new CircleImageView(this);
		// Without a saved "headurl", or if loading fails, the homehead drawable is shown. RGB_565
		// uses two bytes per pixel, half of ARGB_8888, and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.homehead)
				// 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.homehead)
				.cacheInMemory(true) // 缓存在内存
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(
				mSpUtil.getString("headurl", ""), bt_left, options);
		ReleasBitmap b = new ReleasBitmap();
		b.cleanBitmapList();
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, UserActivity.class));
			}
		});
		return bt_left;
	}
	
	@Override
	protected View initTitleRightButton2() {
		// 标题右按钮2 - 编辑按钮
		final ImageView bt_right = new ImageView(this);
		bt_right.setImageResource(R.drawable.setgateway);
		bt_right.setScaleType(ImageView.ScaleType.CENTER);
		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the visible list and the icon together, keeping key in step with what is
				// shown.
				if (key == 0) {
					bt_right.setImageResource(R.drawable.list_yes);
					mListView.setVisibility(View.GONE);
					mListViewHide.setVisibility(View.VISIBLE);
					key = 1;
				} else {
					bt_right.setImageResource(R.drawable.setgateway);
					mListView.setVisibility(View.VISIBLE);
					mListViewHide.setVisibility(View.GONE);
					key = 0;
				}
			}
		});
		return bt_right;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to the double-press exit check. super.onKeyDown is not called for any
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	
	private void exitBy2Click() {
		// On the first press the flag is armed and a hint is shown. A second press before the
		// timer clears the flag finishes the activity and ends the process.
		if (!isResult) {
			isResult = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			/**
			 * 创建定时任务实现复位操作
			 */
			final Timer tExit = new Timer();
			// After 2000 ms the timer thread resets the flag and cancels its own Timer so that
			// thread stops.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isResult = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 启动长连接服务
		mWsIntent = new Intent(HomeActivity.this, WsService.class);
		startService(mWsIntent);
		mLDialog.setDialogText("正在连接盒子...");
		mLDialog.show();
		// The login request is sent from a new thread about one second after the service is
		// started.
		new Thread(new loginthread()).start();
		// 重新加载盒子列表
		initListData();
		madpter.notifyDataSetChanged();
		madpterhide.notifyDataSetChanged();
	}


	// 登陆的线程
	class loginthread implements Runnable {
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			// Busy-waits about 1000 ms on this background thread; loginSocket is then called off
			// the UI thread.
			while (System.currentTimeMillis() - time < 1000) {
			}
			loginSocket();
		}
	}

}
