/*
 * Collects the Wi-Fi name, Wi-Fi password and gateway number for pairing and passes them to
 * ScanGatewayActivity. The Wi-Fi name is prefilled from the current connection. The gateway number
 * can be typed, or filled from a QR scan started for a result. An image button toggles password
 * masking.
 */
package com.example.myclock.addbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.esp.EspWifiAdminSimple;
import com.example.myclock.utils.ToastUtil;
import com.example.qr_codescan.MipcaActivityCapture;

public class SetGatewayActivity extends BaseActivity {
	private TextView mTvScan;
	private ImageView mHidepwd;
	private ImageView mSctwo;
	private EditText mEtWlanName;
	private EditText mEtWlanPwd;
	private EditText mEtgatenum;
	private EspWifiAdminSimple mWifiAdmin;
	/**
	 * True while the password is masked; initViews starts the field masked so the flag and the
	 * field agree.
	 */
	private boolean ishide = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_set);
		mWifiAdmin = new EspWifiAdminSimple(this);
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}
	@Override
	protected void findViews() {
		mTvScan = (TextView) findViewById(R.id.tv_save);
		mEtWlanName = (EditText) findViewById(R.id.et_walnname);
		mEtWlanPwd = (EditText) findViewById(R.id.et_wlanpwd);
		mEtgatenum = (EditText) findViewById(R.id.et_xvnum);
		mHidepwd = (ImageView) findViewById(R.id.iv_hidepwd);
		mSctwo = (ImageView) findViewById(R.id.iv_sctwo);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		mEtWlanPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mTvScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mEtgatenum.getText().toString();
				String pwd = mEtWlanPwd.getText().toString();
				String name = mEtWlanName.getText().toString();
				// Only the gateway number is required; an empty Wi-Fi name or password is still
				// passed on.
				if(code.equals("")){
					ToastUtil.showMessage(SetGatewayActivity.this, "请输入网关编号");
				}else{
					Intent i = new Intent(SetGatewayActivity.this,ScanGatewayActivity.class);
					// These extra keys must match the ones read in ScanGatewayActivity.initData.
					i.putExtra("code_id", code);
					i.putExtra("wlanpwd", pwd);
					i.putExtra("wlanname", name);
					startActivity(i);
				}
			}
		});
		mHidepwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ishide) {
					// HideReturnsTransformationMethod shows the password text as typed.
					mEtWlanPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		            ishide=false;
		        }
		        else {
		        	mEtWlanPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		            ishide=true;
		        }
			}
		});
		mSctwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SetGatewayActivity.this,MipcaActivityCapture.class);
				// Request code 1000 is the one matched in onActivityResult.
				i.putExtra("key", "gateway");
	            startActivityForResult(i, 1000);	
			}
		});
		
	}
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	    super.onActivityResult(requestCode, resultCode, data);
            // Only result code 1001 for request 1000 is accepted, so a cancelled scan leaves the
            // field unchanged.
            if(requestCode == 1000 && resultCode == 1001){
            	    String value = data.getStringExtra("result");
            	    mEtgatenum.setText(value.toString());
                }
    	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	    String apSsid = mWifiAdmin.getWifiConnectedSsid();
	    // When no connected SSID is reported, the field is cleared instead.
	    if(apSsid!=null){
	    	mEtWlanName.setText(apSsid);	
	    }else{
	    	mEtWlanName.setText("");
	    }
	}
	@Override
	protected String initTitleCenterString() {
		return null;
	}
	@Override
	protected View initTitleRightButton() {
		return null;
	}
}
