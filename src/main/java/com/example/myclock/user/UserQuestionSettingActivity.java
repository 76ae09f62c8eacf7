/*
 * Loads a list of security questions from a server, lets the user pick three different ones in
 * three spinners and type an answer to each, then posts the chosen ids and answers as a form. Both
 * HTTP calls run on worker threads (MyThread for loading, setThread for saving). Results come back
 * to the main thread through MyHandler: message 1 builds the shared spinner adapter and message 2
 * shows the save result. listDataId and listDataTitle are parallel by index, and a spinner
 * position is used directly as an index into listDataId. The spinner listeners and the submit
 * thread share the chooseQues and question_id fields.
 */
package com.example.myclock.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户设置密保问题界面
 */
public class UserQuestionSettingActivity extends BaseActivity {

	/** 密保问题下拉框 */
	private Spinner mSpinner1, mSpinner2, mSpinner3;
	/** 密保答案 */
	private EditText mEtQues01, mEtQues02, mEtQues03;
	/** 保存 */
	private TextView save;
	/** 下拉菜单数据列表 */
	private ArrayAdapter<String> mAdapter;
	/** 密保问题列表 */
	private ArrayList<String> listDataTitle;
	/** 密保问题Id列表 */
	private ArrayList<String> listDataId; 
	
	/** JSON解析保存 */
	private String result;
	/** 所选中的问题id */
	private String chooseQues01, chooseQues02, chooseQues03;
	/**
	 * Built in onCreate on the main thread, so its messages are handled there; both worker threads
	 * post to it.
	 */
	MyHandler myHandler;
	/**
	 * The spinner positions currently accepted for each slot, -1 until a slot accepts one; each
	 * listener checks them so no two spinners keep the same question.
	 */
	private int question_id_1 = -1, question_id_2 = -1, question_id_3 = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_setting);
		
		// Must exist before initData starts the fetch thread, which sends message 1 to it.
		myHandler =  new MyHandler();
		
		findViews();
		initData(savedInstanceState);
		// Only attaches listeners here; the spinners get no adapter until message 1 arrives.
		initViews(savedInstanceState);
		ViewUtils.inject(this);
	}

	
	@Override
	protected void findViews() {
		mSpinner1 = (Spinner) findViewById(R.id.safeq_sp_1);
		mSpinner2 = (Spinner) findViewById(R.id.safeq_sp_2);
		mSpinner3 = (Spinner) findViewById(R.id.safeq_sp_3);
		
		mEtQues01 = (EditText) findViewById(R.id.safeq_et_1);
		mEtQues02 = (EditText) findViewById(R.id.safeq_et_2);
		mEtQues03 = (EditText) findViewById(R.id.safeq_et_3);
		
		save = (TextView) findViewById(R.id.tv_safeq_ok);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any empty answer blocks the save; otherwise the request runs off the main thread
				// because the HTTP call blocks.
				if(mEtQues01.getText().toString().equals("") || mEtQues02.getText().toString().equals("") 
						|| mEtQues03.getText().toString().equals("")){
						ToastUtil.showMessage(UserQuestionSettingActivity.this, "请输入答案", 2);
				}else{
					new Thread(new setThread()).start();
				}
			}
		});
		
		mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Rejects a question another spinner holds and jumps back to this spinner's last
				// accepted position; e.g. with spinner 2 at 1, picking 1 here shows the toast and
				// restores question_id_1.
				if(position == question_id_2 || position == question_id_3){
					ToastUtil.showMessage(UserQuestionSettingActivity.this, "当前问题已经被选择", 2);
					mSpinner1.setSelection(question_id_1);
				}else{
					question_id_1 = position;
				}
				// Runs in both branches, so after a rejected pick it holds the rejected id until a
				// later selection callback sets it again.
				chooseQues01 = listDataId.get(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same check as spinner 1, against slots 1 and 3.
				if(position == question_id_1 || position == question_id_3){
					ToastUtil.showMessage(UserQuestionSettingActivity.this, "当前问题已经被选择", 2);
					mSpinner2.setSelection(question_id_2);
				}else{
					question_id_2 = position;
				}
				chooseQues02 = listDataId.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same check as spinner 1, against slots 1 and 2.
				if(position == question_id_1 || position == question_id_2){
					ToastUtil.showMessage(UserQuestionSettingActivity.this, "当前问题已经被选择", 2);
					mSpinner3.setSelection(question_id_3);
				}else{
					question_id_3 = position;
				}
				chooseQues03 = listDataId.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The question list is fetched in the background; the handler fills the spinners when it
		// is done.
		new Thread(new MyThread()).start();
	}

	@Override
	protected String initTitleCenterString() {
		return "密保问题";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	/**
	 * 获取密保问题列表请求
	 */
	class MyThread implements Runnable{

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			String url = "http://api.service.example:8081/globle/api/user/questions";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpCient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				
				if(statusCode == 200){
					HttpEntity entity = httpResponse.getEntity();
					String response = EntityUtils.toString(entity, "utf-8");
					LogUtils.w(response);
					JSONObject jo = new JSONObject(response);
					
					Object msg = jo.get("msg");
					
					// An empty msg means success; any other msg text is shown to the user as the
					// error.
					if(msg.equals("")){
						JSONObject data =jo.getJSONObject("data");
						JSONArray arr = data.getJSONArray("questions");
						
						// Both lists are rebuilt on each fetch and filled in the same order, so
						// index i in each describes the same question.
						listDataId = new ArrayList<String>();
						listDataTitle = new ArrayList<String>();
						
						for(int i = 0; arr.length() > i; i++){
							JSONObject list2 = arr.getJSONObject(i);
							Object title = list2.get("title");
							Object id = list2.get("id");
							listDataId.add(id.toString());
							listDataTitle.add(title.toString());
						}
						// Parsing ends on the worker thread; message 1 moves the adapter setup to
						// the main thread.
						Message message = new Message();
						message.what = 1;
						myHandler.sendMessage(message);
					}else{
						ToastUtil.showMessage(UserQuestionSettingActivity.this, msg.toString(), 2);
					}
				} else {
					ToastUtil.showMessage(UserQuestionSettingActivity.this, R.string.toast_error_connect);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserQuestionSettingActivity.this, R.string.toast_error_connect);
			} finally {
				// Runs on success, error and exception alike, releasing the client's connections.
				httpCient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * 提交密保问题请求
	 */
	class setThread implements Runnable{

		@Override
		public void run() {
			HttpClient httpCient = new DefaultHttpClient();
			// Falls back to an empty user id when none is stored.
			String userId = mSpUtil.getString("userid", "");
			// Ids joined in spinner order, e.g. "3,7,9"; the answers below use the same order so
			// the server can pair them.
			String questionIds = chooseQues01 + "," + chooseQues02 + "," + chooseQues03;
			String answers = mEtQues01.getText().toString() + "," + mEtQues02.getText().toString() 
					+ "," + mEtQues03.getText().toString();
			String url = "http://api.service.example:8081/globle/api/user/questions/commit";
			HttpPost httpPost = new HttpPost(url);
			try {
				// 答案放在表单请求体中,不出现在链接里
				StringEntity form = new StringEntity("userId=" + Uri.encode(userId) + "&questionIds=" + questionIds + "&answers=" + Uri.encode(answers), "utf-8");
				// Marks the body as form fields.
				form.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(form);
				HttpResponse httpResponse = httpCient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if(statusCode == 200){
					HttpEntity entity = httpResponse.getEntity();
					String response = EntityUtils.toString(entity, "utf-8");
					LogUtils.w(response);
					JSONObject jo = new JSONObject(response);
					
					Object msg = jo.get("msg");
					// Kept for the handler: an empty string means the save succeeded.
					result = msg.toString();
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				} else {
					ToastUtil.showMessage(UserQuestionSettingActivity.this, R.string.toast_error_connect);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(UserQuestionSettingActivity.this, R.string.toast_error_connect);
			} finally {
				httpCient.getConnectionManager().shutdown();
			}
		}
	}
	
	class MyHandler extends Handler{
		public MyHandler(){}
		public MyHandler(Looper L){super(L);}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			// One adapter serves all three spinners; spinners 2 and 3 start at positions 1 and 2
			// so the three defaults differ. This needs at least three questions, since get(2)
			// throws on a shorter list.
			case 1:
				mAdapter = new ArrayAdapter<String>(UserQuestionSettingActivity.this, 
						R.layout.spinner_item, listDataTitle);
				mAdapter.setDropDownViewResource(R.layout.spinner_item);
				mSpinner1.setAdapter(mAdapter);
				mSpinner2.setAdapter(mAdapter);
				mSpinner3.setAdapter(mAdapter);
				
				mSpinner2.setSelection(1);
				mSpinner3.setSelection(2);
				
				chooseQues01 = listDataId.get(0);
				chooseQues02 = listDataId.get(1);
				chooseQues03 = listDataId.get(2);
				break;
			
			case 2:
				// On success the screen closes; otherwise the server message is shown and the user
				// can retry.
				if(result.equals("")){
					Toast.makeText(UserQuestionSettingActivity.this, "密保问题已完善！", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(UserQuestionSettingActivity.this, result, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
