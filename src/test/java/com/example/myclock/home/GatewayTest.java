/*
 * Drives gateway flows through real activities under Robolectric: listing and opening gateways,
 * adding one by scanning and searching, renaming and unbinding, managing authorized users, and
 * firmware updates. Most tests start with home(), which registers and logs in, and then bind(),
 * which reads the user id saved at login and sends a binding frame over the app's own long
 * connection. That connection is reached by reflection into BaseActivity. Server state is checked
 * with harness http calls, and stub paths change how gateways respond. index, row and assertRow
 * inspect the home list, and WsServiceTest reuses home, bind, service, row and assertRow.
 */
package com.example.myclock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myclock.AppHarness;
import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.addbox.ScanGatewayActivity;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.service.WsService;
import com.example.myclock.updata.UpdataBoxActivity;
import com.example.myclock.user.UserPwdSet;
import com.example.myclock.utils.SpUtil;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** 网关：添加、打开、编辑、授权用户、固件升级 */
public class GatewayTest extends AppHarness {

	@Test
	public void openGatewayShowsItsLocksOrOffline() throws Exception {
		Activity home = home("13900510001");
		bind(home, "GW510001");
		ListView list = home.findViewById(R.id.lv_boxlist);
		// index returns the adapter position of the gateway in lv_boxlist, and that position is
		// what the click uses.
		shadowOf(list).performItemClick(index(home, "GW510001"));
		// peekNextStartedActivity leaves the intent queued, so next(home) can still take it on the
		// following line.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity clocks = next(home);
		assertTrue(clocks instanceof ClockListActivity);
		// The clock list must show the gateway code as the first line of its text.
		assertTrue(texts(clocks).startsWith("GW510001\n"));

		// After the stub reports the gateway as unlinked, tapping the same row is expected to
		// toast 设备不在线.
		http("stub/gateway/link?code=GW510001&on=false");
		shadowOf(list).performItemClick(index(home, "GW510001"));
		assertEquals("设备不在线", toast());
	}

