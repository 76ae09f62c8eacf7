/*
 * Tests the app's long connection. The first test logs in, binds two gateways, marks one offline
 * through the stub, and checks both the list rows and the SQLite sync data. It then fires the
 * heartbeat alarm, forces two reconnects by closing the client, and checks that screen-off cancels
 * the alarm. The second test feeds table-12 sync frames straight into a new WsNetClient and checks
 * the stored rows. The client behind WsService is read from its private mWsClient field.
 */
package com.example.myclock.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.example.myclock.AppHarness;
import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.constant.AppConstants;
import com.example.myclock.service.WsNetClient;
import com.example.myclock.service.WsService;
import com.example.myclock.utils.HeartbeatUtil;
import com.example.myclock.utils.SpUtil;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** 长连接：登录、表1/2同步、首页网关列表、心跳、熄屏停心跳、断线重连 */
public class WsServiceTest extends AppHarness {

	@Test
	public void loginSyncsGatewaysAndHeartbeatKeepsConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 上一个测试留下的静态标志（真机上进程重启即清零）
		HeartbeatUtil.cancel(app);
		Activity home = GatewayTest.home("13900500001");
		GatewayTest.bind(home, "WS000001");
		GatewayTest.bind(home, "WS000002");
		http("stub/gateway/link?code=WS000002&on=false");
		// Waits until WS000002's 未连接 label becomes visible before asserting both rows.
		waitFor(() -> GatewayTest.row(home, "WS000002").findViewById(R.id.tv_boxlink).isShown());
		GatewayTest.assertRow(home, "WS000001", true);
		GatewayTest.assertRow(home, "WS000002", false);
		// 表1、表2的行和同步时间落到SQLite
		String userid = SpUtil.getInstance(app).getString("userid", "");
		// A positive sync time for tables 1 and 2 shows that both tables were synced for this
		// user.
		assertTrue(MyApplication.getDb().getFTime(1, userid) > 0);
		assertTrue(MyApplication.getDb().getFTime(2, userid) > 0);
		assertEquals(1, MyApplication.getDb().getLevel("WS000002", userid));
		// The link state is stored as the string "false", not as a boolean.
		assertEquals("false", MyApplication.getDb().select().stream()
				.filter(g -> g.getGatewayid().equals("WS000002")).findFirst().get().getLink_status());

		// 心跳闹钟的广播让WsService发心跳(msgType 2)，应答记入mHeartBeartTime
		AlarmManager am = app.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The heartbeat alarm repeats every 60 * 1000 ms, which is one minute.
		assertEquals(60 * 1000, alarm.interval);
		WsService service = GatewayTest.service(home);
		WsNetClient client = client(service);
		// Sending the alarm's PendingIntent directly triggers a heartbeat without waiting for the
		// alarm time.
		alarm.operation.send();
		waitFor(() -> client.mHeartBeartTime > 0);

		// 断线后下一次心跳重新连接
		client.closeBlocking();
		waitFor(client::isClosed);
		app.sendBroadcast(new Intent(AppConstants.ACTION_HEARTBEATRECEIVER));
		waitFor(service::isOpen);
		WsNetClient second = client(service);
		// After the reconnect the service holds a new client object, so the old one is replaced
		// rather than reopened.
		assertNotSame(client, second);
		// 断线后下一次发送重新连接
		second.closeBlocking();
		waitFor(second::isClosed);
		// Sending any text on a closed connection is expected to open a fresh client.
		service.send("{}");
		waitFor(service::isOpen);
		assertNotSame(second, client(service));

		// 熄屏停止心跳闹钟
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// idle() lets the screen-off receiver run before the alarm and the running flag are
		// checked.
		idle();
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertTrue(!HeartbeatUtil.isRunning());
	}

	@Test
	public void syncFramesWriteEachRowOnceAsSent() throws Exception {
		// The client is built on its own, without the service, so its onMessage can be called
		// directly.
		WsNetClient client = new WsNetClient(new URI(AppConstants.WS_NET_URI), RuntimeEnvironment.getApplication());
		// 一帧两行，第二行没有name
		client.onMessage(rows("{\"sync_id\":\"S7A\",\"gateway_code\":\"WS7\",\"device_code\":\"A7\",\"name\":\"前门\"},"
				+ "{\"sync_id\":\"S7B\",\"gateway_code\":\"WS7\",\"device_code\":\"B7\"}"));
		// 同一行的几帧同步紧挨着到达
		for (int i = 0; i < 5; i++)
			client.onMessage(rows("{\"sync_id\":\"S7C\",\"gateway_code\":\"WS7\",\"device_code\":\"C7\"}"));
		waitFor(() -> MyApplication.getDb().getDevice12("WS7").size() >= 3);
		// The extra half second lets any late duplicate writes from the five S7C frames land, so
		// the exact list below proves that each row was stored once.
		Thread.sleep(500);
		// Rows keep the order they were sent in, and the row without a name is stored with a null
		// name.
		assertEquals(List.of("A7 前门", "B7 null", "C7 null"), MyApplication.getDb().getDevice12("WS7").stream()
				.map(d -> d.getDevice_code() + " " + d.getName()).collect(Collectors.toList()));
	}

	/** 门锁表(12)的一帧同步数据(msgType 41) */
	private static String rows(String rows) {
		// Here tabNo is the string "12", while the frames built in GatewayTest send tabNo as a
		// number.
		return "{\"magic\":160323,\"msgType\":41,\"from\":1,\"direct\":1,\"fcc\":255,\"value\":{\"tabNo\":\"12\",\"msgNo\":1,\"fData\":["
				+ rows + "]}}";
	}

	private static WsNetClient client(WsService service) throws Exception {
		// Reads WsService's private mWsClient field, so each call returns the client in use at
		// that moment.
		Field f = WsService.class.getDeclaredField("mWsClient");
		f.setAccessible(true);
		return (WsNetClient) f.get(service);
	}
}
