/*
 * Lets the user change a saved nickname and send it to the backend. onCreate fills the field from
 * the "nickname" entry in SpUtil, and the click listener copies the field into newNickName and
 * starts a MyThread. The worker sends a GET request with the userId and the encoded nickname,
 * stores the response's "msg" in result, and posts what=1 to myHandler. On the main thread,
 * MyHandler treats an empty msg as success: it saves the nickname locally and closes the screen.
 * The click listener, worker and handler share newNickName and result.
 */
package com.example.myclock.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.utils.SpUtil;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserNickNameSet extends BaseActivity {
	private EditText setNickName;
	private TextView next;
	private String newNickName,result;
	protected SpUtil mSpUtil;
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nickname);
		mSpUtil = SpUtil.getInstance(this);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	@Override
	protected String initTitleCenterString() {
		return "修改昵称";
	}

	@Override
	protected View initTitleRightButton() {

		return null;
	}

	@Override
	protected void findViews() {
		setNickName = (EditText) findViewById(R.id.et_nickname);
		next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newNickName = setNickName.getText().toString();
				// Only an exactly empty string is rejected, so text made only of spaces is still
				// sent.
				if (newNickName.equals(""))
					ToastUtil.showMessage(UserNickNameSet.this, "请输入昵称");
				else
					new Thread(new MyThread()).start();
			}
		});
	}

	class MyThread implements Runnable {
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String userId = mSpUtil.getString("userid", "");
			// Uri.encode escapes spaces, '&' and non-ASCII characters in the nickname so the query
			// stays intact. userId is appended just as it is stored.
			String url = "http://clock-backend.example:8081/globle/api/user/edit?userId=" + userId + "&nickname="
					+ Uri.encode(newNickName);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse;
			try {
				httpResponse = httpCient.execute(httpGet);
				// On any status other than 200, the body is not parsed and the handler gets no
				// message, so the screen stays open with the error toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					JSONObject json;
					json = new JSONObject(response);
					// If the response has no "msg" key, JSONObject.get throws. The catch block
					// then shows the same connection error.
					Object msg = json.get("msg");
					result = msg.toString();
					Message message = new Message();
					message.what = 1;
					// result is assigned before the message is sent, so handleMessage sees the
					// value from this response.
					myHandler.sendMessage(message);
				} else {
					ToastUtil.showMessage(UserNickNameSet.this, R.string.toast_error_connect);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserNickNameSet.this, R.string.toast_error_connect);
			} finally {
				// Each run creates its own client, so its connection manager is shut down on every
				// path, including failures.
				httpCient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		String oldNickName=mSpUtil.getString("nickname", "");
		// 未设置昵称时个人中心保存的是"null"
		setNickName.setText(oldNickName.equals("null") ? "" : oldNickName);
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// An empty msg means success. For example, {"msg":""} saves the nickname and
				// finishes, while {"msg":"x"} only shows "x".
				if (result.equals("")) {
					mSpUtil.put("nickname", newNickName);
					finish();
				} else {
					Toast.makeText(UserNickNameSet.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