	@Test
	public void addGatewayFromScannerCancelRetryAndBind() throws Exception {
		Activity home = home("13900510002");
		// 手机连着Wi-Fi "home-wifi"
		Application app = RuntimeEnvironment.getApplication();
		// Both the connectivity and Wi-Fi shadows are set, so the setup screen sees a connected
		// Wi-Fi network named home-wifi and prefills it into et_walnname.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("home-wifi");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		((BaseActivity) home).getTitlebar().getBt_right().performClick();
		Activity set = next(home);
		assertEquals("home-wifi", text(set, R.id.et_walnname));
		EditText pwd = set.findViewById(R.id.et_wlanpwd);
		// The password field starts masked, and iv_hidepwd switches it to plain text.
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		set.findViewById(R.id.iv_hidepwd).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		// Saving while the gateway number is empty is refused with a toast.
		set.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入网关编号", toast());
		// 扫码替身填入网关编号
		set.findViewById(R.id.iv_sctwo).performClick();
		// The scanner is started for a result, so its intent is captured here and then launched by
		// hand so its form can be filled in.
		Intent scan = shadowOf(set).getNextStartedActivityForResult().intent;
		Activity scanner = start(scan);
		// The scanner's content root holds a form: child 0 is the code field and child 1 submits
		// it.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("GW510002");
		form.getChildAt(1).performClick();
		// Passes the scanner's result code and intent back to the setup screen's result handler,
		// which is how et_xvnum gets GW510002.
		shadowOf(set).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("GW510002", text(set, R.id.et_xvnum));
		type(set, R.id.et_wlanpwd, "wifi-pw");
		Activity search = clickAndFollow(set, R.id.tv_save);
		assertTrue(texts(search).contains("正在连接智能网关...\n取消"));
		// 用户的两次点击之间：接收线程已绑定/已退出
		Thread.sleep(300);
		// The first tap cancels the running search and the second tap restarts it, and each state
		// changes the tv_save label.
		search.findViewById(R.id.tv_save).performClick();
		assertTrue(texts(search).contains("智能网关连接取消\n重试"));
		Thread.sleep(300);
		search.findViewById(R.id.tv_save).performClick();
		assertTrue(texts(search).contains("正在连接智能网关...\n取消"));
		// 网关应答搜索(UDP 6666) -> 绑定(msgType 11)
		waitFor(() -> {
			announce("GW510002");
			return texts(search).contains("智能网关连接成功\n回到首页");
		});
		Activity back = clickAndFollow(search, R.id.tv_save);
		// The dialog shown after returning home is the loading dialog, and the test waits for it
		// to close and for the bound gateway to be listed.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing() && index(back, "GW510002") >= 0);
		assertRow(back, "GW510002", true);
		// The server's gateway list for this user must now contain the new gateway.
		assertTrue(http("globle/api/ident/user?userId=" + userid(home)).contains("GW510002"));
		// 组播锁每次运行都放掉；Wi-Fi密码不进日志
		assertEquals(0, shadowOf(search.getSystemService(WifiManager.class)).getActiveLockCount());
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("wifi-pw")));
	}

	@Test
	public void scanCancelsAndFailsWhenItsPortIsTaken() throws Exception {
		bindWsService();
		// 别的程序占着UDP 6666：接收线程绑不上
		try (DatagramSocket taken = new DatagramSocket(6666)) {
			// The search screen is started directly, with the code_id, wlanname and wlanpwd extras
			// that the setup screen would otherwise supply.
			Activity search = start(new Intent(RuntimeEnvironment.getApplication(), ScanGatewayActivity.class)
					.putExtra("code_id", "GW510010").putExtra("wlanname", "w").putExtra("wlanpwd", "p"));
			search.findViewById(R.id.tv_save).performClick();
			assertTrue(texts(search).contains("智能网关连接取消\n重试"));
			search.findViewById(R.id.tv_save).performClick();
			// Because the port stays taken, the retry ends in the failure state and not in
			// success.
			waitFor(() -> texts(search).contains("智能网关连接失败\n重试"));
		}
	}

	@Test
	public void editRenamesAndUnbinds() throws Exception {
		Activity home = home("13900510003");
		bind(home, "GW510003");
		Activity edit = edit(home, "GW510003");
		assertEquals("GW510003", text(edit, R.id.et_boxname));
		type(edit, R.id.et_boxname, "客厅网关");
		// tv_set saves the name typed into et_boxname, and the home row is expected to show that
		// name above its ID line.
		edit.findViewById(R.id.tv_set).performClick();
		assertEquals("操作成功", toast());
		waitFor(() -> row(home, "GW510003") != null && texts(home).contains("客厅网关\nID:GW510003"));
		// A second edit() reopens the edit screen, and tv_del unbinds the gateway from both the
		// list and the server.
		edit(home, "GW510003").findViewById(R.id.tv_del).performClick();
		waitFor(() -> index(home, "GW510003") < 0);
		assertTrue(!http("globle/api/ident/user?userId=" + userid(home)).contains("GW510003"));
	}

	@Test
	public void authorizedUsersAddListDelete() throws Exception {
		// The account to be authorized is registered first, so looking it up by phone number
		// succeeds.
		register("13900510005", "pw");
		Activity home = home("13900510004");
		bind(home, "GW510004");
		Activity auth = clickAndFollow(edit(home, "GW510004"), R.id.tv_authorize);
		assertTrue(texts(auth).startsWith("授权用户"));
		((BaseActivity) auth).getTitlebar().getBt_right().performClick();
		Activity add = next(auth);
		add.findViewById(R.id.tv_next).performClick();
		assertEquals("授权用户账号不能为空！", toast());
		type(add, R.id.et_username, "13900519999");
		add.findViewById(R.id.tv_next).performClick();
		// For an unregistered number, the expected toast is the msg the server itself returns for
		// that lookup.
		assertEquals(JsonParser.parseString(http("globle/api/user/id?userIdent=13900519999")).getAsJsonObject().get("msg").getAsString(), toast());
		type(add, R.id.et_username, "13900510005");
		add.findViewById(R.id.tv_next).performClick();
		waitFor(add::isFinishing);
		waitFor(() -> shows(auth, R.id.lv_authorizelist, "13900510005"));
		// b is the authorized account's server user id, used to confirm that the grant and its
		// removal reached the server.
		String b = data(http("globle/api/user/id?userIdent=13900510005")).get("userId").getAsString();
		assertTrue(http("globle/api/ident/user?userId=" + b).contains("GW510004"));
		ListView list = auth.findViewById(R.id.lv_authorizelist);
		// 回到页面再查一次：查询线程不改列表所显示的数据，结果由主线程换入
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(auth);
		Thread.sleep(500);
		// The adapter still reports 0 rows half a second after the resume, and it reports the
		// single authorized user only after idle() lets the main looper run.
		assertEquals(0, list.getAdapter().getCount());
		idle();
		assertEquals(1, list.getAdapter().getCount());
		// ll_usedelet inside the user's row removes the authorization.
		shadowOf(list).findItemContainingText("13900510005").findViewById(R.id.ll_usedelet).performClick();
		waitFor(() -> !shows(auth, R.id.lv_authorizelist, "13900510005"));
		assertTrue(!http("globle/api/ident/user?userId=" + b).contains("GW510004"));
	}

	@Test
	public void authorizedUserSeesGatewayButCannotEdit() throws Exception {
		register("13900510008", "pw");
		Activity home = home("13900510007");
		bind(home, "GW510007");
		String b = data(http("globle/api/user/id?userIdent=13900510008")).get("userId").getAsString();
		// Grants the second account level 4 on the gateway, where bind() uses level 1.
		send(home, 1, 1, "\"gateway_code\":\"GW510007\",\"user_id\":\"" + b + "\",\"level\":4");
		assertEquals("操作成功", toast());
		// The grant is only checked after the local database lists users for the gateway.
		waitFor(() -> !MyApplication.getDb().getuserid("GW510007").isEmpty());
		Thread.sleep(500);
		// 授权用户在自己的手机上登录：空数据库、空配置
		for (String t : new String[] { "device_gateway_user", "device_gateway", "device_ftime" })
			MyApplication.getDb().sqlitedatabase.delete(t, null, null);
		home.getSharedPreferences("Mhome_Sp", 0).edit().clear().commit();
		Activity other = login("13900510008", "pw");
		waitFor(() -> index(other, "GW510007") >= 0);
		assertRow(other, "GW510007", true);
		((BaseActivity) other).getTitlebar().getBt_right2().performClick();
		// In edit mode, tapping a gateway held at level 4 must only toast and must not start the
		// edit screen.
		shadowOf((ListView) other.findViewById(R.id.lv_boxlisthide)).performItemClick(index(other, "GW510007"));
		assertEquals("授权用户无法编辑！", toast());
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void firmwareUpdateThenLatest() throws Exception {
		Activity home = home("13900510006");
		bind(home, "GW510006");
		((BaseActivity) home).getTitlebar().getBt_right2().performClick();
		// Tapping the gateway icon in edit mode starts a firmware update, and its progress dialog
		// is captured on the next line.
		row(home, "GW510006").findViewById(R.id.iv_boxicon).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("更新完成", toast());
		// 进度框显示过网关报来的进度，完成后关闭
		assertEquals("更新中...50%", ((TextView) progress.findViewById(R.id.tv_loadingmsg)).getText().toString());
		assertTrue(!progress.isShowing());
		row(home, "GW510006").findViewById(R.id.iv_boxicon).performClick();
		// A second update on the same gateway reports that it is already up to date.
		assertEquals("已经是最新版本", toast());
	}

	@Test
	public void failedUpdateOrAccessLoginClosesTheDialog() throws Exception {
		Activity home = home("13900510011");
		bind(home, "GW510011");
		((BaseActivity) home).getTitlebar().getBt_right2().performClick();
		row(home, "GW510011").findViewById(R.id.iv_boxicon).performClick();
		// 网关登录(10)已应答在线，随后掉线：升级(19)失败
		Thread.sleep(500);
		// Marking the gateway offline after its login reply makes the update fail while the
		// progress text still reads 0%.
		http("stub/gateway/link?code=GW510011&on=false");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("更新失败", toast());
		assertEquals("更新中...0%", ((TextView) progress.findViewById(R.id.tv_loadingmsg)).getText().toString());
		assertTrue(!progress.isShowing());
		// 密码在别处改过：重开应用，长连接登录(msgType 1)被拒
		http("globle/api/user/password/edit?userId=" + userid(home) + "&oldPassword=" + UserPwdSet.Md5("pw13900510011")
				+ "&newPassword=" + UserPwdSet.Md5("new"));
		// The token kept from the earlier login sends the launcher straight home, where the
		// long-connection login with the stale stored password is refused with the toast no.
		next(launch());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("no", toast());
		assertTrue(!loading.isShowing());
	}

	/** 注册并登录，等到长连接登录应答(msgType 1)关掉加载框 */
	static Activity home(String mobile) throws Exception {
		// Each account's password is "pw" followed by its mobile number, and the password-change
		// step relies on this.
		register(mobile, "pw" + mobile);
		Activity home = login(mobile, "pw" + mobile);
		// The dialog that is newest right after login is the loading dialog, and the helper waits
		// for it to close.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return home;
	}

	/** 像ScanGatewayActivity那样经长连接绑定网关(msgType 11，表1，等级1)，等首页列出它 */
	static void bind(Activity home, String gw) throws Exception {
		// tab 1 and type 1 become tabNo 1 and fType 1 in the frame, and the fields bind the
		// gateway to the logged-in user at level 1.
		send(home, 1, 1, "\"gateway_code\":\"" + gw + "\",\"user_id\":\"" + userid(home) + "\",\"level\":1");
		assertEquals("操作成功", toast());
		waitFor(() -> index(home, gw) >= 0);
	}

	/** 经应用的长连接发一条msgType 11 */
	private static void send(Activity activity, int tab, int type, String fields) throws Exception {
		// Only tabNo, fType and the fData fields change between calls, and the header values and
		// msgNo 1 are the same for every call.
		service(activity).send("{\"magic\":160323,\"msgType\":11,\"from\":3,\"direct\":0,\"fcc\":255,\"value\":{\"msgNo\":1,"
				+ "\"datas\":[{\"tabNo\":" + tab + ",\"fType\":" + type + ",\"fData\":{" + fields + "}}]}}");
	}

	private static String userid(Activity activity) {
		// Returns "" when no user id has been stored.
		return SpUtil.getInstance(activity).getString("userid", "");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 首页进入编辑模式(已在则不变)，点该网关，打开编辑界面 */
	private static Activity edit(Activity home, String gw) throws Exception {
		if (!home.findViewById(R.id.lv_boxlisthide).isShown())
			((BaseActivity) home).getTitlebar().getBt_right2().performClick();
		// The tap on lv_boxlisthide uses the position index() found in lv_boxlist, so both lists
		// must order gateways the same way.
		shadowOf((ListView) home.findViewById(R.id.lv_boxlisthide)).performItemClick(index(home, gw));
		Activity edit = next(home);
		assertTrue(edit instanceof UpdataBoxActivity);
		return edit;
	}

	private static boolean shows(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		// populateItems makes the ListView build its row views, so text search can see rows that
		// have not been drawn.
		shadowOf(list).populateItems();
		return shadowOf(list).findIndexOfItemContainingText(text) >= 0;
	}

	/** 网关应答应用的搜索(控制调用) */
	private static void announce(String gw) {
		try {
			http("stub/gateway/announce?code=" + gw);
		} catch (Exception e) {
			// Rethrowing as an unchecked AssertionError lets announce be called from a lambda
			// without a throws clause.
			throw new AssertionError(e);
		}
	}

	static WsService service(Activity activity) throws Exception {
		// Reads BaseActivity's private mWsService field by reflection and returns whatever it
		// holds for this activity.
		Field f = BaseActivity.class.getDeclaredField("mWsService");
		f.setAccessible(true);
		return (WsService) f.get(activity);
	}

	/** 首页(或编辑)列表中该网关的位置，没有为-1 */
	static int index(Activity home, String gw) {
		ListView list = home.findViewById(R.id.lv_boxlist);
		// Each adapter item is cast to BoxListJson and matched on its gateway code; for example,
		// with items GW1 and GW2, asking for GW2 returns 1 and asking for GW3 returns -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((BoxListJson) list.getAdapter().getItem(i)).getGateway_code().equals(gw))
				return i;
		return -1;
	}

	/** 当前显示的列表里该网关的行 */
	static View row(Activity home, String gw) {
		// Uses whichever list is visible, so row works both in normal mode and in edit mode, and
		// matches the "ID:" plus code text each row shows.
		ListView list = home.findViewById(home.findViewById(R.id.lv_boxlist).isShown() ? R.id.lv_boxlist : R.id.lv_boxlisthide);
		shadowOf(list).populateItems();
		return shadowOf(list).findItemContainingText("ID:" + gw);
	}

	/** 在线：亮图标、无标签；离线：暗图标和“未连接” */
	static void assertRow(Activity home, String gw, boolean online) {
		View row = row(home, gw);
		ImageView icon = row.findViewById(R.id.iv_boxicon);
		// Compares the resource id the icon drawable was created from: box_light when online and
		// box when offline.
		assertEquals(online ? R.drawable.box_light : R.drawable.box, shadowOf(icon.getDrawable()).getCreatedFromResId());
		TextView link = row.findViewById(R.id.tv_boxlink);
		assertEquals(!online, link.isShown());
		// The label always reads 未连接; only whether it is visible depends on the gateway being
		// online.
		assertEquals("未连接", link.getText().toString());
	}
}
