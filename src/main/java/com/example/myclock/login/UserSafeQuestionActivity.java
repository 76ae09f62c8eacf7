/*
 * Security-question step of password recovery. On start it fetches the user's questions and shows
 * three of them; on submit it sends the three answers for verification and then opens the
 * new-password screen. Two worker runnables do the network work. GetQuestion fills qus01 to qus03
 * and quesId, and SendQuestion fills name and code. Each posts to MyHandler with what 1 or 2, so
 * view updates and navigation happen on the main thread. SendQuestion uses quesId as GetQuestion
 * left it, so answers can only be matched to questions after the questions have loaded.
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
import com.example.myclock.user.ApiListJson;
import com.example.myclock.user.baseApiJson;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 说明:密保问题
 */
public class UserSafeQuestionActivity extends BaseActivity {
	private String name;
	//问题id
	private String quesId;
	private TextView mques1,mques2,mques3;
	private EditText mansw1,mansw2,mansw3;
	private TextView mNext;
	/**
	 * Question titles handed from GetQuestion to the handler for display.
	 */
	private String qus01,qus02,qus03;
	//请求密保问题
	MyHandler myHandler;
	/**
	 * Taken from the server's msg on a successful check and passed to the next screen as the code
	 * extra.
	 */
	private String code;

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected String initTitleCenterString() {
		return "密保认证";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_question);
		ViewUtils.inject(this);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		// Made before the fetch thread starts, because GetQuestion posts to it when it finishes.
		myHandler = new MyHandler();
		//获取问题
		new Thread(new GetQuestion()).start();
	}

	@Override
	protected void findViews() {
		mques1 = (TextView) findViewById(R.id.safeq_sp_1);
		mques2 = (TextView) findViewById(R.id.safeq_sp_2);
		mques3 = (TextView) findViewById(R.id.safeq_sp_3);
		mansw1=(EditText)findViewById(R.id.safeq_et_1);
		mansw2=(EditText)findViewById(R.id.safeq_et_2);
		mansw3=(EditText)findViewById(R.id.safeq_et_3);
		mNext=(TextView)findViewById(R.id.tv_ok);
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		// Set after ViewUtils.inject in onCreate; a View keeps a single click listener, so
		// whichever listener is set last handles taps on tv_ok.
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three answers must be non-empty; a blank one blocks the request with a
				// toast.
				if(!mansw1.getText().toString().equals("")&&!mansw2.getText().toString().equals("")&&!mansw3.getText().toString().equals("")){
                    //验证问题
					new Thread(new SendQuestion()).start();
				}else{
					ToastUtil.showMessage(UserSafeQuestionActivity.this, "密保问题不能为空");
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@OnClick({ R.id.tv_ok})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			startActivity(new Intent(this,UserResetPwdActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * 判断密保找回的问题
	 */
	class SendQuestion implements Runnable{
		@Override
		public void run() {
			// Stored in the field so the handler can pass the same user name on to the next
			// screen.
			name = getIntent().getStringExtra("name");//获取用户名
			String answ;
			//答案需编码后放入请求体
			try {
				// Each answer is encoded on its own, so commas typed by the user become %2C and
				// the joining commas stay unambiguous; for example, answers "a b", "x" and "y"
				// give "a+b,x,y".
				answ=URLEncoder.encode(mansw1.getText().toString(), "utf-8")+","+URLEncoder.encode(mansw2.getText().toString(), "utf-8")+","+URLEncoder.encode(mansw3.getText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this raw join is only a
				// fallback.
				answ=mansw1.getText().toString()+","+mansw2.getText().toString()+","+mansw3.getText().toString();
			}
			//创建httpclient对象
			HttpClient httpCient = new DefaultHttpClient();
			//创建请求链接地址
			String url = "http://appcon.myclock.example:8081/globle/api/safety/questions/verify";



			//创建httppost请求对象,用户名和答案放在表单请求体中,不出现在链接里
			HttpPost httpPost = new HttpPost(url);
			try {
				// The user name is escaped with Uri.encode, the answers are already encoded, and
				// quesId is inserted exactly as GetQuestion built it.
				StringEntity form = new StringEntity("username="+Uri.encode(name)+"&questionIds="+quesId+"&answers="+answ, "utf-8");
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				//执行post请求
				HttpResponse httpResponse = httpCient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity(), "utf-8");
					Gson gson = new Gson();

					//成功后解析
					baseApiJson mDataquestion= gson.fromJson(response,
							new TypeToken<baseApiJson>() {
							}.getType());
					// Status 0 is taken as success, and msg is then kept as the code for the
					// password change.
					if(mDataquestion.getStatus()==0){
						code = mDataquestion.getMsg();
						//跳转
						Message message = new Message() ;
						// what 2 tells MyHandler to open the new-password screen.
						message.what=2;

						myHandler.sendMessage(message);

					}else {
						ToastUtil.showMessage(UserSafeQuestionActivity.this, "密保验证失败");
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserSafeQuestionActivity.this, R.string.toast_error_connect);
			}
		}
	}
	/**
	 * 获取密保问题
	 */
	class GetQuestion implements Runnable{
		@Override
		public void run() {
			// The user id from the launching intent is appended unencoded to the query.
			String id = getIntent().getStringExtra("id");//获取用户id

			// 创建httpclient对象
			HttpClient httpCient = new DefaultHttpClient();
			//创建请求链接地址
			String url = "http://appcon.myclock.example:8081/globle/api/user/questions/user?userId="+id;



			//创建httpget请求对象
			HttpGet httpGet = new HttpGet(url);
			try {
				//执行get请求
				HttpResponse httpResponse = httpCient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse
							.getEntity(), "utf-8");
					LogUtils.w(response);
					Gson gson = new Gson();

					//成功后解析
					baseApiJson<ApiListJson<List<QuestionIdJson>>> mDataquestion= gson.fromJson(response,
							new TypeToken<baseApiJson<ApiListJson<List<QuestionIdJson>>>>() {
							}.getType());

					// An empty msg is taken as success; otherwise the server's msg is shown as the
					// error.
					if (mDataquestion.getMsg().equals("")){
						// With no questions, recovery cannot go on this way, so the screen closes
						// itself.
						if(mDataquestion.getData().getList().size()==0){
							ToastUtil.showMessage(UserSafeQuestionActivity.this, "密保问题未完善");
							UserSafeQuestionActivity.this.finish();
						}else{

							// Only the first three entries are used; a list with one or two
							// entries makes get(1) or get(2) throw, and the catch below reports
							// that as a connection error.
							qus01=mDataquestion.getData().getList().get(0).getTitle();
							qus02=mDataquestion.getData().getList().get(1).getTitle();
							qus03=mDataquestion.getData().getList().get(2).getTitle();
							// Ids are joined in the same order as the titles, e.g. 7, 12 and 3
							// give "7,12,3", matching the order in which SendQuestion joins the
							// answers.
							quesId=mDataquestion.getData().getList().get(0).getId()+","+mDataquestion.getData().getList().get(1).getId()+","+mDataquestion.getData().getList().get(2).getId();
							//跳转
							Message message = new Message() ;
							// what 1 tells MyHandler to show the titles.
							message.what=1;
							myHandler.sendMessage(message);


						}



					}else {
						ToastUtil.showMessage(UserSafeQuestionActivity.this, mDataquestion.getMsg().toString());

					}









				} else {
					ToastUtil.showMessage(UserSafeQuestionActivity.this, R.string.toast_error_connect);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserSafeQuestionActivity.this, R.string.toast_error_connect);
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

			// Runs on the main thread; what values other than 1 and 2 are ignored.
			switch (msg.what){
				case 1://获取问题
					mques1.setText(qus01);
					mques2.setText(qus02);
					mques3.setText(qus03);

					break;
				case 2: //跳转
					// Carries the verified code and the user name to UserSetNewPasswordActivity,
					// which needs both for its request.
					Intent i= new Intent(UserSafeQuestionActivity.this,UserSetNewPasswordActivity.class);
					i.putExtra("code",code);
					i.putExtra("name",name);
					startActivity(i);
					break;
			}


		}

	}
}
