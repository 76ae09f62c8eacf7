/*
 * Lists the users authorized on the current gateway and lets the user delete one or open the add
 * screen. initlistdata reads the gateway's rows from the local database, joins their user ids with
 * commas and starts MyThread, which asks the web service for the matching user names. The names
 * come back as message 1 to MyHandler, which replaces mlistData and rebinds the adapter on the
 * main thread. The list reloads on each onResume and whenever a DBSYN_DEVICE_BACK_0 message
 * arrives. Deleting sends a table-1 delete by sync id, followed by a sync request.
 */
package com.example.myclock.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.beanjson.TimeJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 授权用户
 */
public class AuthorizeActivity extends BaseActivity implements AuthorizeListAdpter.Callback {
	private ListView mListView;
	/**
	 * Rows shown by the adapter; changed only on the main thread, by initlistdata and the handler.
	 */
	private List<AuthorizeUserJson> mlistData;// 授权列表
	/**
	 * Local rows for the gateway, in the order whose user ids are sent to the server.
	 */
	private List<AuthorizeUserJson> dblist;// 数据库最新数据
	private AuthorizeListAdpter madper;
	/**
	 * Comma-joined user ids from dblist, rebuilt on each refresh.
	 */
	private String userlist = "";
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	@Override
	protected void onWsReceive(Context context, Intent intent) {
		super.onWsReceive(context, intent);
		int msgType = intent.getIntExtra("msgType", 0);
		switch (msgType) {
		case MsgType.DBSYN_DEVICE_BACK_0:
			// Waits about 100 ms on the receiving thread before rereading the database.
			long time = System.currentTimeMillis();
			while (System.currentTimeMillis() - time < 100) {
			}
			initlistdata();
			break;

		default:
			break;
		}
	}

	@Override
	public void click(View v) {
		// The clicked view's tag holds the row position, which indexes mlistData.
		int pos = Integer.parseInt(v.getTag().toString());
		switch (v.getId()) {
		case R.id.ll_usedelet:
			// 发送删除
			List<Command11Json> list = new ArrayList<Command11Json>();
			Command11Json tb = new Command11Json();
			tb.setTabNo(1);// 表格序号
			tb.setfType(3);// 删除
			Map<String, Object> map = new HashMap<String, Object>();
			// Rows are deleted by their sync id, not by their user id.
			map.put("sync_id", mlistData.get(pos).getSyncid());// 删除的同步id
			tb.setfData(map);
			list.add(tb);
			// 发送11删除
			MsgJson value = new MsgJson();
			value.setMsgNo(randomInt());
			value.setDatas(list);
			SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
			// 发送同步
			List<TimeJson> obj = new ArrayList<TimeJson>();
			TimeJson info = new TimeJson();
			info.setTabNo(1);
			// The sync goes out in the same click, right after the delete; the list itself reloads
			// only when a DBSYN_DEVICE_BACK_0 message arrives.
			info.setfTime(MyApplication.getDb().getFTime(1,
					mSpUtil.getString("userid", "")));
			obj.add(info);
			SocketHelper.sendRequest(mWsService, MsgType.DBSYN_DEVICE, obj);
			break;
		}
	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.lv_authorizelist);
	}

	// 生成随机消息号
	private int randomInt() {
		int r = 0;
		for (int i = 0, j = 1; i < 9; i++, j *= 10) {
			r += (int) (Math.random() * j);
		}
		return r;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mlistData = new ArrayList<AuthorizeUserJson>();
	}

	/**
	 * Clears the list, rebuilds userlist from the database and starts the name lookup; called from
	 * onResume and onWsReceive.
	 */
	private void initlistdata() {
		mlistData.clear();
		// 清空后即通知列表：删掉最后一个授权用户时不再查询用户名，列表应为空
		if (madper != null)
			madper.notifyDataSetChanged();
		userlist = "";
		dblist = MyApplication.getDb().getuserid(
				mSpUtil.getString("gatewayid", ""));
		// With no local rows no request is made and the list stays empty; e.g. user ids 7 and 9
		// give userlist "7,9".
		if (dblist.size() != 0) {
			for (int i = 0; i < dblist.size(); i++) {
				if (i == 0) {
					userlist = userlist + dblist.get(i).getUserid();
				} else {
					userlist = userlist + "," + dblist.get(i).getUserid();
				}
			}
			new Thread(new MyThread()).start();
		}
	}

	@Override
	protected String initTitleCenterString() {
		return "授权用户";
	}

	@Override
	protected View initTitleRightButton() {
		// The plus button opens the add screen; coming back here runs onResume, which reloads the
		// list.
		ImageView bt_right = new ImageView(this);
		bt_right.setImageResource(R.drawable.add);
		bt_right.setScaleType(ImageView.ScaleType.CENTER);
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthorizeActivity.this,
						AddAuthorizeActivity.class);
				startActivity(intent);
			}
		});
		return bt_right;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initlistdata();
	}

	class MyThread implements Runnable {
		// 起线程时的查询条件：另一次刷新改了字段也不混用
		private final List<AuthorizeUserJson> ids = dblist;
		private final String users = userlist;

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String url = "http://api.service.example:8081/globle/api/user/username?userIds="
					+ users;
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获得响应信息
					HttpEntity entity = httpResponse.getEntity();
					String response = EntityUtils.toString(entity, "utf-8");
					LogUtils.w(response);
					JSONObject jo = new JSONObject(response);
					Object status = jo.get("status");
					Object msg = jo.get("msg");
					if (status == Integer.valueOf(0)) {
						JSONObject data = jo.getJSONObject("data");
						Object userNames = data.get("userNames");
						// The i-th name is paired with the i-th captured row's sync id, so the
						// server must return names in the same order and count as the ids that
						// were sent.
						String[] arr = userNames.toString().split(",");
						// 本次查询的结果先放在自己的列表里，由主线程换入mlistData
						List<AuthorizeUserJson> list = new ArrayList<AuthorizeUserJson>();
						for (int i = 0; i < arr.length; i++) {
							AuthorizeUserJson info = new AuthorizeUserJson();
							info.setSyncid(ids.get(i).getSyncid());
							info.setUserid(arr[i]);
							list.add(info);
						}
						Message message = new Message();
						message.what = 1;
						// The new list travels inside the message, so only the main thread touches
						// mlistData.
						message.obj = list;
						myHandler.sendMessage(message);
					} else {
						ToastUtil.showMessage(AuthorizeActivity.this,
								msg.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 用户名查询完成后刷新列表
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mlistData.clear();
				mlistData.addAll((List<AuthorizeUserJson>) msg.obj);
				// A new adapter is made for each result; madper stays null until the first result,
				// which is why initlistdata checks it before notifying.
				madper = new AuthorizeListAdpter(AuthorizeActivity.this,
						mlistData, AuthorizeActivity.this);
				mListView.setAdapter(madper);
				madper.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	}
}
