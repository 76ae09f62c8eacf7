/*
 * Sends user feedback with a mobile number and message text to the backend. initViews fills the
 * mobile field from the "moble" preference, and the send button checks that both fields are
 * non-empty before starting a MyThread. The worker builds a GET query from the userId and the
 * encoded field values, stores the response's "msg" in result, and posts what=1 to myHandler.
 * MyHandler shows a sent toast and finishes when msg is empty, or shows the msg text otherwise.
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

public class UserQuestionBackActivity extends BaseActivity {

	protected SpUtil mSpUtil;
	private EditText mEtMoble;
	private EditText mEtFeed;
	private TextView mTvSend;
	private String result;
	MyHandler myHandler;

	@Override
	protected String initTitleCenterString() {
		return "问题反馈";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionback);
		mSpUtil=SpUtil.getInstance(this);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	// 关联布局文件
	@Override
	protected void findViews() {
		mEtMoble = (EditText) findViewById(R.id.et_getbyquestion);
		mEtFeed = (EditText) findViewById(R.id.feedback_et);
		mTvSend = (TextView) findViewById(R.id.tv_feedsend);
	}

	// 给组件添加数据
	@Override
	protected void initViews(Bundle savedInstanceState) {
		
		// Falls back to an empty field when no number has been saved.
		String mobleNum =mSpUtil.getString("moble", "");
		mEtMoble.setText(mobleNum);
		mTvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are required, and only exactly empty text is rejected.
				if (mEtMoble.getText().toString().equals("") || mEtFeed.getText().toString().equals(""))
					ToastUtil.showMessage(UserQuestionBackActivity.this, "输入内容不能为空");
				else {
					new Thread(new MyThread()).start();
				}

			}
		});

	}

	class MyThread implements Runnable {
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String userId = mSpUtil.getString("userid", "");
			// The fields are read when the worker runs, not when the button is clicked, so the
			// text sent is what the fields hold at that moment.
			String mobile =mEtMoble.getText().toString();
			String content = mEtFeed.getText().toString();
			// Both free-text values go through Uri.encode so that spaces, '&' or non-ASCII
			// characters do not break the query.
			String url = "http://clock-backend.example:8081/globle/api/system/feedback?userId=" + userId + "&mobile="
					+ Uri.encode(mobile)+"&content="+Uri.encode(content);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse;
			try {
				httpResponse = httpCient.execute(httpGet);
				// On any status other than 200, the handler gets no message and the screen stays
				// open after the error toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					JSONObject json;
					json = new JSONObject(response);
					// If the response has no "msg" key, get throws, and the catch block shows the
					// connection error.
					Object msg = json.get("msg");
					result = msg.toString();
					Message message = new Message();
					message.what = 1;
					myHandler.sendMessage(message);
				} else {
					ToastUtil.showMessage(UserQuestionBackActivity.this, R.string.toast_error_connect);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserQuestionBackActivity.this, R.string.toast_error_connect);
			} finally {
				// The per-request client is shut down in finally, whatever the outcome.
				httpCient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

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
				// An empty msg means the server accepted the feedback. For example, {"msg":""}
				// shows the success toast and closes the screen, while any other text is shown as
				// is.
				if (result.equals("")) {
					Toast.makeText(UserQuestionBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UserQuestionBackActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
