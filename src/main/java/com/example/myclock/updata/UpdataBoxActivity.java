/*
 * Gateway (box) settings screen opened with "gatewayname" and "gatewayid" extras. Renaming builds
 * one Command11Json change holding the new name and the box's sync id, wraps it in a MsgJson with
 * a random message number and sends it as USETABLE through mWsService. Unbinding sends a similar
 * change keyed by the user-gateway sync id, then a DBSYN_DEVICE request carrying the stored sync
 * time of table 1. Both actions close the screen right after sending, without waiting for a reply;
 * the third button opens AuthorizeActivity.
 */
package com.example.myclock.updata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.authorize.AuthorizeActivity;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.GatewayListJson;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.beanjson.TimeJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.utils.SocketHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑盒子信息界面:修改名称、解除绑定、授权用户
 */
public class UpdataBoxActivity extends BaseActivity {
	private EditText mBoxName;
	private TextView mSet, mDel, mAuthorize;
	private String gatewayid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatabox);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mBoxName = (EditText) findViewById(R.id.et_boxname);
		mSet = (TextView) findViewById(R.id.tv_set);
		mDel = (TextView) findViewById(R.id.tv_del);
		mAuthorize = (TextView) findViewById(R.id.tv_authorize);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mBoxName.setText(getIntent().getStringExtra("gatewayname"));
		mSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 网关表(device_gateway)中该盒子的同步id
				String syncid = null;
				// Scans every stored gateway; the last row with a matching id wins, and with no
				// match sync_id is sent as null.
				for (GatewayListJson g : MyApplication.getDb().select()) {
					if (g.getGatewayid().equals(gatewayid))
						syncid = g.getSync_id();
				}
				// 编辑盒子名称
				List<Command11Json> list = new ArrayList<Command11Json>();
				Command11Json tb = new Command11Json();
				tb.setTabNo(2);
				tb.setfType(2);
				Map<String, Object> map = new HashMap<String, Object>();
				// The name is sent as typed, including an empty string.
				map.put("name", mBoxName.getText().toString());
				map.put("sync_id", syncid);
				tb.setfData(map);
				list.add(tb);
				MsgJson value = new MsgJson();
				value.setMsgNo(randomInt());
				value.setDatas(list);
				SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
				finish();
			}
		});
		mDel.setOnClickListener(new View.OnClickListener() {
			@Override // 解除绑定:删除用户与网关的绑定
			public void onClick(View v) {
				// Falls back to an empty user id when none is saved.
				String userid = mSpUtil.getString("userid", "");
				List<Command11Json> list = new ArrayList<Command11Json>();
				Command11Json tb = new Command11Json();
				tb.setTabNo(1);
				tb.setfType(3);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sync_id", MyApplication.getDb().getSyncID(gatewayid, userid));
				tb.setfData(map);
				list.add(tb);
				MsgJson value = new MsgJson();
				value.setMsgNo(randomInt());
				value.setDatas(list);
				SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
				// 发送同步
				List<TimeJson> obj = new ArrayList<TimeJson>();
				TimeJson info = new TimeJson();
				info.setTabNo(1);
				info.setfTime(MyApplication.getDb().getFTime(1, userid));
				obj.add(info);
				SocketHelper.sendRequest(mWsService, MsgType.DBSYN_DEVICE, obj);
				finish();
			}
		});
		mAuthorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UpdataBoxActivity.this, AuthorizeActivity.class));
			}
		});
	}

	// 随机生成消息序列号10^9
	private int randomInt() {
		// Sums floor(random*10^k) for k=0..8; the k=0 term is always 0, so results fall in
		// 0..111111102, well inside int range.
		int r = 0;
		for (int i = 0, j = 1; i < 9; i++, j *= 10) {
			r += (int) (Math.random() * j);
		}
		return r;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Read in initData, which onCreate runs before initViews, so the click handlers see it
		// set.
		gatewayid = getIntent().getStringExtra("gatewayid");
	}

	@Override
	protected String initTitleCenterString() {
		return "编辑盒子信息";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
