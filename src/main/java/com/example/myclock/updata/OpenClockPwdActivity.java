/*
 * Screen that turns a lock identification code typed by the user into an open password by calling
 * ClockDetailActivity.getClockPwd and showing the result.
 */
package com.example.myclock.updata;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.clock.ClockDetailActivity;
import com.example.myclock.utils.ToastUtil;

/**
 * 获取开锁密码:输入锁的初始码(8位十六进制,输入限制见布局),算出6位开锁密码
 */
public class OpenClockPwdActivity extends BaseActivity {
	private EditText mClocknum;
	private TextView mGetPwd, mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openclockpwd);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mClocknum = (EditText) findViewById(R.id.et_clocknum);
		mGetPwd = (TextView) findViewById(R.id.tv_getpwd);
		mPwd = (TextView) findViewById(R.id.tv_pwd);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mGetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a too-short input is rejected here; at 8 or more characters the text goes
				// straight to the calculation.
				if (mClocknum.getText().toString().length() < 8) {
					ToastUtil.showMessage(OpenClockPwdActivity.this, "识别码长度不符!");
				} else {
					// Any exception from the calculation is printed, and the previous result stays
					// on screen.
					try {
						mPwd.setText(ClockDetailActivity.getClockPwd(mClocknum.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {}

	@Override
	protected String initTitleCenterString() {
		return "获取开锁密码";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
