/*
 * Looks up a user by the account name typed in and grants that user access to the current gateway.
 * The next button starts MyThread, which queries the user-id web service off the main thread. On
 * success the worker stores the id in mUserid and posts message 1 to MyHandler. The handler runs
 * on the main thread, sends a table-1 add at level 4 over the websocket service, requests a sync
 * of table 1, and closes the screen. mUserid is the only state handed from the worker to the
 * handler.
 */
package com.example.myclock.authorize;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 添加用户
 */
public class AddAuthorizeActivity extends BaseActivity {

	private EditText mEtusername;
	private TextView mTvNext;
	private String mUserid;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; it exists before
	 * any click can start the worker.
	 */
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addauthorize);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	@Override
	protected void findViews() {
		mEtusername = (EditText) findViewById(R.id.et_username);
		mTvNext = (TextView) findViewById(R.id.tv_next);
	}

	// 生成随机消息号
	private int randomInt() {
		// Same scheme as the other screens: the first term is always 0, and the result lies
		// between 0 and 111111102.
		int r = 0;
		for (int i = 0, j = 1; i < 9; i++, j *= 10) {
			r += (int) (Math.random() * j);
		}
		return r;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mTvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; a name made only of spaces still reaches the
				// server.
				if (mEtusername.getText().toString().equals("")) {
					ToastUtil.showMessage(AddAuthorizeActivity.this, "授权用户账号不能为空！");
				} else {
					// The HTTP call blocks, so it runs on a new thread started for each click
					// rather than on the main thread.
					new Thread(new MyThread()).start();
				}
			}
		});
	}

	class MyThread implements Runnable {

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String url = "http://api.service.example:8081/globle/api/user/id?userIdent="
					+ Uri.encode(mEtusername.getText().toString());
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获得响应信息
					String response = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					JSONObject jo = new JSONObject(response);
					Object status = jo.get("status");
					Object msg = jo.get("msg");
					// Status 0 marks success, with the id in data.userId. Any other status shows
					// the server's msg, and a reply other than 200 shows nothing.
					if (status == Integer.valueOf(0)) {
						Object userid = jo.getJSONObject("data").get("userId");
						// Written before the message is sent, so the handler reads the id from
						// this lookup.
						mUserid = userid.toString();
						Message message = new Message();
						message.what = 1;
						myHandler.sendMessage(message);
					} else {
						ToastUtil.showMessage(AddAuthorizeActivity.this,
								msg.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(AddAuthorizeActivity.this, R.string.toast_error_connect);
			}
			// Runs after both success and a caught failure, releasing the client's connections.
			httpCient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		return "添加授权用户";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 查到用户id后发送授权请求
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Command11Json> list = new ArrayList<Command11Json>();
				Command11Json tb = new Command11Json();
				tb.setTabNo(1);// 表格序号
				tb.setfType(1);// 增加
				Map<String, Object> map = new HashMap<String, Object>();
				// 授权id
				map.put("user_id", mUserid);
				// 授权等级
				map.put("level", 4);
				// 网关号
				map.put("gateway_code", mSpUtil.getString("gatewayid", ""));
				tb.setfData(map);
				list.add(tb);
				MsgJson value = new MsgJson();
				value.setMsgNo(randomInt());
				value.setDatas(list);
				// The add goes out first, then the table-1 sync using the stored fTime for the
				// logged-in user; the screen closes without waiting for either reply.
				SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
				// 同步时间戳
				List<TimeJson> obj = new ArrayList<TimeJson>();
				TimeJson info = new TimeJson();
				info.setTabNo(1);
				info.setfTime(MyApplication.getDb().getFTime(1,
						mSpUtil.getString("userid", "")));
				obj.add(info);
				SocketHelper.sendRequest(mWsService, MsgType.DBSYN_DEVICE, obj);
				finish();
				break;

			default:
				break;
			}
		}

	}
}
