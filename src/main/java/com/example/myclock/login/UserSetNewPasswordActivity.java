/*
 * Final step of password recovery: the user enters a new password twice. Once both entries match,
 * setpwd1 sends the user name, the verification code and an MD5 hash of the password off the main
 * thread. The name and code come from the launching intent, which both the question screen and the
 * code screen fill. On status 0 the worker shows the server's message and posts what 1 to
 * MyHandler, which returns to LoginActivity on the main thread. Every other outcome only shows a
 * toast.
 */
package com.example.myclock.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.user.baseApiJson;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 说明:密保设置新密码
 */
public class UserSetNewPasswordActivity extends BaseActivity {
	private TextView mNext;
	private EditText mNewPwd,mNewPwdAg;
	/**
	 * Written on the main thread when next is tapped, and read by setpwd1 on its worker thread.
	 */
	private String newPwd;
	MyHandler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_newpwd);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		// Created on the main thread, so the navigation that setpwd1 posts runs there.
		myHandler = new MyHandler();
	}

	@Override
	protected void findViews() {
		mNewPwd= (EditText) findViewById(R.id.et_newpwd);
		mNewPwdAg=(EditText)findViewById(R.id.et_newpwdag);
		mNext= (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPwd=mNewPwd.getText().toString();
				// Both fields must be filled and equal before any request is made; each failure
				// shows its own toast.
				if(newPwd.equals("")||mNewPwdAg.getText().toString().equals("")){
					ToastUtil.showMessage(UserSetNewPasswordActivity.this, "密码不能为空！");
				}else{
					if(newPwd.equals(mNewPwdAg.getText().toString())){
						new Thread(new setpwd1()).start();
					}else{
						
						ToastUtil.showMessage(UserSetNewPasswordActivity.this, "新密码不一致！");
					}
				}
			}
		});


	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected String initTitleCenterString() {
		return "设置新密码";
	}

	/**
	 * 设置新密码
	 */
	class setpwd1 implements Runnable{

		@Override
		public void run() {
			String name = getIntent().getStringExtra("name");//获取用户名
			String code  = getIntent().getStringExtra("code");//获取验证码
			/**
			 * 密码进行加密
			 */
			String pwd = Md5(newPwd);
			// 创建httpclient对象
			HttpClient httpCient = new DefaultHttpClient();
			//创建请求链接地址
			String url = "http://appcon.myclock.example:8081/globle/api/safety/change/password";



			//创建httppost请求对象,验证码和密码放在表单请求体中,不出现在链接里
			HttpPost httpPost = new HttpPost(url);
			try {
				// Name and code are escaped with Uri.encode; the hex hash needs no escaping.
				StringEntity form = new StringEntity("username="+Uri.encode(name)+"&code="+Uri.encode(code)+"&password="+pwd, "utf-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				//执行post请求
				HttpResponse httpResponse = httpCient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity(), "utf-8");
					LogUtils.w(response);
					Gson gson = new Gson();

					//成功后解析
					baseApiJson mDataquestion= gson.fromJson(response,
							new TypeToken<baseApiJson>() {
							}.getType());
					// Status 0 is success; the server's msg is shown in both branches.
					if(mDataquestion.getStatus()==0){
					
						ToastUtil.showMessage(UserSetNewPasswordActivity.this, mDataquestion.getMsg().toString());
						//跳转
						Message message = new Message() ;
						message.what=1;
						myHandler.sendMessage(message);
					}else{
						ToastUtil.showMessage(UserSetNewPasswordActivity.this, mDataquestion.getMsg().toString());
					
					}
					

				} else {
					ToastUtil.showMessage(UserSetNewPasswordActivity.this, R.string.toast_error_connect);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserSetNewPasswordActivity.this, R.string.toast_error_connect);
			} finally {
				// Runs whether the request succeeded or threw, releasing the client made for this
				// request.
				httpCient.getConnectionManager().shutdown();
			}
		}
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what){

				case 1: //跳转
					Intent i= new Intent(UserSetNewPasswordActivity.this,LoginActivity.class);
					// If LoginActivity is already in the task, the activities above it, including
					// this recovery flow, are removed from the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
			}


		}

	}
	/**
	 * 创建md5编码-32位大写
	 * @param plainText
	 * @return
	 */
	private String Md5(String plainText) {  
        // Stays null if MD5 is unavailable.
        String data=null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII passwords are hashed as
			// bytes in that charset.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed; adding 256 maps e.g. -1 to 255, so toHexString yields
				// "ff" rather than a sign-extended value.
				i = b[offset];
				if (i < 0)
					i += 256;
				// Values below 16 get a leading zero, e.g. 10 becomes "0a", which keeps two
				// characters per byte, so 16 bytes give 32 characters.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// Uppercased, so the example bytes above end up as FF and 0A.
			data = buf.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return data;  
    }

    
}
