/*
 * Edits one device: it shows the device name and a stored 8-character hex lock code, saves the
 * code to the local database, and sends a rename or delete request through the socket service. The
 * intent extras "devicename", "deviceid" and "syncid" feed the whole screen, so the caller has to
 * supply them. onCreate runs findViews before initViews because initViews reads and sets listeners
 * on the bound views. Both buttons build a one-entry Command11Json list, wrap it in a MsgJson with
 * a random message number, send it as USETABLE and then close the screen.
 */
package com.example.myclock.updata;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑设备信息界面
 */
public class UpdataClockActivity extends BaseActivity {
	private EditText mClocknum, mClockName;//锁识别码
    private TextView mSet,mDel;
    private ImageView mHidepwd;
    /**
     * True while the code field shows masked characters. The eye icon flips it.
     */
    private boolean ishide = true;//标记识别码是否显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updataclock);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		mClocknum = (EditText)findViewById(R.id.tv_clocknum);
		mSet = (TextView)findViewById(R.id.tv_set);
		mDel = (TextView)findViewById(R.id.tv_del);
		mClockName = (EditText)findViewById(R.id.et_clockname);
		mHidepwd = (ImageView)findViewById(R.id.iv_hidepwd);
		
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mClockName.setText(getIntent().getStringExtra("devicename"));//从上一个页面传过来的设备名字
		//从数据库中查询旧的锁识别码填入输入框中
		String cnum = MyApplication.getDb().getClockNum(getIntent().getStringExtra("deviceid"));
		// The database returns the text "false" when no code is stored for this device id, so the
		// field starts empty instead of showing that word.
		if(cnum.equals("false")){
			mClocknum.setText("");
		}else{
			mClocknum.setText(cnum);
		}
		mClocknum.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文显示，即***
		// Together with the length check in the Set handler, only codes of exactly 8 characters
		// reach the database. For example, 7 typed characters give the mismatch toast, and a 9th
		// cannot be typed.
		mClocknum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});//限制输入长度为8位
		// Only digits and a-f/A-F can be typed. TYPE_CLASS_TEXT keeps a text keyboard, so the
		// letters can be reached.
		mClocknum.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char [] numberChars={'1','2','3','4','5','6','7','8','9','0',
						'a','b','c','d','e','f','A','B','C','D','E','F'};//限制输入所带有的元素
				return numberChars;
			}
			
			@Override
			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_TEXT;
			}
		});
		mSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClocknum.getText().toString().length()<8){//如果识别码<8位，提示不符合要求
					ToastUtil.showMessage(UpdataClockActivity.this,"识别码长度不符!");
				}else{
					
					List<String> listkey = new ArrayList<String>();
					List<String> listvalue = new ArrayList<String>();
					listkey.add("device_code");
					listkey.add("clocknum");
					listvalue.add(getIntent().getStringExtra("deviceid"));//往数据库插入锁识别码
					listvalue.add(mClocknum.getText().toString());
					if(!mClocknum.getText().toString().equals("")){
						// The code is looked up again here. If there is no row yet ("false"), a
						// new row is inserted; otherwise the existing row for this device id is
						// updated.
						if(MyApplication.getDb().getClockNum(getIntent().getStringExtra("deviceid")).equals("false")){
							MyApplication.getDb().inSert("device_clock_number", listkey, listvalue);
						}else{
							MyApplication.getDb().upData("device_clock_number", listkey, listvalue, 0);
						}
					}
					
					//编辑设备名称
					List<Command11Json> list = new ArrayList<Command11Json>();
					Command11Json tb = new Command11Json();
					// This screen sends fType 2 for a rename. The payload is the new name plus the
					// device's sync id.
					tb.setTabNo(12);
					tb.setfType(2);
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("name", mClockName.getText().toString());
					map.put("sync_id", getIntent().getStringExtra("syncid"));
					tb.setfData(map);
					list.add(tb);
					MsgJson value = new MsgJson();
					value.setMsgNo(randomInt());
					value.setDatas(list);
					SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
					// The screen closes right after the request is handed to SocketHelper, without
					// waiting for a reply.
					finish();
				}
			}
		});
		
		mDel.setOnClickListener(new View.OnClickListener() {
			@Override//删除一个设备的时候
			public void onClick(View v) {
				List<Command11Json> list = new ArrayList<Command11Json>();
				Command11Json tb = new Command11Json();
				tb.setTabNo(12);
				// Same table number as the rename, but fType 3 with a payload of tab_id and sync
				// id, sent for a delete.
				tb.setfType(3);
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("tab_id", 12);
				map.put("sync_id", getIntent().getStringExtra("syncid"));
				tb.setfData(map);
				list.add(tb);
				MsgJson value = new MsgJson();
				value.setMsgNo(randomInt());
				value.setDatas(list);
				SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
				finish();
			}
		});
		mHidepwd.setOnClickListener(new View.OnClickListener() {//密文明文显示切换
			@Override
			public void onClick(View v) {
				// Switches between plain and masked display and keeps ishide in step, so the next
				// tap reverses the change.
				if(ishide){
					mClocknum.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ishide =false;
				}else{
					mClocknum.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ishide =true;
				}
			}
		});
	}
	//随机生成消息序列号10^9
	private int randomInt(){
		// Sums nine terms, where term i is a random whole number from 0 to 10^i - 1. The first
		// term (j=1) is always 0. The sum therefore ranges from 0 to 111111102 and never overflows
		// an int.
		int r=0;
		for(int i=0,j=1;i<9;i++,j*=10){
			r+=(int)(Math.random()*j);
		}
		return r;
	}
	@Override
	protected void initData(Bundle savedInstanceState) {}
	@Override
	protected String initTitleCenterString() {
		return "编辑设备信息";
	}
	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
