/*
 * Exercises the user-centre screens reached from the home screen's left title-bar button: profile
 * and nickname, password change, security questions, feedback, alarm records, about page, lock
 * unlock code and logout. Each test registers its own number and logs in with password pw through
 * userCenter. userCenter waits for the loading dialog and for the saved mobile before handing back
 * the UserActivity. Results are checked on screen and through the globle/api calls, and some
 * checks read private fields by reflection.
 */
package com.example.myclock.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.myclock.AppHarness;
import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.clock.ClockDetailActivity;
import com.example.myclock.diyview.LoadingDialog;
import com.example.myclock.login.LoginActivity;
import com.example.myclock.service.WsService;
import com.example.myclock.updata.OpenClockPwdActivity;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.SpUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.backend.Backend;

public class UserCenterTest extends AppHarness {

	@Test
	public void showsUserInfoAndSetsNickname() throws Exception {
		Activity user = userCenter("13500000031");
		TextView nick = user.findViewById(R.id.nickname);
		// The red colour comes with the no-nickname placeholder, so waiting on it means the user
		// info has arrived before the text is read.
		waitFor(() -> nick.getCurrentTextColor() == Color.RED);
		assertEquals("暂无昵称", nick.getText().toString());
		Activity info = clickAndFollow(user, R.id.iv_circle_head);
		assertTrue(texts(info).contains("昵称\n未设置\n用户名\n13500000031\n手机号\n13500000031\n邮箱\n未设置"));
		Activity set = clickAndFollow(info, R.id.ll_nickname);
		assertTrue(set instanceof UserNickNameSet);
		set.findViewById(R.id.tv_next).performClick();
		assertEquals("请输入昵称", toast());
		type(set, R.id.et_nickname, "小明");
		set.findViewById(R.id.tv_next).performClick();
		// An empty nickname is refused on the spot; a filled one closes the screen once it is
		// saved.
		waitFor(set::isFinishing);
		assertEquals("小明", info("13500000031").get("nickname").getAsString());
		// 个人中心重新打开时显示user/info里的昵称
		TextView again = userCenter(next(launch())).findViewById(R.id.nickname);
		waitFor(() -> again.getText().toString().equals("小明"));
	}

	@Test
	public void changesPassword() throws Exception {
		Activity set = clickAndFollow(clickAndFollow(userCenter("13500000032"), R.id.iv_circle_head), R.id.ll_pwd);
		assertTrue(set instanceof UserPwdSet);
		type(set, R.id.et_oldpwd, "wrong");
		type(set, R.id.et_newpwd, "next32");
		type(set, R.id.et_newpwdag, "next32");
		set.findViewById(R.id.tv_next).performClick();
		// The old password x never matches, so the expected toast is the server's message for a
		// wrong old password, which the app shows as given.
		assertEquals(msg("globle/api/user/password/edit?userId=" + id("13500000032") + "&oldPassword=x&newPassword=y"), toast());
		type(set, R.id.et_oldpwd, "pw");
		type(set, R.id.et_newpwdag, "next33");
		set.findViewById(R.id.tv_next).performClick();
		assertEquals("新密码不一致！", toast());
		type(set, R.id.et_newpwdag, "next32");
		set.findViewById(R.id.tv_next).performClick();
		assertEquals("密码修改成功", toast());
		assertTrue(set.isFinishing());
		// On success the saved pwd becomes the MD5 of the new password, and that hash must not
		// show up in any logged URL.
		assertEquals(UserPwdSet.Md5("next32"), SpUtil.getInstance(set).getString("pwd", ""));
		assertFalse(accessLog().contains(UserPwdSet.Md5("next32")));
		// An empty msg is the success answer, so the new hash now logs in.
		assertEquals("", msg("globle/api/user/login?username=13500000032&password=" + UserPwdSet.Md5("next32")));
	}

