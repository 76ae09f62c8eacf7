/*
 * Drives registration end to end through Robolectric and checks both the screens and what the
 * backend then holds. Each test starts from launch() and follows clicks from one activity to the
 * next. Verification codes are read back through the stub/sms call rather than a phone. The
 * password checks compare against UserPwdSet.Md5, so they hold only while the app sends passwords
 * in that hashed form.
 */
package com.example.myclock.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.myclock.AppHarness;
import com.example.myclock.R;
import com.example.myclock.user.UserPwdSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppHarness {

	@Test
	public void newAccountRegistersAndLogsIn() throws Exception {
		Activity reg = clickAndFollow(launch(), R.id.tv_register);
		assertTrue(reg instanceof UserRegisterActivity);
		type(reg, R.id.register_et_phone, "13700000011");
		reg.findViewById(R.id.tv_getvalidate).performClick();
		// 验证码发出后开始倒计时
		TextView get = reg.findViewById(R.id.tv_getvalidate);
		// The button switching to its resend countdown is the sign that the code request went
		// through, so the code can be read back next.
		waitFor(() -> get.getText().toString().startsWith("重新发送（"));
		type(reg, R.id.register_et_validate, data(http("stub/sms?mobile=13700000011")).get("code").getAsString());
		Activity pwd = clickAndFollow(reg, R.id.register_tv_next);
		assertTrue(pwd instanceof UserPwdSetActivity);
		type(pwd, R.id.et_pwd, "newpass1");
		type(pwd, R.id.et_pwdag, "newpass1");
		Activity login = clickAndFollow(pwd, R.id.tv_next);
		assertEquals("注册成功", toast());
		assertTrue(login instanceof LoginActivity);
		assertTrue(data(http("globle/api/user/id?userIdent=13700000011")).has("userId"));
		// The access log keeps only method and URL, so the hash being absent means the password
		// did not travel in a query string.
		assertFalse(accessLog().contains(UserPwdSet.Md5("newpass1")));
		// The server compares the stored password exactly as sent, so this login works only if
		// registration sent the MD5 form.
		assertTrue(http("globle/api/user/login?username=13700000011&password=" + UserPwdSet.Md5("newpass1")).contains("\"status\":0"));
	}

	@Test
	public void malformedNumberAndPasswordMismatchAreRefused() throws Exception {
		Activity reg = clickAndFollow(launch(), R.id.tv_register);
		type(reg, R.id.register_et_phone, "12700000012");
		reg.findViewById(R.id.tv_getvalidate).performClick();
		assertEquals("请正确输入手机号码", toast());
		// Status 1 from stub/sms means no code was ever sent to this number, so the number
		// starting 12 was refused before any request.
		assertTrue(http("stub/sms?mobile=12700000012").contains("\"status\":1"));

		// Opened directly with phone and validate extras, so the mismatch check runs without going
		// through the SMS step.
		Activity pwd = start(new Intent(RuntimeEnvironment.getApplication(), UserPwdSetActivity.class)
				.putExtra("phone", "13700000012").putExtra("validate", "123456"));
		type(pwd, R.id.et_pwd, "abc123");
		type(pwd, R.id.et_pwdag, "abc124");
		pwd.findViewById(R.id.tv_next).performClick();
		assertEquals("新密码不一致！", toast());
		assertNull(shadowOf(pwd).getNextStartedActivity());
	}

	@Test
	public void termsLinkOpensPrivacyPage() throws Exception {
		Activity reg = clickAndFollow(launch(), R.id.tv_register);
		Activity web = clickAndFollow(reg, R.id.register_tv_protocol);
		assertTrue(web instanceof WebViewActivity);
		assertTrue(texts(web).startsWith("服务条款和隐私政策\n"));
		WebView view = web.findViewById(R.id.wv_web);
		assertEquals("file:///android_asset/privacy.htm", shadowOf(view).getLastLoadedUrl());
	}
}
