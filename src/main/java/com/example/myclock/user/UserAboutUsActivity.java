package com.example.myclock.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;

/**
 * 关于我们:应用名称和版本号
 */
public class UserAboutUsActivity extends BaseActivity {
	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mVersion = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		try {
			mVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {}

	@Override
	protected String initTitleCenterString() {
		return "关于我们";
	}

	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