	@Test
	public void setsSecurityQuestions() throws Exception {
		// 选择回调像真机一样在布局后发出(Robolectric默认在setSelection里同步回调)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			Activity set = clickAndFollow(clickAndFollow(userCenter("13500000033"), R.id.iv_circle_head), R.id.ll_question);
			assertTrue(set instanceof UserQuestionSettingActivity);
			Spinner s2 = set.findViewById(R.id.safeq_sp_2), s3 = set.findViewById(R.id.safeq_sp_3);
			waitFor(() -> s3.getSelectedItemPosition() == 2);
			// Position 0 is already taken by another spinner, so the choice is refused and the
			// second spinner goes back to the father question at position 1.
			s2.setSelection(0);
			assertEquals("当前问题已经被选择", toast());
			idle();
			assertEquals("您父亲的姓名是？", s2.getSelectedItem());
			s3.setSelection(4);
			idle();
			type(set, R.id.safeq_et_1, "甲");
			type(set, R.id.safeq_et_2, "乙");
			set.findViewById(R.id.tv_safeq_ok).performClick();
			assertEquals("请输入答案", toast());
			type(set, R.id.safeq_et_3, "丙");
			set.findViewById(R.id.tv_safeq_ok).performClick();
			assertEquals("密保问题已完善！", toast());
			String ids = "";
			for (JsonElement q : data(http("globle/api/user/questions/user?userId=" + id("13500000033"))).getAsJsonArray("list"))
				ids += q.getAsJsonObject().get("id") + ",";
			// Positions 0, 1 and 4 become question ids 1, 2 and 5, each one more than its
			// position.
			assertEquals("1,2,5,", ids);
			assertFalse(accessLog().contains("commit?userId=" + id("13500000033")));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void sendsFeedback() throws Exception {
		Activity back = clickAndFollow(userCenter("13500000034"), R.id.ll_quesback);
		assertTrue(back instanceof UserQuestionBackActivity);
		// 联系手机号取自个人中心保存的手机号
		assertEquals("13500000034", ((TextView) back.findViewById(R.id.et_getbyquestion)).getText().toString());
		back.findViewById(R.id.tv_feedsend).performClick();
		assertEquals("输入内容不能为空", toast());
		type(back, R.id.feedback_et, "门锁反应慢");
		back.findViewById(R.id.tv_feedsend).performClick();
		assertEquals("发送成功", toast());
		assertTrue(back.isFinishing());
		// The backend keeps feedback only in a private list that no API call returns, so the list
		// is read directly; start() gives the running instance.
		Field f = Backend.class.getDeclaredField("mFeedback");
		f.setAccessible(true);
		assertTrue(f.get(Backend.start()).toString().contains("content=门锁反应慢"));
	}

	@Test
	public void listsAlarmRecordsOfTheUsersGateways() throws Exception {
		Activity user = userCenter("13500000035");
		// 通过应用打开的长连接把网关GW350001和锁AA350001绑到该用户
		Field f = BaseActivity.class.getDeclaredField("mWsService");
		f.setAccessible(true);
		WsService ws = (WsService) f.get(user);
		String uid = id("13500000035");
		List<Command11Json> datas = new ArrayList<Command11Json>();
		// The bind row must come first: the lock row is accepted only for a gateway the user
		// already has, and the backend checks row by row within one batch.
		datas.add(row(1, "gateway_code", "GW350001", "user_id", uid, "level", 1));
		datas.add(row(12, "gateway_code", "GW350001", "device_code", "AA350001"));
		MsgJson<List<Command11Json>> value = new MsgJson<List<Command11Json>>();
		value.setDatas(datas);
		SocketHelper.sendRequest(ws, 11, value);
		waitFor(() -> get("globle/api/ident/user?userId=" + uid).contains("GW350001"));
		// Three records of type 2 with ways 10, 11 and 12, then one of type 1; only the type-2
		// ones may be listed, so the list must end with exactly three rows.
		for (String way : new String[] { "10", "11", "12" })
			http("stub/lock/record?device=AA350001&user=1&type=2&way=" + way);
		http("stub/lock/record?device=AA350001&user=1&type=1&way=1");
		Activity records = clickAndFollow(user, R.id.ll_mymessage);
		assertTrue(records instanceof ClockRecordActivity);
		ListView lv = records.findViewById(R.id.lv_recordlist);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
		String texts = texts(records);
		for (String way : new String[] { "钥匙开锁", "外壳被撬开锁", "非法用户报警" })
			assertTrue(texts, texts.contains(way + "\n"));
		assertTrue(texts, texts.contains("AA350001\n"));
	}

	@Test
	public void aboutUsAndUnlockPassword() throws Exception {
		Activity user = userCenter("13500000036");
		Activity about = clickAndFollow(user, R.id.ll_about);
		assertTrue(about instanceof UserAboutUsActivity);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue(texts(about).contains(about.getString(R.string.app_name) + "\n版本 " + version));
		Activity pwd = clickAndFollow(user, R.id.ll_getpwd);
		assertTrue(pwd instanceof OpenClockPwdActivity);
		type(pwd, R.id.et_clocknum, "1A2B3C");
		pwd.findViewById(R.id.tv_getpwd).performClick();
		// Six characters are refused; the next attempt uses eight.
		assertEquals("识别码长度不符!", toast());
		type(pwd, R.id.et_clocknum, "1A2B3C4D");
		// Taken before the click so that a window change during the click still leaves one of the
		// two values to match.
		String before = ClockDetailActivity.getClockPwd("1A2B3C4D");
		pwd.findViewById(R.id.tv_getpwd).performClick();
		String shown = ((TextView) pwd.findViewById(R.id.tv_pwd)).getText().toString();
		// 密码每180秒一换,换窗口时取后一个
		assertTrue(shown.matches("\\d{6}") && (shown.equals(before) || shown.equals(ClockDetailActivity.getClockPwd("1A2B3C4D"))));
	}

	@Test
	public void logoutClearsTokenAndReturnsToLogin() throws Exception {
		register("13500000037", "pw");
		Activity login = loginForm("13500000037", "pw");
		Activity user = userCenter(clickAndFollow(login, R.id.tv_login));
		// 登录页留在首页之下，CLEAR_TOP才回得去
		assertFalse(login.isFinishing());
		user.findViewById(R.id.tv_del).performClick();
		Intent next = shadowOf(user).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Only the CLEAR_TOP bit is compared, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SpUtil sp = SpUtil.getInstance(user);
		// The defaults are x, so an empty result proves both keys were saved as empty strings and
		// not removed.
		assertEquals("", sp.getString("token", "x") + sp.getString("pwd", "x"));
		// 回到的登录页重建后停在登录表单
		Activity again = start(next);
		assertTrue(again instanceof LoginActivity && !again.isFinishing());
		String texts = texts(again);
		assertTrue(texts, texts.contains("用户名/手机号") && texts.contains("登录"));
	}

	/** Registers and logs in the user (password pw), then as below. */
	private static Activity userCenter(String mobile) throws Exception {
		register(mobile, "pw");
		return userCenter(login(mobile, "pw"));
	}

	/** Waits for the access server's login on this HomeActivity, opens 个人中心. */
	private static Activity userCenter(Activity home) throws Exception {
		// The latest dialog must be the app's LoadingDialog for the access login, or the cast
		// fails.
		LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		((BaseActivity) home).getTitlebar().getBt_left().performClick();
		Activity user = next(home);
		assertTrue(user instanceof UserActivity);
		// The mobile saved under the key moble appears only after user info loads; callers use the
		// screen only after that.
		waitFor(() -> !SpUtil.getInstance(user).getString("moble", "").equals(""));
		return user;
	}

	/**
	 * kv holds column names and values in pairs, and an odd count throws
	 * ArrayIndexOutOfBoundsException; fType 1 asks the backend to add the row.
	 */
	private static Command11Json row(int tab, Object... kv) {
		Command11Json c = new Command11Json();
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		c.setTabNo(tab);
		c.setfType(1);
		c.setfData(m);
		return c;
	}

	private static String id(String mobile) throws Exception {
		return data(http("globle/api/user/id?userIdent=" + mobile)).get("userId").getAsString();
	}

	private static JsonObject info(String mobile) throws Exception {
		return data(http("globle/api/user/info?userId=" + id(mobile))).getAsJsonObject("user");
	}

	private static String msg(String path) throws Exception {
		// Returns only the msg field of the JSON answer; success answers carry an empty msg.
		return JsonParser.parseString(http(path)).getAsJsonObject().get("msg").getAsString();
	}

	/** http() for a condition of waitFor. */
	private static String get(String path) {
		// Any exception from http() is rethrown as an unchecked AssertionError, so callers need no
		// throws clause.
		try {
			return http(path);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
