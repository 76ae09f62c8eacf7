/*
 * Covers the two forgotten-password routes reached from LoginActivity: answering security
 * questions and entering an SMS code. withQuestions prepares a user through the API, and resetBy
 * walks to the chosen route. newPasswordLogsIn finishes each successful case by proving that the
 * new hashed password logs in. Failures are checked by their toast and by no further activity
 * being started.
 */
package com.example.myclock.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.myclock.AppHarness;
import com.example.myclock.R;
import com.example.myclock.user.UserPwdSet;

import org.junit.Test;

public class ResetPasswordTest extends AppHarness {

	@Test
	public void securityQuestionsSetNewPassword() throws Exception {
		withQuestions("13600000021");
		Activity ask = resetBy("13600000021", R.id.tv_question);
		assertTrue(ask instanceof UserSafeQuestionActivity);
		// Question ids 1, 3 and 4 set by withQuestions are the first, third and fourth titles of
		// the question list, shown here in that order between their answer fields.
		waitFor(() -> texts(ask).contains("您母亲的姓名是？\n请输入答案\n问题二\n您的出生地是？\n请输入答案\n问题三\n您小学的校名是？"));
		answer(ask, "张三", "北京", "实验小学");
		Activity set = clickAndFollow(ask, R.id.tv_ok);
		assertTrue(set instanceof UserSetNewPasswordActivity);
		assertTrue(newPasswordLogsIn(set, "13600000021", "fresh21"));
		// The answers must not reach the verify call as a query string carrying the user name.
		assertFalse(accessLog().contains("verify?username=13600000021"));
	}

	@Test
	public void wrongAnswerAndMissingQuestionsAreRefused() throws Exception {
		withQuestions("13600000022");
		Activity ask = resetBy("13600000022", R.id.tv_question);
		waitFor(() -> texts(ask).contains("您的出生地是？"));
		// Only the second answer differs (上海 instead of 北京), and that alone must fail the check.
		answer(ask, "张三", "上海", "实验小学");
		ask.findViewById(R.id.tv_ok).performClick();
		assertEquals("密保验证失败", toast());
		assertNull(shadowOf(ask).getNextStartedActivity());

		// A user registered without questions takes the other branch: the screen closes itself
		// right after the toast.
		register("13600000023", "old23");
		Activity none = resetBy("13600000023", R.id.tv_question);
		assertEquals("密保问题未完善", toast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void smsCodeSetsNewPassword() throws Exception {
		register("13600000024", "old24");
		Activity code = resetBy("13600000024", R.id.tv_sms);
		assertTrue(code instanceof UserSetCodeActivity);
		// Pressing next before a code is typed must stop with a toast and start nothing.
		code.findViewById(R.id.tv_next).performClick();
		assertEquals("验证码不能为空", toast());
		assertNull(shadowOf(code).getNextStartedActivity());
		// Reads back the last code sent to this number; the reset is accepted with such a code as
		// well as with a code from the question check.
		type(code, R.id.et_code, data(http("stub/sms?mobile=13600000024")).get("code").getAsString());
		Activity set = clickAndFollow(code, R.id.tv_next);
		assertTrue(set instanceof UserSetNewPasswordActivity);
		assertTrue(newPasswordLogsIn(set, "13600000024", "fresh24"));
	}

	/** A user whose questions 1, 3, 4 are answered 张三, 北京, 实验小学. */
	private static void withQuestions(String mobile) throws Exception {
		register(mobile, "old");
		String id = data(http("globle/api/user/id?userIdent=" + mobile)).get("userId").getAsString();
		// Answers go as one comma-joined, URL-encoded value that the API splits on commas, so no
		// answer may contain a comma.
		http("globle/api/user/questions/commit?userId=" + id + "&questionIds=1,3,4&answers="
				+ java.net.URLEncoder.encode("张三,北京,实验小学", "UTF-8"));
	}

	/** LoginActivity → 忘记密码 → user name → one of the two ways. */
	private static Activity resetBy(String mobile, int way) throws Exception {
		Activity reset = clickAndFollow(launch(), R.id.tv_forget);
		assertTrue(reset instanceof UserResetPwdActivity);
		type(reset, R.id.et_username, mobile);
		// way is the id of the button for the chosen route, so the returned activity is whatever
		// that button opens.
		return clickAndFollow(reset, way);
	}

	private static void answer(Activity ask, String a1, String a2, String a3) {
		type(ask, R.id.safeq_et_1, a1);
		type(ask, R.id.safeq_et_2, a2);
		type(ask, R.id.safeq_et_3, a3);
	}

	/** Sets the new password, comes back to LoginActivity and logs in with it. */
	private static boolean newPasswordLogsIn(Activity set, String mobile, String password) throws Exception {
		type(set, R.id.et_newpwd, password);
		type(set, R.id.et_newpwdag, password);
		Activity login = clickAndFollow(set, R.id.tv_next);
		assertEquals("密码修改成功", toast());
		assertTrue(login instanceof LoginActivity);
		assertFalse(accessLog().contains(UserPwdSet.Md5(password)));
		return http("globle/api/user/login?username=" + mobile + "&password=" + UserPwdSet.Md5(password)).contains("\"status\":0");
	}
}
