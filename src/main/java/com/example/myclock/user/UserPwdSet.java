/*
 * Lets the user change the account password. The click listener hashes the old, new and repeated
 * passwords with Md5, checks that none is empty and that both new entries match, then starts a
 * MyThread. The worker POSTs a form body with the userId and both digests, stores the response's
 * "msg" in result, and posts what=1 to myHandler. MyHandler treats an empty msg as success: it
 * stores the new digest under "pwd" and closes the screen. oldPwd, newPwd and result are shared
 * between the listener, the worker and the handler.
 */
package com.example.myclock.user;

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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserPwdSet extends BaseActivity {
	private EditText setOldPwd;
	private EditText setNewPwd;
	private EditText setNewPwdAg;
	private TextView next;
	private String oldPwd, newPwd, result;
	protected SpUtil mSpUtil;
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pwd);
		mSpUtil = SpUtil.getInstance(this);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		myHandler = new MyHandler();
	}

	// Upper-case hex MD5 digest of the given text
	public static String Md5(String plainText) {
		// Stays null when the MD5 algorithm is unavailable, and that null is what the method
		// returns.
		String data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the digest depends on how the text
			// encodes on this device.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so a byte of -1 becomes 255 and prints as "ff".
				if (i < 0)
					i += 256;
				// Each byte is padded to two hex digits, so 10 becomes "0a" and a 16-byte digest
				// always gives 32 characters.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			// Uppercased, so "0a" becomes "0A".
			data = buf.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected String initTitleCenterString() {
		return "修改密码";
	}

	@Override
	protected View initTitleRightButton() {

		return null;
	}

	@Override
	protected void findViews() {
		setOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		setNewPwd = (EditText) findViewById(R.id.et_newpwd);
		setNewPwdAg = (EditText) findViewById(R.id.et_newpwdag);
		next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String oldText = setOldPwd.getText().toString();
				String newText = setNewPwd.getText().toString();
				String newAgText = setNewPwdAg.getText().toString();
				// Hashing runs before the emptiness check, and an empty field still produces a
				// valid digest.
				oldPwd = Md5(oldText);
				newPwd = Md5(newText);
				String newPwdag = Md5(newAgText);
				if (oldText.equals("") || newText.equals("") || newAgText.equals(""))
					ToastUtil.showMessage(UserPwdSet.this, "密码不能为空！");
				else {
					// The digests of the two new entries are compared, and equal text always gives
					// equal digests.
					if (newPwd.equals(newPwdag))
						new Thread(new MyThread()).start();
					else
						ToastUtil.showMessage(UserPwdSet.this, "新密码不一致！");
				}
			}
		});
	}

	class MyThread implements Runnable {
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String userId = mSpUtil.getString("userid", "");
			String url = "http://clock-backend.example:8081/globle/api/user/password/edit";
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse;
			try {
				// 密码放在表单请求体中,不出现在链接里
				StringEntity form = new StringEntity("userId=" + userId + "&oldPassword=" + oldPwd + "&newPassword=" + newPwd, "utf-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				httpResponse = httpCient.execute(httpPost);
				// On any status other than 200, nothing is posted to the handler, so the screen
				// stays open.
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
					ToastUtil.showMessage(UserPwdSet.this, R.string.toast_error_connect);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserPwdSet.this, R.string.toast_error_connect);
			} finally {
				// The client is created per request, so its connection manager is shut down
				// whether the request succeeds or fails.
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
				if (result.equals("")) {
					// Stores the uppercase hex digest, not the plain password, under "pwd".
					mSpUtil.put("pwd", newPwd);
					Toast.makeText(UserPwdSet.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UserPwdSet.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
