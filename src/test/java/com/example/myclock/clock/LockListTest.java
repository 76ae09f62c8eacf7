package com.example.myclock.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myclock.AppHarness;
import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.adddevice.AddDeviceNoAutoActivity;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.Command20Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.home.ClockListActivity;
import com.example.myclock.home.DeviceListJson;
import com.example.myclock.service.WsService;
import com.example.myclock.updata.UpdataClockActivity;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.SpUtil;
import com.example.qr_codescan.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** issue 6：门锁列表、添加、对码、编辑（每个测试从登录起，经打开的网关） */
public class LockListTest extends AppHarness {

	@Test
	public void ownerSeesPairedAndUnpairedGroups() throws Exception {
		String gw = "GW6L0001";
		Activity list = openGateway("13660000001", gw, 1);
		assertFalse(shown(list, R.id.ll_devicein) || shown(list, R.id.ll_deviceout) || shown(list, R.id.tv_peidui));
		addLocks(list, gw, "L6L00001", "L6L00002");
		pair(list, gw, "L6L00001");
		http("stub/lock/power?device=L6L00001&on=false");
		ListView in = list.findViewById(R.id.lv_inlist);
		waitFor(() -> rows(in).equals(List.of("L6L00001 ID:L6L00001 离线")));
		assertEquals(List.of("L6L00002 ID:L6L00002 未对码"), rows(list.findViewById(R.id.lv_outlist)));
		assertTrue(shown(list, R.id.ll_devicein) && shown(list, R.id.ll_deviceout) && shown(list, R.id.tv_peidui));
		click(in, 0);
		assertEquals("设备不在线", toast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void secondGatewayListsItsLocksAfterRestart() throws Exception {
		// 重开应用时gatewayid还是上次的A；打开B，B较早加的锁也要同步下来
		Activity listA = openGateway("13660000009", "GW6R0001", 1);
		send(listA, 11, table(1, 1, "gateway_code", "GW6R0002", "user_id",
				SpUtil.getInstance(listA).getString("userid", ""), "level", 1, "tab_id", 1));
		send(listA, 11, table(12, 1, "device_code", "L6R00002", "gateway_code", "GW6R0002"));
		addLocks(listA, "GW6R0001", "L6R00001");
		Activity home = next(launch());
		Dialog loading = ShadowDialog.getLatestDialog();
		ListView boxes = home.findViewById(R.id.lv_boxlist);
		waitFor(() -> !loading.isShowing() && boxes.getAdapter().getCount() == 2);
		click(boxes, 1);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity listB = next(home);
		assertEquals("GW6R0002", bar(listB).getTv_center().getText().toString());
		waitFor(() -> rows(listB.findViewById(R.id.lv_outlist)).equals(List.of("L6R00002 ID:L6R00002 未对码")));
	}

	@Test
	public void authorizedUserCannotAddOrEdit() throws Exception {
		String gw = "GW6L0002";
		Activity list = openGateway("13660000002", gw, 4);
		addLocks(list, gw, "L6L00003");
		waitFor(() -> shown(list, R.id.ll_deviceout));
		assertFalse(shown(list, R.id.tv_peidui));
		for (View button : new View[] { bar(list).getBt_right(), bar(list).getBt_right2() }) {
			button.performClick();
			assertEquals("授权用户无法操作", toast());
		}
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(shown(list, R.id.lv_outlisthide));
	}

	@Test
	public void addLocksByHandAllOrNothingAndScanEntry() throws Exception {
		String gw = "GW6A0001";
		Activity list = openGateway("13660000003", gw, 1);
		bar(list).getBt_right().performClick();
		Activity choose = next(list);
		assertTrue(clickAndFollow(choose, R.id.ll_auto) instanceof MipcaActivityCapture);
		Activity add = clickAndFollow(choose, R.id.ll_noauto);
		assertTrue(add instanceof AddDeviceNoAutoActivity);
		for (int i = 0; i < 2; i++)
			add.findViewById(R.id.iv_addview).performClick();
		List<EditText> fields = fields(add.findViewById(R.id.ll_editid), new ArrayList<>());
		assertEquals(3, fields.size());
		fields.get(0).setText("L6A00001");
		fields.get(1).setText("L6A00002");
		// 一行为空：整批被拒，前两行也不存
		add.findViewById(R.id.tv_send).performClick();
		waitFor(() -> "设备添加失败：设备编号不能为空".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(1000);
		idle();
		assertTrue(MyApplication.getDb().getDevice12(gw).isEmpty());
		assertFalse(shown(list, R.id.ll_deviceout) || shown(list, R.id.ll_devicein));
		// 去掉空行再提交
		add.findViewById(R.id.ll_icon).performClick();
		assertEquals(2, fields(add.findViewById(R.id.ll_editid), new ArrayList<>()).size());
		add.findViewById(R.id.tv_send).performClick();
		waitFor(() -> "设备添加成功！".equals(ShadowToast.getTextOfLatestToast()));
		Activity list2 = next(add);
		assertTrue(list2 instanceof ClockListActivity);
		ListView out = list2.findViewById(R.id.lv_outlist);
		waitFor(() -> rows(out).size() == 2);
		assertEquals(List.of("L6A00001 ID:L6A00001 未对码", "L6A00002 ID:L6A00002 未对码"), rows(out));
	}

	@Test
	public void pairingPoweredLocksClosesAndListsThemPaired() throws Exception {
		String gw = "GW6P0001";
		Activity list = openGateway("13660000004", gw, 1);
		addLocks(list, gw, "L6P00001", "L6P00002");
		power("L6P00001", "L6P00002");
		waitFor(() -> shown(list, R.id.tv_peidui));
		Activity mate = clickAndFollow(list, R.id.tv_peidui);
		ListView ml = mate.findViewById(R.id.lv_matelist);
		assertEquals(List.of("ID0: L6P00001 连接中...", "ID1: L6P00002 连接中..."), rows(ml));
		waitFor(mate::isFinishing);
		assertEquals("对码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("ID0: L6P00001 对码成功", "ID1: L6P00002 对码成功"), rows(ml));
		ListView in = list.findViewById(R.id.lv_inlist);
		waitFor(() -> rows(in).size() == 2 && !shown(list, R.id.ll_deviceout));
		assertEquals(List.of("L6P00001 ID:L6P00001", "L6P00002 ID:L6P00002"), rows(in));
	}

	@Test
	public void unpoweredLockFailsThenRetryStopAndContinue() throws Exception {
		String gw = "GW6P0002";
		Activity list = openGateway("13660000005", gw, 1);
		addLocks(list, gw, "L6Q00001", "L6Q00002", "L6Q00003");
		power("L6Q00001");
		waitFor(() -> shown(list, R.id.tv_peidui));
		Activity mate = clickAndFollow(list, R.id.tv_peidui);
		ListView ml = mate.findViewById(R.id.lv_matelist);
		// 部分对上(3020 result 2)：页面不关，出现两个重试按钮
		waitFor(() -> shown(mate, R.id.tv_mateagin));
		assertEquals(List.of("ID0: L6Q00001 对码成功", "ID1: L6Q00002 对码失败", "ID2: L6Q00003 对码失败"), rows(ml));
		assertTrue(shown(mate, R.id.tv_matethen) && !shown(mate, R.id.tv_mateno) && !mate.isFinishing());
		// 重新对码：从数据库重载未对码的两把(mate 1)，随即停止(mate 0)
		waitFor(() -> unpaired(gw).size() == 2);
		mate.findViewById(R.id.tv_mateagin).performClick();
		assertEquals(List.of("ID0: L6Q00002 连接中...", "ID1: L6Q00003 连接中..."), rows(ml));
		assertTrue(shown(mate, R.id.tv_mateno) && !shown(mate, R.id.tv_matethen));
		mate.findViewById(R.id.tv_mateno).performClick();
		assertTrue(shown(mate, R.id.tv_matethen) && shown(mate, R.id.tv_mateagin) && !shown(mate, R.id.tv_mateno));
		Thread.sleep(1500);
		idle();
		assertFalse(mate.isFinishing());
		assertEquals(List.of("ID0: L6Q00002 连接中...", "ID1: L6Q00003 连接中..."), rows(ml));
		// 继续对码(mate 3)：L6Q00003 仍不通电，失败后被去掉，剩下的对上后关闭
		power("L6Q00002");
		mate.findViewById(R.id.tv_matethen).performClick();
		waitFor(() -> shown(mate, R.id.tv_matethen));
		assertEquals(List.of("ID0: L6Q00002 对码成功", "ID1: L6Q00003 对码失败"), rows(ml));
		mate.findViewById(R.id.tv_matethen).performClick();
		assertEquals(List.of("ID0: L6Q00002 连接中..."), rows(ml));
		waitFor(mate::isFinishing);
		assertEquals("对码成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(list.findViewById(R.id.lv_inlist)).size() == 2);
		assertEquals(List.of("L6Q00003 ID:L6Q00003 未对码"), rows(list.findViewById(R.id.lv_outlist)));
	}

	@Test
	public void earlierRoundsWaitDoesNotFailALaterRound() throws Exception {
		String gw = "GW6P0003";
		Activity list = openGateway("13660000010", gw, 1);
		addLocks(list, gw, "L6S00001", "L6S00002");
		power("L6S00001");
		waitFor(() -> shown(list, R.id.tv_peidui));
		Activity mate = clickAndFollow(list, R.id.tv_peidui);
		waitFor(() -> shown(mate, R.id.tv_matethen));
		// 第一轮发出约27秒后继续对码；第一轮的30秒等待在新一轮应答处理前到期
		Thread.sleep(27000);
		mate.findViewById(R.id.tv_matethen).performClick();
		Thread.sleep(4500);
		waitFor(mate::isFinishing);
		assertEquals(List.of("ID0: L6S00001 对码成功"), rows(mate.findViewById(R.id.lv_matelist)));
	}

	@Test
	public void editRenamesKeepsBaseCodeAndDeletes() throws Exception {
		String gw = "GW6E0001";
		Activity list = openGateway("13660000006", gw, 1);
		addLocks(list, gw, "L6E00001");
		ListView hide = list.findViewById(R.id.lv_outlisthide);
		waitFor(() -> hide.getAdapter().getCount() == 1);
		bar(list).getBt_right2().performClick();
		assertTrue(shown(list, R.id.lv_outlisthide) && !shown(list, R.id.lv_outlist));
		Activity edit = clickRow(list, hide);
		assertTrue(edit instanceof UpdataClockActivity);
		assertEquals("L6E00001", text(edit, R.id.et_clockname));
		type(edit, R.id.tv_clocknum, "1234abc");
		edit.findViewById(R.id.tv_set).performClick();
		assertEquals("识别码长度不符!", toast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.et_clockname, "前门");
		type(edit, R.id.tv_clocknum, "1234abcd");
		edit.findViewById(R.id.tv_set).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("1234abcd", MyApplication.getDb().getClockNum("L6E00001"));
		waitFor(() -> rows(hide).equals(List.of("前门 ID:L6E00001 未对码 编辑 >")));
		Activity edit2 = clickRow(list, hide);
		assertEquals("前门", text(edit2, R.id.et_clockname));
		assertEquals("1234abcd", text(edit2, R.id.tv_clocknum));
		edit2.findViewById(R.id.tv_del).performClick();
		assertTrue(edit2.isFinishing());
		waitFor(() -> hide.getAdapter().getCount() == 0 && !shown(list, R.id.ll_deviceout));
		assertTrue(MyApplication.getDb().getDevice12(gw).isEmpty());
	}

	// ---------------- 准备：登录、绑定并打开网关、加锁、对码 ----------------

	/** 注册登录，像ScanGatewayActivity那样以msgType 11表1绑定网关，再从首页列表打开它：返回ClockListActivity */
	static Activity openGateway(String mobile, String gw, int level) throws Exception {
		register(mobile, "pw" + mobile);
		Activity home = login(mobile, "pw" + mobile);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		send(home, 11, table(1, 1, "gateway_code", gw, "user_id",
				SpUtil.getInstance(home).getString("userid", ""), "level", level, "tab_id", 1));
		ListView boxes = home.findViewById(R.id.lv_boxlist);
		waitFor(() -> boxes.getAdapter().getCount() == 1);
		Activity list = clickRow(home, boxes);
		assertTrue(list instanceof ClockListActivity);
		return list;
	}

	/** 像AddDeviceNoAutoActivity那样以msgType 11表12添加门锁，等它们同步进SQLite */
	static void addLocks(Activity a, String gw, String... codes) throws Exception {
		List<Command11Json> datas = new ArrayList<>();
		for (String code : codes)
			datas.addAll(table(12, 1, "device_code", code, "gateway_code", gw).getDatas());
		MsgJson<List<Command11Json>> value = new MsgJson<>();
		value.setDatas(datas);
		send(a, 11, value);
		waitFor(() -> unpaired(gw).size() >= codes.length);
	}

	/** 给门锁通电，再像MateDeviceActivity那样发msgType 3020 mate 1，等对码结果同步进SQLite */
	static void pair(Activity a, String gw, String... codes) throws Exception {
		power(codes);
		Command20Json c = new Command20Json();
		c.setMate(1);
		c.setRFcodeID(gw);
		c.setCodeID(Arrays.toString(codes).replace(" ", ""));
		send(a, 3020, c);
		waitFor(() -> unpaired(gw).stream().noneMatch(d -> Arrays.asList(codes).contains(d.getDevice_code())));
	}

	static void power(String... codes) throws Exception {
		for (String code : codes)
			http("stub/lock/power?device=" + code + "&on=true");
	}

	static List<DeviceListJson> unpaired(String gw) {
		List<DeviceListJson> l = MyApplication.getDb().getDevice12(gw);
		l.removeIf(d -> !"false".equals(d.getMate_status()));
		return l;
	}

	static MsgJson<List<Command11Json>> table(int tab, int type, Object... kv) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			row.put((String) kv[i], kv[i + 1]);
		Command11Json c = new Command11Json();
		c.setTabNo(tab);
		c.setfType(type);
		c.setfData(row);
		MsgJson<List<Command11Json>> value = new MsgJson<>();
		value.setDatas(new ArrayList<>(List.of(c)));
		return value;
	}

	/** 经该页面所绑定的WsService发一帧 */
	static void send(Activity a, int msgType, Object value) throws Exception {
		Field f = BaseActivity.class.getDeclaredField("mWsService");
		f.setAccessible(true);
		SocketHelper.sendRequest((WsService) f.get(a), msgType, value);
	}

	// ---------------- 看屏幕 ----------------

	static com.example.myclock.diyview.CustomTitleBar bar(Activity a) {
		return ((BaseActivity) a).getTitlebar();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** 点列表第一行，跟到它打开的页面 */
	static Activity clickRow(Activity a, ListView lv) throws Exception {
		click(lv, 0);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	/** 每行看得见的文字，以空格相连 */
	static List<String> rows(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			List<String> t = new ArrayList<>();
			words(lv.getAdapter().getView(i, null, lv), t);
			l.add(String.join(" ", t));
		}
		return l;
	}

	private static void words(View v, List<String> t) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			t.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			words(((ViewGroup) v).getChildAt(i), t);
	}

	private static List<EditText> fields(View v, List<EditText> l) {
		if (v instanceof EditText)
			l.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			fields(((ViewGroup) v).getChildAt(i), l);
		return l;
	}
}
