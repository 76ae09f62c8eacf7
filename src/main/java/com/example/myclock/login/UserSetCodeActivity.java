/*
 * Screen where the user types a received verification code. It then opens
 * UserSetNewPasswordActivity with that code and the user name forwarded from its own launching
 * intent. Nothing is checked against the server here.
 */
package com.example.myclock.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.utils.ToastUtil;

/**
 * 说明:密保手机
 */
public class UserSetCodeActivity extends BaseActivity {
	private EditText mEtcode;
	private TextView mNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_code);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mEtcode = (EditText) findViewById(R.id.et_code);
		mNext = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = getIntent().getStringExtra("name");
				// Only emptiness is checked; the code is judged later by the password-change
				// request that carries it.
				if(mEtcode.getText().toString().equals("")){
					ToastUtil.showMessage(UserSetCodeActivity.this, "验证码不能为空");
				}else{
					Intent i = new Intent(UserSetCodeActivity.this,UserSetNewPasswordActivity.class);
					// The name is relayed unchanged, so this screen needs a name extra for the
					// next request to carry one.
					i.putExtra("name", name);
					i.putExtra("code", mEtcode.getText().toString());
					startActivity(i);

				}
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected String initTitleCenterString() {
		return null;
	}
	

}
