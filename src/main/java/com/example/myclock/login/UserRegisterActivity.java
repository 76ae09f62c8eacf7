/*
 * Registration screen that checks a phone number, asks the server to text a verification code, and
 * passes the phone and code on to the password-setting screen. Tapping the get-code text validates
 * the number and runs MyThread off the main thread. MyThread stores the server's msg in the shared
 * result field and posts an empty Message to MyHandler. On the main thread, MyHandler either
 * starts the 60-second TimeCount or shows that message. The next button only checks that both
 * fields are filled before handing them on.
 */
package com.example.myclock.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.constant.AppConstants;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 说明:注册页面
 */
public class UserRegisterActivity extends BaseActivity {

	public static final int RESULTCODE_SUCCESS = 111;
	private RadioButton mRbChecked;//用户条款
	private long lastClick;
	private TextView getValidate;
	private EditText regPhone;
	private EditText regValidate;
	MyHandler myHandler;
	private HttpUtils hu;
	private String result;
	private TimeCount timeCount;//获取验证码倒计时
    //是否为手机注册
    private boolean registerType_isPhone = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Binds the @OnClick method below to its three view ids, so it must run after
		// setContentView has created those views.
		ViewUtils.inject(this);
		hu = new HttpUtils(AppConstants.TIMEOUT);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		// Created on the main thread, so it is tied to the main looper and handleMessage can touch
		// views; building it after initViews works because MyThread only starts from a later tap.
		myHandler = new MyHandler();

	}

	/* 
	 * 手机号有效性验证
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven characters: a prefix matched by the 13, 15 or 18 classes below,
		// then eight digits; for example 13812345678 matches, while a ten-digit number or one
		// starting with 12 does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
 
		Matcher m = p.matcher(mobiles);

		System.out.println(m.matches()+"---");
		return m.matches();
	}
	/**
	 * 验证手机号或验证码不能为空
	 * @param phone
	 * @param val
	 * @return
	 */
	public static boolean isEditNO(String phone,String val){
		// Only presence is checked, so whitespace counts as filled; judging the code is left to
		// later steps.
		if(!phone.equals("")&&!val.equals("")){
			return true;
		}
		return false;
	}
	@Override
	protected void findViews() {
		mRbChecked = (RadioButton) findViewById(R.id.register_rb_protocol);
		getValidate= (TextView) findViewById(R.id.tv_getvalidate);
		regPhone= (EditText) findViewById(R.id.register_et_phone);
		regValidate= (EditText) findViewById(R.id.register_et_validate);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 60000 ms in total with a 1000 ms tick, so the get-code text stays disabled for about a
		// minute after a code is sent.
		timeCount = new TimeCount(60000, 1000);
		//获取验证码的点击事件
		getValidate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number is validated here on the main thread before any request is made; an
				// invalid number only shows a toast.
				if(isMobileNO(regPhone.getText().toString())){
					new Thread(new MyThread()).start();


				}else{
					Toast.makeText(UserRegisterActivity.this, "请正确输入手机号码", Toast.LENGTH_SHORT).show();

				}
			}



		});

	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected String initTitleCenterString() {
		return "注册";
	}

	/**
	 * xUtils routes taps on these three ids here after ViewUtils.inject; the get-code view is
	 * wired separately in initViews.
	 */
	@OnClick({ R.id.register_ll_protocol, R.id.register_tv_next,
			R.id.register_tv_protocol })
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.register_ll_protocol:
			// The row works as a toggle, flipping the terms radio button, since tapping a
			// RadioButton alone cannot uncheck it.
			mRbChecked.setChecked(mRbChecked.isChecked() ? false : true);
			break;
		case R.id.register_tv_protocol:

			// Opens the bundled terms and privacy page in WebViewActivity, passing the title and
			// the asset path as extras.
			i = new Intent(this, WebViewActivity.class);
			i.putExtra("title", "服务条款和隐私政策");
			i.putExtra("url", "file:///android_asset/privacy.htm");
			startActivity(i);



			break;
		case R.id.register_tv_next:
			// The code is not verified here; phone and code travel as extras to
			// UserPwdSetActivity.
			if(isEditNO(regPhone.getText().toString(),regValidate.getText().toString())){
				i= new Intent(this,UserPwdSetActivity.class);
				i.putExtra("phone",regPhone.getText().toString());
				i.putExtra("validate",regValidate.getText().toString());
				startActivity(i);
			}else{
				Toast.makeText(UserRegisterActivity.this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
			}


			break;
		default:
			break;
		}
	}
	/**
	 * Created in initViews on the main thread and started from MyHandler; it drives the get-code
	 * cooldown.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getValidate.setText("重新发送");
			getValidate.setClickable(true);
			getValidate.setTextColor(Color.parseColor("#4db1ff"));
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			getValidate.setClickable(false);
			getValidate.setTextColor(Color.parseColor("#c0c0c0"));
			// Integer division gives whole seconds: with 59999 ms left the label shows 59.
			// Clickability is reset on each tick, so taps during the countdown are ignored.
			getValidate.setText("重新发送（" + millisUntilFinished / 1000 +"）");
		}
	}

	class MyThread implements Runnable{
		@Override
		public void run() {

			HttpClient httpCient = new DefaultHttpClient();
			// The phone is read again from the field on this worker thread and appended to the
			// query unencoded.
			String url = "http://appcon.myclock.example:8081/globle/api/user/sms/code?mobile="+regPhone.getText().toString()+"&type=REGISTER";


			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				// Only a 200 response is parsed; any other status, or an exception, shows the
				// connection-error toast instead.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity(), "utf-8");
					LogUtils.w(response);
					JSONObject mySon = new JSONObject(response);
					Object msg = mySon.get("msg")	;
					// Shared with MyHandler: written here before sendMessage and read in
					// handleMessage.
					result = msg.toString();


					Message message = new Message() ;
					// The message carries no data; its arrival alone tells the handler to inspect
					// result.
					myHandler.sendMessage(message);
				} else {
					ToastUtil.showMessage(UserRegisterActivity.this, R.string.toast_error_connect);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserRegisterActivity.this, R.string.toast_error_connect);
			} finally {
				// Runs on success and on failure alike, releasing the connections of the client
				// made for this one request.
				httpCient.getConnectionManager().shutdown();
			}
		}
	}

	class MyHandler extends Handler{

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// An empty msg is treated as success and starts the cooldown; any other text is shown
			// as the error.
			if (result.equals("")){
				timeCount.start();//开始计时
			}else {
				Toast.makeText(UserRegisterActivity.this, result, Toast.LENGTH_SHORT).show();

			}


		}


	}

}
