// Stand-in for the QR code scanner library's MipcaActivityCapture (it needs a camera, which is not
// here): a screen built in code with a text field in place of the camera and an OK button; OK
// answers result code 1001 with the typed text as the String extra "result" and finishes.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {

	private EditText mEtResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mEtResult = new EditText(this);
		mEtResult.setHint("二维码内容");
		layout.addView(mEtResult, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", mEtResult.getText().toString());
				setResult(1001, data);
				finish();
			}
		});
		layout.addView(ok, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}
}
