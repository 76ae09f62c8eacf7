package com.example.myclock.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;

/**
 * 个人信息:显示个人中心保存的用户信息,进入修改昵称、修改密码、密保问题设置
 */
public class UserInfomationActivity extends BaseActivity {
	private TextView mNickName, mUserName, mMoble, mEmail, mSex, mBirth;
	private LinearLayout mSetNickName, mSetPwd, mSetQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mNickName = (TextView) findViewById(R.id.tv_nickname);
		mUserName = (TextView) findViewById(R.id.tv_username);
		mMoble = (TextView) findViewById(R.id.tv_moble);
		mEmail = (TextView) findViewById(R.id.tv_email);
		mSex = (TextView) findViewById(R.id.tv_sex);
		mBirth = (TextView) findViewById(R.id.tv_birth);
		mSetNickName = (LinearLayout) findViewById(R.id.ll_nickname);
		mSetPwd = (LinearLayout) findViewById(R.id.ll_pwd);
		mSetQuestion = (LinearLayout) findViewById(R.id.ll_question);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mSetNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfomationActivity.this, UserNickNameSet.class));
			}
		});
		mSetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfomationActivity.this, UserPwdSet.class));
			}
		});
		mSetQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfomationActivity.this, UserQuestionSettingActivity.class));
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {}

	@Override
	protected String initTitleCenterString() {
		return "个人信息";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改昵称等返回后刷新
		showSp(mNickName, "nickname");
		showSp(mUserName, "username");
		showSp(mMoble, "moble");
		showSp(mEmail, "email");
		showSp(mSex, "sex");
		showSp(mBirth, "birth");
	}

	// 未设置的值(接口返回null)显示"未设置"
	private void showSp(TextView tv, String key) {
		String value = mSpUtil.getString(key, "");
		tv.setText(value.equals("") || value.equals("null") ? "未设置" : value);
	}
}
