/*
 * Personal center screen. onCreate binds the views and listeners, creates myHandler, then starts
 * two worker threads. The profile thread stores the parsed fields in the g* fields and posts
 * message 1. The handler then shows the nickname, writes the profile to mSpUtil and reloads the
 * avatar. The gateway thread fills listData and posts message 2, which falls to the handler's
 * default branch. The back key and the title's left button both return to HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The log-out item clears the stored password and token before opening
 * LoginActivity.
 */
package com.example.myclock.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.home.HomeActivity;
import com.example.myclock.login.LoginActivity;
import com.example.myclock.updata.OpenClockPwdActivity;
import com.example.myclock.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 * 接口1 globle/api/user/info (用户信息)
 * 接口2 globle/api/ident/user (网关列表)
 */
public class UserActivity extends BaseActivity {
	
	private CircleImageView mMyHeadImage;
	private TextView mTvNickName,mSet;
	private LinearLayout mAboutUs;//关于我们
	private LinearLayout mQuesBack;//问题反馈
	private LinearLayout mMyMessage,mGetpwd;//报警记录
	/**
	 * The profile worker thread writes these, and the handler reads them on the main thread after
	 * message 1.
	 */
	private String gNickName;
	private String gUserName;
	private String gSex;
	private String gHeadUrl;
	private String gPoints;
	private String gEmail;
	private String gBirth;
	private String gMoble;
	/**
	 * Ids of the user's gateways as strings, filled by IdentThread.
	 */
	private List<String> listData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
		// The handler must exist before the threads start, since both post to it when their
		// requests succeed.
		myHandler = new MyHandler();
		new Thread(new MyThread()).start();
		new Thread(new IdentThread()).start();
	}
	
	/**
	 * 判断头像是否存在,设置头像
	 */
	private void setheadurl(){
		 DisplayImageOptions options = new DisplayImageOptions.Builder() 
		  		.showImageForEmptyUri(R.drawable.homehead) 
		 		.showImageOnFail(R.drawable.homehead) 
		 	    .cacheInMemory(true) 
		 	   .bitmapConfig(Bitmap.Config.RGB_565)
		 	    .build(); 
		 // Reads the URL from preferences rather than gHeadUrl. So onResume shows the last saved
		 // avatar, and the handler shows the fresh one after saving it. An empty or failing URL
		 // shows homehead.
		 ImageLoader.getInstance().displayImage(mSpUtil.getString("headurl", ""), mMyHeadImage, options);
		 ReleasBitmap b = new ReleasBitmap();
		 b.cleanBitmapList();
	 }
	
	@Override
	protected void findViews() {
		mMyHeadImage = (CircleImageView)findViewById(R.id.iv_circle_head);
		mTvNickName = (TextView)findViewById(R.id.nickname);
		mAboutUs = (LinearLayout)findViewById(R.id.ll_about);
		mQuesBack =(LinearLayout)findViewById(R.id.ll_quesback);
		mSet = (TextView)findViewById(R.id.tv_del);
		mMyMessage = (LinearLayout)findViewById(R.id.ll_mymessage);
		mGetpwd = (LinearLayout)findViewById(R.id.ll_getpwd);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mMyHeadImage.setOnClickListener(new View.OnClickListener() {//点击用户头像时显示个人信息界面
			public void onClick(View arg0) {
				Intent i = new Intent(UserActivity.this,UserInfomationActivity.class);
				startActivity(i);
			}
		});
		mGetpwd.setOnClickListener(new View.OnClickListener() {//获取开锁密码界面
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserActivity.this, OpenClockPwdActivity.class));
			}
		});
		mAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserActivity.this, UserAboutUsActivity.class));
			}
		});
		mQuesBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserActivity.this, UserQuestionBackActivity.class));
			}
		});
		mSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the stored password and token ends the saved login.
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity
				// in the task.
				mSpUtil.put("pwd", "");
				mSpUtil.put("token", "");
				Intent i = new Intent(UserActivity.this,LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		mMyMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserActivity.this, ClockRecordActivity.class));
				}
			});
		
	}
	@Override
	protected void initData(Bundle savedInstanceState) {}
				@Override
				protected String initTitleCenterString() {
					return "个人中心";
				}
				@Override
				protected View initTitleRightButton() {
					return null;
				}
				/**
				 * 左键设置
				 */
				@Override
				protected View initTitleLeftButton() {
					ImageView bt_left = new ImageView(this);
					bt_left.setImageResource(R.drawable.back_arrow);
					bt_left.setScaleType(ImageView.ScaleType.CENTER);
					bt_left.setOnClickListener(new View.OnClickListener() {  
				           @Override  
				           public void onClick(View v) {  
			            		// Clears back to an existing HomeActivity in the task instead of
			            		// stacking a new screen on top.
			            		Intent i = new Intent(UserActivity.this,HomeActivity.class);
				        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        		startActivity(i);			        		           
				           }  
				       });
					return bt_left;
				}
				
				@Override
				protected void onResume() {
					super.onResume();
					// Runs on every return to this screen, so an avatar changed elsewhere shows
					// up.
					setheadurl();//设置头像
				}
				
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){			
						Intent i = new Intent(UserActivity.this, HomeActivity.class);
		        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(i);
					}
					// Returns false for every key, back included, so the event stays unconsumed
					// and default handling still runs after HomeActivity is started.
					return false;
				}
				
				@Override
				protected void onDestroy() {
					super.onDestroy();
					// Drops pending messages, so a late worker reply is not handled after the
					// screen is destroyed.
					myHandler.removeCallbacksAndMessages(null); 				
				}
				
				
				class IdentThread implements Runnable {
					@SuppressWarnings("deprecation")
			       public void run() {
			           HttpClient httpCient= new DefaultHttpClient();
			           String userId = mSpUtil.getString("userid", "");
			           // The response is read as data.list, an array of objects that each carry an
			           // "id".
			           String url="http://api.example:8081/globle/api/ident/user?userId="+userId;
			           HttpGet httpGet=new HttpGet(url);
			           try {  
			               HttpResponse httpResponse = httpCient.execute(httpGet);  
			               if (httpResponse.getStatusLine().getStatusCode() == 200) {  
		            	   HttpEntity entity = httpResponse.getEntity();
		            	   String response =EntityUtils.toString(entity, "utf-8");  	 
                        LogUtils.w(response);
                        JSONObject jo = new JSONObject(response);
                        JSONObject data = jo.getJSONObject("data");
                        JSONArray arr = data.getJSONArray("list");
        						listData = new  ArrayList<String>();
                        // Each id is stored in its string form, whatever JSON type it has.
                        for(int i=0;arr.length()>i;i++){
                        	JSONObject list1 = arr.getJSONObject(i);
                        	  Object cnid = list1.get("id");
                        	  listData.add(cnid.toString());
                        }
     				       Message message=new Message();
                             message.what=2;
                             // Sent only after a 200 status and a clean parse. On failure this
                             // thread just prints the exception and shows no toast.
                             myHandler.sendMessage(message);
			               }  
			           } catch (Exception e) {  
			               e.printStackTrace();  
			           } finally {
			               httpCient.getConnectionManager().shutdown();
			           }  
			       }  
			   } 
				
				
				
				
				
				class MyThread implements Runnable {
					@SuppressWarnings("deprecation")
			       public void run() {
			           HttpClient httpCient= new DefaultHttpClient();
			           String userId = mSpUtil.getString("userid", "");
			           // The response is read as data.user. A missing "data" or "user" object
			           // throws and leads to the error toast below.
			           String url="http://api.example:8081/globle/api/user/info?userId="+userId;
			           HttpGet httpGet=new HttpGet(url);
			           try {  
			               HttpResponse httpResponse = httpCient.execute(httpGet);  
			               if (httpResponse.getStatusLine().getStatusCode() == 200) {  
		            	   HttpEntity entity = httpResponse.getEntity();
		            	   String response =EntityUtils.toString(entity, "utf-8");  	 
                        LogUtils.w(response);
                        JSONObject jo = new JSONObject(response);
                        JSONObject data = jo.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        	  // optString falls back to the text "null" when a key is missing. The
                        	  // handler later tests for that text to show a placeholder nickname.
                        	  Object nickname = user.optString("nickname", "null");
                        	  Object points = user.optString("points", "null");
                        	  Object headUrl = user.optString("headUrl", "null");
                        	  Object username = user.optString("username", "null");
                        	  Object mobile = user.optString("mobile", "null");
                        	  Object email = user.optString("email", "null");
                        	  Object sex = user.optString("sex", "null");
                        	  Object birthday = user.optString("birthday", "null");
                        	  String sourceStr = birthday.toString();  
		            	        // Keeps only the part before the first space, so "A B" becomes
		            	        // "A". An empty birthday splits to [""], so index 0 always exists.
		            	        String[] sourceStrArray = sourceStr.split(" ");  
		            	          gNickName = nickname.toString();
		            		      gPoints = points.toString();
		            		      gHeadUrl = headUrl.toString();
		            		      gUserName = username.toString();
		            		      gSex = sex.toString();
		            		      gMoble = mobile.toString();
		            		      gEmail = email.toString();
		            		      gBirth = sourceStrArray[0];
     				       Message message=new Message();
                             message.what=1;
                             myHandler.sendMessage(message);
			               }  
			           } catch (Exception e) {  
			               e.printStackTrace();  
			               // Any exception while requesting or parsing shows a connection-error
			               // toast. A non-200 status shows nothing.
			               ToastUtil.showMessage(UserActivity.this, R.string.toast_error_connect);
			           } finally {
			               httpCient.getConnectionManager().shutdown();
			           }  
			       }  
			   } 
				
				   class MyHandler extends Handler{
					public MyHandler(){}  
			        public MyHandler(Looper L){   
			            super(L);   
			        }  
			        @Override  
			        public void handleMessage(Message msg) {  
			            switch (msg.what) {  
			            case 1:  
			                // The text "null" marks a missing nickname, so the label shows a
			                // placeholder in red instead.
			                if(gNickName.equals("null")){
			                	mTvNickName.setText("暂无昵称");
			                	mTvNickName.setTextColor(Color.parseColor("#FF0000"));
			                }else{
			                mTvNickName.setText(gNickName);
			                }
			                // These saved values let other screens read the profile from
			                // preferences without another request.
			                mSpUtil.put("headurl", gHeadUrl);
			                mSpUtil.put("nickname", gNickName);
			                mSpUtil.put("sex", gSex);
			                mSpUtil.put("birth", gBirth);
			                mSpUtil.put("moble", gMoble);
			                mSpUtil.put("email", gEmail);
			                mSpUtil.put("username", gUserName);
			                // Called after headurl is saved, so the newly fetched avatar URL is
			                // the one displayed.
			                setheadurl();
			            	    break;  
			            default:  
			                break;  
			            }  
			            super.handleMessage(msg);
			        }  
				   }
				   
				   MyHandler myHandler;
}
