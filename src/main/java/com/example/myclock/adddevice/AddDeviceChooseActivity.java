/*
 * Shows the add-device screen and sends the user down one of two ways of adding a device. Tapping
 * the auto option opens the QR-code capture screen with the extra "key" set to "device". Tapping
 * the other option opens the manual entry screen. onCreate must run findViews before initViews,
 * because the click listeners are attached to the layouts that findViews looks up.
 */
package com.example.myclock.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.qr_codescan.MipcaActivityCapture;

/**
 * 添加设备选择
 */
public class AddDeviceChooseActivity extends BaseActivity {
	private LinearLayout mLLauto, mLLnoauto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevicechoose);

		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	@Override
	protected void findViews() {
		mLLauto = (LinearLayout) findViewById(R.id.ll_auto);
		mLLnoauto = (LinearLayout) findViewById(R.id.ll_noauto);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mLLauto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceChooseActivity.this,
						MipcaActivityCapture.class);
				intent.putExtra("key", "device");
				startActivity(intent);
			}
		});
		mLLnoauto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceChooseActivity.this,
						AddDeviceNoAutoActivity.class);
				startActivity(intent);
			}
		});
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
		// No right-hand title button is supplied for this screen.
		return null;
	}

}
