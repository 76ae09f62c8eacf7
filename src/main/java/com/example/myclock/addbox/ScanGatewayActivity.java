/*
 * Drives the gateway pairing screen. On start it runs an Esptouch task carrying the Wi-Fi name and
 * a password string that also holds the gateway code and account id. It also starts two UDP
 * threads: one broadcasts a type-1000 JSON request every three seconds until a reply, a cancel or
 * a one-minute timeout, and the other listens on the same port for a type-1000 message not sent by
 * the app. Both threads post to MyHandler, which on a reply sends a table request through
 * SocketHelper and mWsService. The answer arrives in onWsReceive and selects the success or
 * failure view. The threads and the screen share isRun, runNo and the socket.
 */
package com.example.myclock.addbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.BaseJson;
import com.example.myclock.beanjson.Command1000Json;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.HeadJson;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.constant.MsgDirect;
import com.example.myclock.constant.MsgFcc;
import com.example.myclock.constant.MsgFrom;
import com.example.myclock.constant.MsgMagic;
import com.example.myclock.constant.MsgType;
import com.example.myclock.esp.EspWifiAdminSimple;
import com.example.myclock.esp.EsptouchTask;
import com.example.myclock.esp.IEsptouchListener;
import com.example.myclock.esp.IEsptouchResult;
import com.example.myclock.esp.IEsptouchTask;
import com.example.myclock.home.HomeActivity;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.SpUtil;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanGatewayActivity extends BaseActivity {
    Context context;
	private TextView mTvScan;
    private ImageView mIvGateway;
    private ImageView mIvGatewayNo;
    private ImageView mIvGatewayYes;
    private TextView mTvGatewayInfo;
	private EspWifiAdminSimple mWifiAdmin;
	private Animation operatingAnim;
	/**
	 * Shared run flag read by both UDP threads; stop, success, failure and onDestroy all clear it
	 * so their loops end.
	 */
	private boolean isRun = true;
	/**
	 * Incremented by each gatewayRun; a send thread keeps working only while its captured value
	 * still matches, so an older thread stops after a retry.
	 */
	private int runNo;
	private static final int UDP_TIMEOUT = 100;
	private static final int iReceivePort = 6666;
	private DatagramSocket socketUdp;
	private String data;
	private String codeid;
	private String wlanName;
	private String wlanPwd;
	private String accid;
	private String userid;
	private WifiManager.MulticastLock lock;
	MyHandler myHandler;
	protected SpUtil mSpUtil;
	/**
	 * 60,000 ms; with a three-second sleep per round the sender makes about twenty attempts before
	 * reporting failure.
	 */
	private static final int SCAN_TIME = 1000*60;//扫描超时
	
	private IEsptouchListener myListener = new IEsptouchListener() {
	
	    @Override
	    public void onEsptouchResultAdded(final IEsptouchResult result) {
	        onEsptoucResultAddedPerform(result);
	    }
	};
	
	private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            String text = result.getBssid() + " is connected to the wifi";
	        }
	    });
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_scan);
		// Must be set before initData, which reads the account and user ids from it.
		mSpUtil = SpUtil.getInstance(this);
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		// Held by the receive thread so the Wi-Fi stack passes broadcast and multicast packets up
		// to the app. It is released in handler case 1, or by the receive thread when its loop ends.
		lock = manager.createMulticastLock("test wifi");
		mWifiAdmin = new EspWifiAdminSimple(this);
		String apBssid = mWifiAdmin.getWifiConnectedBssid();
		// Order matters: initData fills wlanName, codeid and accid for the Esptouch call below,
		// and initViews loads operatingAnim, which gatewayRun starts.
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		 // Created before gatewayRun because both UDP threads post their results to it.
		 myHandler = new MyHandler();
		 LogUtils.w(wlanName+apBssid+codeid+"NO");
		// Parameters are SSID, BSSID, a password string, "NO" for a visible SSID, and "1" as the
		// number of results to wait for. The password string joins code, account and Wi-Fi
		// password with '*', so code G1, account A1 and password pw give G1*A1*pw.
		new EsptouchAsyncTask3().execute(wlanName,apBssid,codeid+"*"+accid+"*"+wlanPwd,"NO", "1");
		gatewayRun();
	}
	 @Override
	    protected void onWsReceive(Context context, Intent intent) {
	    	super.onWsReceive(context, intent);
	    	int msgType = intent.getIntExtra("msgType", 0);
			// A missing result defaults to -1, so only an explicit 0 counts as success.
			int result = intent.getIntExtra("result", -1);
			String reason = intent.getStringExtra("reason");
			switch(msgType){
			case MsgType.USETABLE://增加设备
				if(result==0){
					gatewaySucc();
				}else {
    				ToastUtil.showMessage(ScanGatewayActivity.this, reason);
    				gatewayFail();
    			}
				break;
			default:
				break;
			}
	    }
	 /**
	  * Sums nine terms, each (int)(Math.random()*base) for base 1, 10, … 10^8, so every term is
	  * below its base and the result lies between 0 and 111,111,102, within int range.
	  */
	 private int randomInt(){
			int base=1;
			int rr = 0;
			for (int i = 0; i < 9; i++) {
				 rr+=(int)(Math.random()*base);
				 base *=10;
			}
			return rr;
		}
	 private void gatewayRun(){
		 // runNo is bumped before the threads are built so the new send thread captures the new
		 // value.
		 isRun = true;
		 runNo++;
		 // The receive thread creates socketUdp, which the send thread uses after its first
		 // three-second sleep.
		 new Thread(new receiveUdp()).start();
		 new Thread(new sendUdp()).start();
		 mIvGateway.startAnimation(operatingAnim);
		 mIvGateway.setVisibility(View.VISIBLE);
		 mIvGatewayNo.setVisibility(View.INVISIBLE);
		 mIvGatewayYes.setVisibility(View.INVISIBLE);
		 mTvGatewayInfo.setText("正在连接智能网关...");
		 mTvScan.setText("取消");
	 }
	 private void gatewayStop(){
		 isRun = false;
		 mIvGateway.clearAnimation();
		 mIvGateway.setVisibility(View.INVISIBLE);
		 mIvGatewayNo.setVisibility(View.VISIBLE);
		 mTvGatewayInfo.setText("智能网关连接取消");
		 mTvScan.setText("重试");
		 // Closing the socket makes a blocked receive throw, so the receive loop rechecks isRun
		 // and exits without waiting for its timeout.
		 if (socketUdp != null) socketUdp.close();
	 }
	 /**
	  * Called only from onWsReceive after a zero result; its button label "回到首页" routes the next
	  * click to HomeActivity.
	  */
	 private void gatewaySucc(){
		 isRun = false;
		 mIvGateway.clearAnimation();
		 mIvGateway.setVisibility(View.INVISIBLE);
		 mIvGatewayNo.setVisibility(View.INVISIBLE);
		 mIvGatewayYes.setVisibility(View.VISIBLE);
		 mTvGatewayInfo.setText("智能网关连接成功");
		 mTvScan.setText("回到首页");
		 if (socketUdp != null) socketUdp.close();
	 }
	 /**
	  * Reached from handler case 2 (send timeout or error) and from a non-zero server result.
	  */
	 private void gatewayFail(){
		 isRun = false;
		 mIvGateway.clearAnimation();
		 mIvGateway.setVisibility(View.INVISIBLE);
		 mIvGatewayNo.setVisibility(View.VISIBLE);
		 mTvGatewayInfo.setText("智能网关连接失败");
		 mTvScan.setText("重试");
		 if (socketUdp != null) socketUdp.close();
	 }
	@Override
	protected void findViews() {
		mTvScan = (TextView) findViewById(R.id.tv_save);
		mTvGatewayInfo = (TextView) findViewById(R.id.tv_gateway_info);
		mIvGateway = (ImageView) findViewById(R.id.infoOperating);
		mIvGatewayNo = (ImageView) findViewById(R.id.iv_gatewayno);
		mIvGatewayYes = (ImageView) findViewById(R.id.iv_gatewayyes);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTvScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label doubles as its state, so these strings must stay identical to
				// those set by gatewayRun, gatewayStop, gatewaySucc and gatewayFail; any other
				// label leads home.
				if(mTvScan.getText().equals("取消")){
					gatewayStop();
				}else if(mTvScan.getText().equals("重试")){
					gatewayRun();
				}else{
					Intent i = new Intent(ScanGatewayActivity.this,HomeActivity.class);
					// If HomeActivity is already in the task, CLEAR_TOP closes this screen and any
					// others above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		// Replaces the default ease-in-ease-out so the animation moves at a constant rate.
		operatingAnim.setInterpolator(lin);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		codeid = getIntent().getStringExtra("code_id");
		wlanName = getIntent().getStringExtra("wlanname");
		wlanPwd = getIntent().getStringExtra("wlanpwd");
		// Missing preferences become empty strings, so the Esptouch password string and the
		// registration map get non-null values.
		accid =  mSpUtil.getString("accountId", "");
		userid =  mSpUtil.getString("userid", "");
		Command1000Json value = new Command1000Json();
		value.setCodeID(codeid);
		value.setfAccountID("00000000000");
		BaseJson<Command1000Json> bj = new BaseJson<Command1000Json>();
		bj.setMagic(MsgMagic.MAGIC);
		bj.setMsgType(1000);
		bj.setFrom(MsgFrom.APP);
		bj.setDirect(MsgDirect.REQUEST);
		bj.setFcc(MsgFcc.FCC);
		if (value != null) {
			bj.setValue(value);
		}
		// With HTML escaping off, characters such as '=' or '<' in the code id are written
		// literally rather than as Unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// The TypeToken carries the full generic type, so Gson serializes the value field as
		// Command1000Json.
		data = gson.toJson(bj,
				new TypeToken<BaseJson<Command1000Json>>() {
				}.getType());
		LogUtils.w("data======"+data);
	}
	@Override
	protected String initTitleCenterString() {
		return "配置网关";
	}
	@Override
	protected View initTitleRightButton() {
		return null;
	}
	@Override
	protected View initTitleLeftButton() {
		ImageView bt_left = new ImageView(this);
		bt_left.setImageResource(R.drawable.back_arrow);
		bt_left.setScaleType(ImageView.ScaleType.CENTER);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				        ScanGatewayActivity.this.finish();
			}
		});
		return bt_left;
	}
	 @Override
	protected void onDestroy() {
		 // Clearing isRun and closing the socket let both UDP threads leave their loops once the
		 // screen is gone.
		 isRun = false;
		 if (socketUdp != null) socketUdp.close();
		super.onDestroy();
	}
	 //UDP发送线程
	class sendUdp implements Runnable{
		// 本次运行的序号：取消后三秒内重试，旧线程不再接着发
		private final int mRun = runNo;
		@Override
		public void run() {
			try {
				long currentTime = System.currentTimeMillis();
				// The sleep comes first, so the first broadcast goes out three seconds after
				// gatewayRun and the timeout is checked before every send.
				while(isRun && mRun == runNo){
					Thread.sleep(3000);
					 long nowTime = System.currentTimeMillis();
					 // Elapsed time counts from this thread's start; past SCAN_TIME it posts
					 // message 2, which shows failure, and returns without another send.
					 if(nowTime-currentTime>SCAN_TIME){
						 Message message = new Message();
						 message.what = 2;
						 myHandler.sendMessage(message);
						 return;
					 }
				     socketUdp.setBroadcast(true);
					 String brdata =data+"\r\n";
					 byte[] mDataSend = brdata.getBytes();
					 // Broadcast (address from myclock.broadcast, default the limited broadcast) to port 6666,
					 // the same port the receiver binds, so this device also receives its own packets.
					 InetAddress mAddress = InetAddress.getByName(System.getProperty("myclock.broadcast", "255.255.255.255"));
					 DatagramPacket sendPacket = new DatagramPacket( mDataSend,
							mDataSend.length , mAddress,6666 );
					 socketUdp.send(sendPacket);
					 LogUtils.w("发送成功");
				}
			} catch (Exception e) {
				// 发送失败(如套接字未建成)：仍在运行时按失败处理
				if (isRun && mRun == runNo) myHandler.sendEmptyMessage(2);
			}
		}
		
	}
    //UDP接收线程
	class receiveUdp implements Runnable{
		@Override
		public void run() {
			try {
				// Binding here is what creates socketUdp for the sender; if the bind fails, the
				// exception is printed and this thread ends before taking the lock.
				socketUdp = new DatagramSocket(iReceivePort);
				// The 2000 ms timeout makes receive return regularly so the loop can notice isRun
				// turning false.
				socketUdp.setSoTimeout(2000);
				// Datagrams longer than 512 bytes are cut to the buffer size; the truncated JSON
				// then fails to parse and is ignored.
				byte[] mDataReceive = new byte[512];
				DatagramPacket mPacketReceive = new DatagramPacket( mDataReceive,
						mDataReceive.length );

				lock.acquire();
				 while (isRun) {
				  // Each receive is guarded on its own: a timeout, a JSON error or a closed socket
				  // is swallowed, and the loop rechecks isRun.
				  try {
					 socketUdp.receive(mPacketReceive);
					LogUtils.w("接收成功");
					String receiveData = new String(mPacketReceive.getData(), mPacketReceive.getOffset(), mPacketReceive
							.getLength());
					   LogUtils.w(receiveData);
					    Gson gson = new Gson();
					      HeadJson headdata = gson.fromJson(receiveData, HeadJson.class);
					      // Packets whose from field is APP, such as this device's own broadcasts,
					      // are skipped; any other sender with message type 1000 counts as the
					      // gateway's reply.
					      if(headdata.getFrom()!=MsgFrom.APP&&headdata.getMsgType()==1000){
					    	  Message message = new Message();
				    		  message.what = 1;
				    		  myHandler.sendMessage(message);
				    		  return ;
					      }
				  }catch (Exception e) {
				   }
				}
				lock.release();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			
		}
		
	}
	class MyHandler extends Handler{
		public MyHandler() {
		}
		public MyHandler(Looper L) {
		super(L);
		}
     // 处理接收线程和发送线程发来的消息
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
		    	// what 1 means the gateway answered over UDP; what 2 means the send thread timed
		    	// out or failed.
		    	switch(msg.what) {
		    	     case 1:
		    	    	 lock.release();
		    	    	 // Builds one table entry linking the gateway code to the stored user id,
		    	    	 // with table number, type, level and tab id each fixed at 1.
		    	    	 List<Command11Json> list= new ArrayList<Command11Json>();
		    		     Command11Json tb = new Command11Json();
		    		     tb.setTabNo(1);
		    		     tb.setfType(1);
		    		     Map<String, Object> map = new HashMap<String, Object>();
		    		     map.put("gateway_code", codeid);
		    		     map.put("user_id", userid);
		    		     map.put("level", 1);
		    		     map.put("tab_id", 1);
		    		     
		    		     tb.setfData(map);
		    		     list.add(tb);
		    		     MsgJson value = new MsgJson();
		    		     // A random number from randomInt tags the request; the server's answer
		    		     // comes back through onWsReceive under MsgType.USETABLE.
		    		     value.setMsgNo(randomInt());
		    		     value.setDatas(list);
		    			 SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
		    			 break;
		    	     case 2:
		    	    	 gatewayFail();
		    	    	 break;
		    	     default:
		    	    	 break;     
		    	}
		    super.handleMessage(msg);
		}
	}

	private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {
		private final Object mLock = new Object();;
		private ProgressDialog mProgressDialog;
		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected IEsptouchResult doInBackground(String... params) {
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, ScanGatewayActivity.this);
			}
			IEsptouchResult result = mEsptouchTask.executeForResult();
			return result;
		}

		@Override
		protected void onPostExecute(IEsptouchResult result) {
		}
	}
	private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
		private final Object mLock = new Object();;
		private ProgressDialog mProgressDialog;
		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount;
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				// The fifth parameter is the number of results to collect; onCreate passes "1",
				// and a non-numeric value would throw NumberFormatException here.
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, ScanGatewayActivity.this);
				// Attached before executeForResults so results reported during the run reach
				// myListener.
				mEsptouchTask.setEsptouchListener(myListener);
			}
			List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled()) {
			    int count = 0;
			    // max results to be listed; the rest are only counted
			    final int maxDisplayCount = 5;
			    if (firstResult.isSuc()) {
			        StringBuilder sb = new StringBuilder();
			        for (IEsptouchResult resultInList : result) {
			            sb.append("Esptouch success, bssid = " + resultInList.getBssid() + ",InetAddress = " + resultInList.getInetAddress().getHostAddress()  + "\n");
			            // At most five entries are appended; with seven results the loop stops at
			            // count 5 and the note below reports 2 more.
			            if (++count >= maxDisplayCount) {
			                break;
			            }
			        }
			        if (count < result.size()) {
			           sb.append("\nthere's " + (result.size() - count) + " more result(s) without showing\n");
			        }
			    }
			}
			
		}
	}
}
