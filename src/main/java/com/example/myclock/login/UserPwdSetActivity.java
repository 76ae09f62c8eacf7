/*
 * Second registration step: the user enters a password twice, and when both fields are non-empty
 * and equal the text is hashed and RegisterThread posts the mobile number, verification code and
 * hash to the register API. The number and code come from the "phone" and "validate" extras of the
 * starting Intent. On status 0 a toast is shown and MyHandler returns to LoginActivity; a non-zero
 * status shows the server message.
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
import com.example.myclock.user.UserPwdSet;
import com.example.myclock.user.baseApiJson;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 说明:注册第二步,设置密码
 */
public class UserPwdSetActivity extends BaseActivity {
	private EditText mPwd, mPwdAg;
	private TextView mNext;
	private String pwd;
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdset);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		// The handler is created after the click listener is set, but a click cannot be handled
		// before onCreate returns, so the thread finds it in place.
		myHandler = new MyHandler();
	}

	@Override
	protected void findViews() {
		mPwd = (EditText) findViewById(R.id.et_pwd);
		mPwdAg = (EditText) findViewById(R.id.et_pwdag);
		mNext = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mPwd.getText().toString();
				// The empty check comes first, so the mismatch message appears only when both
				// fields hold text.
				if (text.equals("") || mPwdAg.getText().toString().equals("")) {
					ToastUtil.showMessage(UserPwdSetActivity.this, "密码不能为空！");
				} else if (text.equals(mPwdAg.getText().toString())) {
					// The plain text is hashed once here; only the hash goes into the request.
					pwd = UserPwdSet.Md5(text);
					new Thread(new RegisterThread()).start();
				} else {
					ToastUtil.showMessage(UserPwdSetActivity.this, "新密码不一致！");
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		return "设置密码";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	/**
	 * 注册:手机号、验证码、密码(md5)
	 */
	class RegisterThread implements Runnable {

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String url = AppConstants.BASE_API_URL + "globle/api/user/register";
			HttpPost httpPost = new HttpPost(url);
			try {
				// 验证码和密码放在表单请求体中,不出现在链接里
				StringEntity form = new StringEntity("mobile=" + Uri.encode(getIntent().getStringExtra("phone")) + "&code="
						+ Uri.encode(getIntent().getStringExtra("validate")) + "&password=" + pwd, "utf-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				HttpResponse httpResponse = httpCient.execute(httpPost);
				// Any other HTTP status ends silently, with no toast and no navigation.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					Gson gson = new Gson();
					// Parsed with the raw baseApiJson type, since only status and message are
					// read.
					baseApiJson mData = gson.fromJson(response, new TypeToken<baseApiJson>() {
					}.getType());
					if (mData.getStatus() == 0) {
						ToastUtil.showMessage(UserPwdSetActivity.this, "注册成功");
						myHandler.sendEmptyMessage(1);
					} else {
						ToastUtil.showMessage(UserPwdSetActivity.this, mData.getMsg());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Connection and parse failures share one toast.
				ToastUtil.showMessage(UserPwdSetActivity.this, R.string.toast_error_connect);
			}
		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 注册成功回到登录页
				Intent i = new Intent(UserPwdSetActivity.this, LoginActivity.class);
				// CLEAR_TOP closes the registration screens above an existing LoginActivity in the
				// task, so Back does not return to them.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			}
		}
	}
}
