/*
 * Shows the logged-in user's alarm records in a list. initData starts a worker thread that
 * requests page 1 of type-2 records over HTTP using the stored user id. The worker parses the JSON
 * with Gson into mlistData and posts message 1 to myHandler, which builds the adapter on the main
 * thread. myHandler is created in onCreate before initData, so the worker always finds it set. On
 * a non-200 status or any exception, the worker shows a connection-error toast and the list stays
 * empty.
 */
package com.example.myclock.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 报警记录界面 接口name = globle/api/user/lockRecord 
 */
public class ClockRecordActivity extends BaseActivity {
	
	private ListView mListView;
	/**
	 * The worker replaces this with a new list before sending message 1, and the handler reads it
	 * after that.
	 */
	private List<ApiRecordJson> mlistData;
	private ClockRecordListAdpter madpter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clockrecord);
		myHandler = new MyHandler();
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		mListView = (ListView)findViewById(R.id.lv_recordlist);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		new Thread(new MyThread()).start();
	}
	
	
				@Override
				protected String initTitleCenterString() {
					return "报警记录";
				}
				@Override
				protected View initTitleRightButton() {
					return null;
				}
				
				class MyThread implements Runnable {
	       public void run() {
	           HttpClient httpCient= new DefaultHttpClient();
	           String userId = mSpUtil.getString("userid", "");
	           // Only page 1 with pageSize 100 is requested, so at most 100 records can appear.
	           String url="http://api.example:8081/globle/api/user/lockRecord?userId="+userId+"&pageNum=1&pageSize=100&recordType=2";
	           HttpGet httpGet=new HttpGet(url);
	           try {  
	               HttpResponse httpResponse = httpCient.execute(httpGet);  
	               if (httpResponse.getStatusLine().getStatusCode() == 200) {  
	                   String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");  
	                   LogUtils.w(response);
	                   Gson gson = new Gson();
	           		       // The anonymous TypeToken keeps the nested generic types, so Gson
	           		       // builds ApiRecordJson items inside data.list instead of plain maps.
	           		       baseApiJson<ApiListJson<List<ApiRecordJson>>> data = gson.fromJson(response,
	           				new TypeToken<baseApiJson<ApiListJson<List<ApiRecordJson>>>>() {}.getType());		        
        		      mlistData = new ArrayList<ApiRecordJson>();
        		      mlistData.addAll(data.getData().getList());
        		      Message message=new Message();
                         message.what=1;
                         myHandler.sendMessage(message);
               } else {
                   ToastUtil.showMessage(ClockRecordActivity.this, R.string.toast_error_connect);
               }
           } catch (Exception e) {  
               e.printStackTrace();  
               ToastUtil.showMessage(ClockRecordActivity.this, R.string.toast_error_connect);
           } finally {
               // Runs on success and on failure alike, so the client's connections are always
               // released.
               httpCient.getConnectionManager().shutdown();
           }  
       }  
   } 
	
	/**
	 * Built with the no-argument constructor on the main thread, so it is bound to the main looper
	 * and may touch views.
	 */
	class MyHandler extends Handler{
		public MyHandler(){}  
       public MyHandler(Looper L){   
           super(L);   
       }  
       @Override  
       public void handleMessage(Message msg) {  
           super.handleMessage(msg);  
           switch (msg.what) {  
           case 1:  
        	   // A new adapter is built each time message 1 arrives, pointing at the list the
        	   // worker just filled.
        	   madpter = new ClockRecordListAdpter(ClockRecordActivity.this, mlistData);
        	   mListView.setAdapter(madpter);
        	   madpter.notifyDataSetChanged();
               break;  
           default:  
               break;  
           }  
       }  
	}
	
	MyHandler myHandler;
}
