/*
 * Tests the login screen: launching opens LoginActivity with its labels, empty fields are refused
 * with a toast, a registered user reaches HomeActivity and its loading dialog closes once the
 * long-connection login is answered, a wrong password shows the server's message, and a stored
 * token skips straight to home. Expected server messages are fetched live through the harness http
 * call rather than written into the test.
 */
package com.example.myclock.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.example.myclock.AppHarness;
import com.example.myclock.R;
import com.example.myclock.home.HomeActivity;
import com.example.myclock.user.UserPwdSet;
import com.example.myclock.utils.SpUtil;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppHarness {

	@Test
	public void launcherOpensLoginWithItsFields() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof LoginActivity);
		String texts = texts(activity);
		// Passing the collected text as the assertion message shows everything on screen when a
		// label is missing.
		for (String text : new String[] { "用户名/手机号", "密码", "登录", "注册" })
			assertTrue(texts, texts.contains(text));
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		Activity activity = launch();
		activity.findViewById(R.id.tv_login).performClick();
		assertEquals("用户名或密码不能为空！", toast());
		// A refused login must not start any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void registeredUserLogsInAndHomeConnects() throws Exception {
		register("13900000001", "secret1");
		Activity home = login("13900000001", "secret1");
		assertTrue(home instanceof HomeActivity);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// 1秒后发出msgType 1登录,应答到达后关闭加载框
		waitFor(() -> !loading.isShowing());
		// The stored pwd preference holds the Md5 hash of the password, not the plain text.
		assertEquals(UserPwdSet.Md5("secret1"), SpUtil.getInstance(home).getString("pwd", ""));
		// 密码在请求体中,不进链接
		assertFalse(accessLog().contains("login?username=13900000001"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		register("13900000002", "secret2");
		Activity login = loginForm("13900000002", "wrong");
		login.findViewById(R.id.tv_login).performClick();
		String toast = toast();
		// The expected text is the msg the server returns for the same username and hashed wrong
		// password, sent as query parameters.
		assertEquals(msgOf("globle/api/user/login?username=13900000002&password=" + UserPwdSet.Md5("wrong")), toast);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedTokenGoesStraightHome() throws Exception {
		SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
		// With both token and pwd stored, launching LoginActivity starts HomeActivity at once, and
		// LoginActivity is not finishing at that point.
		sp.put("token", "t");
		sp.put("pwd", "p");
		Activity login = launch();
		assertFalse(login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static String msgOf(String path) throws Exception {
		// Returns the msg field of the JSON the server returns for the given path.
		return JsonParser.parseString(http(path)).getAsJsonObject().get("msg").getAsString();
	}
}
