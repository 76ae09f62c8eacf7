/*
 * Lets the user type one or more device codes and send them all to the server as one add request,
 * then reacts to the reply. The add button builds a new input row and a matching icon row, and a
 * click on the icon column removes the newest row. num keeps the row count, so the add handler,
 * the remove handler and the send loop agree on which tags exist. Send reads each row's text and
 * wraps each code, with the stored gateway id, into a table-12 add command. All commands go over
 * the websocket service as one USETABLE message, and onWsReceive then either reports success and
 * returns to the clock list or shows the failure reason.
 */
package com.example.myclock.adddevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.home.ClockListActivity;
import com.example.myclock.utils.DensityUtil;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接设备
 */
public class AddDeviceNoAutoActivity extends BaseActivity {

	private LinearLayout mAdd, mLlicon, mLledit;
	private TextView mTvSend;
	/**
	 * Rows currently shown, counting the first row that comes from the layout, so it starts at 1
	 * and never drops below 1; row n's views carry tags ending in n.
	 */
	private int num = 1;// 添加的个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addview);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void onWsReceive(Context context, Intent intent) {
		super.onWsReceive(context, intent);
		int msgType = intent.getIntExtra("msgType", 0);
		// A missing result defaults to -1, which falls into the failure branch.
		int result = intent.getIntExtra("result", -1);
		String reason = intent.getStringExtra("reason");
		switch (msgType) {
		case MsgType.USETABLE:
			if (result == 0) {
				ToastUtil.showMessage(AddDeviceNoAutoActivity.this, "设备添加成功！");
				Intent intent2 = new Intent(AddDeviceNoAutoActivity.this,
						ClockListActivity.class);
				// If the clock list is already in the task, CLEAR_TOP finishes the activities
				// above it, this one included.
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
			} else {
				ToastUtil.showMessage(AddDeviceNoAutoActivity.this, "设备添加失败："
						+ reason);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		mLledit = (LinearLayout) findViewById(R.id.ll_editid);
		mLlicon = (LinearLayout) findViewById(R.id.ll_icon);
		mAdd = (LinearLayout) findViewById(R.id.iv_addview);
		mTvSend = (TextView) findViewById(R.id.tv_send);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// num is raised first so every tag and the "ID:n" label below use the new row's
				// number; e.g. from 1 this row becomes 2, with tags lledit2, edit2, line2, icon2
				// and image2.
				num++;
				// id行
				LinearLayout llt = new LinearLayout(
						AddDeviceNoAutoActivity.this);
				llt.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(AddDeviceNoAutoActivity.this, 50));
				llt.setLayoutParams(params);
				llt.setTag("lledit" + String.valueOf(num));
				mLledit.addView(llt);
				// 文字
				TextView tx = new TextView(AddDeviceNoAutoActivity.this);
				LinearLayout.LayoutParams txparam = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(AddDeviceNoAutoActivity.this, 50),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txparam.gravity = Gravity.CENTER;
				txparam.setMargins(
						DensityUtil.dip2px(AddDeviceNoAutoActivity.this, 20),
						0, 0, 0);
				tx.setTextColor(Color.parseColor("#000000"));
				tx.setText("ID:" + String.valueOf(num));
				tx.setLayoutParams(txparam);
				llt.addView(tx);
				// 输入
				LinearLayout.LayoutParams edparam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				LayoutInflater lf = LayoutInflater
						.from(AddDeviceNoAutoActivity.this);
				View vi = lf.inflate(R.layout.addedittext, null);
				// The send loop finds this input by its "edit"+n tag inside the "lledit"+n row, so
				// these tags must stay in step with the ones read there.
				vi.setTag("edit" + String.valueOf(num));
				llt.addView(vi, edparam);
				// 分割线
				TextView txline = new TextView(AddDeviceNoAutoActivity.this);
				LinearLayout.LayoutParams txlineparam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(AddDeviceNoAutoActivity.this, 1));
				txline.setBackgroundColor(Color.parseColor("#666666"));
				txline.setTag("line" + String.valueOf(num));
				mLledit.addView(txline, txlineparam);
				// 图标
				LinearLayout lli = new LinearLayout(
						AddDeviceNoAutoActivity.this);
				lli.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams parami = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(AddDeviceNoAutoActivity.this, 51));
				lli.setLayoutParams(parami);
				lli.setTag("icon" + String.valueOf(num));
				mLlicon.addView(lli);
				// 图片
				ImageView iv = new ImageView(AddDeviceNoAutoActivity.this);
				LinearLayout.LayoutParams ivparam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ivparam.gravity = Gravity.CENTER;
				iv.setImageResource(R.drawable.group4copy);
				iv.setTag("image" + String.valueOf(num));
				lli.addView(iv, ivparam);
			}
		});
		mLlicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 1 comes from the layout and is never removed; otherwise the newest row goes,
				// e.g. with num 3 the views tagged lledit3, line3 and icon3 are removed and num
				// becomes 2.
				if (num != 1) {
					mLledit.removeView(mLledit.findViewWithTag("lledit"
							+ String.valueOf(num)));
					mLledit.removeView(mLledit.findViewWithTag("line"
							+ String.valueOf(num)));
					mLlicon.removeView(mLlicon.findViewWithTag("icon"
							+ String.valueOf(num)));
					num--;
				}
			}
		});

		mTvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no gateway id has been saved, it is sent as an empty string.
				String gatewayid = mSpUtil.getString("gatewayid", "");
				List<Command11Json> list = new ArrayList<Command11Json>();
				MsgJson value = new MsgJson();
				// Each row from 1 to num gives one command, in row order; empty codes are sent as
				// they are, not skipped.
				for (int i = 1; i <= num; i++) {
					String codeid = "";
					if (i == 1) {
						// Row 1 is read by id from the layout; later rows are reached through
						// their tags, because every inflated input uses the same et_walnname id.
						EditText et1 = (EditText) findViewById(R.id.et_walnname);
						codeid = et1.getText().toString();
					} else {
						LinearLayout one = (LinearLayout) mLledit
								.findViewWithTag("lledit" + String.valueOf(i));
						View three = one.findViewWithTag("edit"
								+ String.valueOf(i));
						EditText et = (EditText) three
								.findViewById(R.id.et_walnname);
						codeid = et.getText().toString();
					}
					Command11Json tb = new Command11Json();
					Map<String, Object> map = new HashMap<String, Object>();
					tb.setTabNo(12);
					// fType 1 means add.
					tb.setfType(1);
					map.put("device_code", codeid);
					map.put("gateway_code", gatewayid);
					tb.setfData(map);
					list.add(tb);
				}
				// All codes go out in a single message under one random message number.
				value.setMsgNo(randomInt());
				value.setDatas(list);
				SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
			}
		});
	}

	// 生成随机消息号
	private int randomInt() {
		// Sums (int)(Math.random()*j) for j = 1, 10, … 10^8; the j = 1 term is always 0, so the
		// result lies between 0 and 111111102 and fits in an int. Values can repeat between calls.
		int r = 0;
		for (int i = 0, j = 1; i < 9; i++, j *= 10) {
			r += (int) (Math.random() * j);
		}
		return r;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected String initTitleCenterString() {
		return "添加设备";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

}
