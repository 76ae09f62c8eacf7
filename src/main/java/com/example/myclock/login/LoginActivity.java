/*
 * Launch screen that either forwards straight to HomeActivity when a token and a password are
 * already stored, or shows a username and password form. A login click hashes the password and
 * runs LoginThread on a new thread, which posts a form to the login API, stores the returned user
 * id and token together with the name and hash in preferences, and sends message 1 to MyHandler,
 * which opens the home screen on the main thread. Those stored token and pwd values are what
 * onCreate checks on the next launch.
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
import com.example.myclock.home.HomeActivity;
import com.example.myclock.user.UserPwdSet;
import com.example.myclock.user.baseApiJson;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 说明:登录页面(启动页)
 */
public class LoginActivity extends BaseActivity {
	private EditText mEtName, mEtPwd;
	private TextView mLogin, mRegister, mForget;
	private String name, pwd;
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已登录过(退出登录会清空token和pwd)直接进入首页
		if (!mSpUtil.getString("token", "").equals("") && !mSpUtil.getString("pwd", "").equals("")) {
			// 不关闭自己：留在首页之下，退出登录时CLEAR_TOP回到这里
			startActivity(new Intent(this, HomeActivity.class));
			// Returns before the layout and handler are created; nothing uses them because no form
			// is shown.
			return;
		}
		setContentView(R.layout.activity_login);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	@Override
	protected void findViews() {
		mEtName = (EditText) findViewById(R.id.et_username);
		mEtPwd = (EditText) findViewById(R.id.et_password);
		mLogin = (TextView) findViewById(R.id.tv_login);
		mRegister = (TextView) findViewById(R.id.tv_register);
		mForget = (TextView) findViewById(R.id.tv_forget);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = mEtName.getText().toString();
				if (name.equals("") || mEtPwd.getText().toString().equals("")) {
					ToastUtil.showMessage(LoginActivity.this, "用户名或密码不能为空！");
				} else {
					// Only the password is hashed; the name is sent and saved as typed.
					pwd = UserPwdSet.Md5(mEtPwd.getText().toString());
					new Thread(new LoginThread()).start();
				}
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, UserRegisterActivity.class));
			}
		});
		mForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, UserResetPwdActivity.class));
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		return "登录";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	/**
	 * 登录:成功后保存用户id、token和密码
	 */
	class LoginThread implements Runnable {

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String url = AppConstants.BASE_API_URL + "globle/api/user/login";
			HttpPost httpPost = new HttpPost(url);
			try {
				// 密码放在表单请求体中,不出现在链接里
				StringEntity form = new StringEntity("username=" + Uri.encode(name) + "&password=" + pwd, "utf-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				HttpResponse httpResponse = httpCient.execute(httpPost);
				// Any other HTTP status ends the attempt with no message to the user.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.w(response);
					Gson gson = new Gson();
					baseApiJson<JsonObject> mData = gson.fromJson(response,
							new TypeToken<baseApiJson<JsonObject>>() {
							}.getType());
					if (mData.getStatus() == 0) {
						// Status 0 is success; a data object without userId or token throws, which
						// lands in the catch below.
						String userid = mData.getData().get("userId").getAsString();
						mSpUtil.put("userid", userid);
						// The same id is stored under both keys.
						mSpUtil.put("accountId", userid);
						mSpUtil.put("token", mData.getData().get("token").getAsString());
						mSpUtil.put("pwd", pwd);
						mSpUtil.put("username", name);
						myHandler.sendEmptyMessage(1);
					} else {
						ToastUtil.showMessage(LoginActivity.this, mData.getMsg());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network failures, JSON parse errors and missing fields all end here with the
				// same connection-error toast.
				ToastUtil.showMessage(LoginActivity.this, R.string.toast_error_connect);
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can start
	 * activities.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 登录成功进入首页
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				break;
			}
		}
	}
}
