/*
 * Forgot-password screen with two recovery paths for the entered user name. The question button
 * looks up the user id, and the SMS button asks the server to send a reset code, using the name as
 * the mobile number. Both run ApiThread, which issues a GET and, on status 0, posts the JSON data
 * to MyHandler under the caller's what code; MyHandler then opens the question screen with the
 * name and id, or the code screen with the name alone.
 */
package com.example.myclock.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.constant.AppConstants;
import com.example.myclock.user.baseApiJson;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 说明:忘记密码,选择密保问题或短信验证找回
 */
public class UserResetPwdActivity extends BaseActivity {
	private EditText mEtName;
	private TextView mQuestion, mSms;
	private String name;
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	@Override
	protected void findViews() {
		mEtName = (EditText) findViewById(R.id.et_username);
		mQuestion = (TextView) findViewById(R.id.tv_question);
		mSms = (TextView) findViewById(R.id.tv_sms);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field because MyHandler reads it later to pass on; what 1 expects
				// reply data carrying userId, read in case 1.
				name = mEtName.getText().toString();
				if (name.equals("")) {
					ToastUtil.showMessage(UserResetPwdActivity.this, "用户名不能为空！");
				} else {
					// 查询用户id
					new Thread(new ApiThread("globle/api/user/id?userIdent=" + Uri.encode(name), 1)).start();
				}
			}
		});
		mSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either button overwrites the same field; what 2 ignores the reply data, only
				// success matters before moving on.
				name = mEtName.getText().toString();
				if (name.equals("")) {
					ToastUtil.showMessage(UserResetPwdActivity.this, "用户名不能为空！");
				} else {
					// 发送找回密码的短信验证码
					new Thread(new ApiThread("globle/api/user/sms/code?mobile=" + Uri.encode(name) + "&type=RESET", 2)).start();
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		return "忘记密码";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	/**
	 * 请求接口,成功时把data交给handler(what区分接口)
	 */
	class ApiThread implements Runnable {
		/**
		 * Path relative to BASE_API_URL, with its query string already encoded by the caller.
		 */
		private String path;
		/**
		 * Message code that selects the handler branch; 1 and 2 are the values used here.
		 */
		private int what;

		ApiThread(String path, int what) {
			this.path = path;
			this.what = what;
		}

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(AppConstants.BASE_API_URL + path);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				// Non-200 replies end silently.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					Gson gson = new Gson();
					baseApiJson<JsonObject> mData = gson.fromJson(response,
							new TypeToken<baseApiJson<JsonObject>>() {
							}.getType());
					if (mData.getStatus() == 0) {
						// msg.obj carries the data object; obtainMessage reuses pooled Message
						// instances.
						myHandler.sendMessage(myHandler.obtainMessage(what, mData.getData()));
					} else {
						ToastUtil.showMessage(UserResetPwdActivity.this, mData.getMsg());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserResetPwdActivity.this, R.string.toast_error_connect);
			}
		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// name is read when the message arrives, so it holds the value from the most recent
			// click.
			Intent i;
			switch (msg.what) {
			case 1:// 密保问题找回
				i = new Intent(UserResetPwdActivity.this, UserSafeQuestionActivity.class);
				i.putExtra("name", name);
				i.putExtra("id", ((JsonObject) msg.obj).get("userId").getAsString());
				startActivity(i);
				break;
			case 2:// 短信验证找回
				i = new Intent(UserResetPwdActivity.this, UserSetCodeActivity.class);
				i.putExtra("name", name);
				startActivity(i);
				break;
			}
		}
	}
}
