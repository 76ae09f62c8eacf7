package com.example.myclock.clock;

import static com.example.myclock.clock.LockListTest.addLocks;
import static com.example.myclock.clock.LockListTest.bar;
import static com.example.myclock.clock.LockListTest.clickRow;
import static com.example.myclock.clock.LockListTest.openGateway;
import static com.example.myclock.clock.LockListTest.pair;
import static com.example.myclock.clock.LockListTest.rows;
import static com.example.myclock.clock.LockListTest.shown;
import static com.example.myclock.clock.LockListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.example.myclock.AppHarness;
import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.diyview.PercentageBallView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

/** issue 6 第5项：门锁详情（电量水球、开锁记录、用户页签、开锁密码、帮助） */
public class LockDetailTest extends AppHarness {

	@Test
	public void detailShowsBatteryRecordsAndManagesUsers() throws Exception {
		String gw = "GW6D0001", lock = "L6D00001";
		Activity list = openGateway("13660000007", gw, 1);
		addLocks(list, gw, lock);
		http("stub/lock/power?device=" + lock + "&on=true&battery=80%25");
		pair(list, gw, lock);
		http("stub/lock/user?device=" + lock + "&code=001&name=" + URLEncoder.encode("张三", "UTF-8"));
		// record_time只到秒：隔开一秒，先后分得出
		for (String q : new String[] { "user=001&way=1", "user=009&way=2", "user=001&way=3" }) {
			http("stub/lock/record?device=" + lock + "&type=1&" + q);
			Thread.sleep(1100);
		}
		ListView in = list.findViewById(R.id.lv_inlist);
		waitFor(() -> MyApplication.getDb().getDevice14(lock).size() == 3 && MyApplication.getDb().getDevice13(lock).size() == 1
				&& "80%".equals(MyApplication.getDb().getDevice21(lock)) && in.getAdapter().getCount() == 1);
		Activity detail = clickRow(list, in);
		assertTrue(detail instanceof ClockDetailActivity);
		assertEquals(lock, bar(detail).getTv_center().getText().toString());
		assertEquals("80%", ball(detail, "mText"));
		assertEquals(0.8f, (float) ball(detail, "mFill"), 0.001f);
		http("stub/lock/power?device=" + lock + "&on=true&battery=35");
		waitFor(() -> "35%".equals(ball(detail, "mText")));

		ListView records = detail.findViewById(R.id.lv_openlist);
		assertEquals(List.of("IC卡开锁 开锁人：张三", "密码开锁 开锁人：已删除", "指纹开锁 开锁人：张三"), noTime(records));

		// 用户页签：改名、删除(msgType 11 表13)
		detail.findViewById(R.id.ll_right).performClick();
		assertTrue(shown(detail, R.id.ll_userlist) && !shown(detail, R.id.ll_openclock));
		ListView users = detail.findViewById(R.id.lv_userlist);
		assertEquals(List.of("张三 ID：001"), rows(users));
		AlertDialog d = userDialog(users);
		((EditText) shadowOf(d).getView()).setText("李四");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(users).equals(List.of("李四 ID：001")));
		assertEquals(List.of("IC卡开锁 开锁人：李四", "密码开锁 开锁人：已删除", "指纹开锁 开锁人：李四"), noTime(records));
		userDialog(users).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> users.getAdapter().getCount() == 0);
		assertTrue(MyApplication.getDb().getDevice13(lock).isEmpty());
		assertEquals(List.of("IC卡开锁 开锁人：已删除", "密码开锁 开锁人：已删除", "指纹开锁 开锁人：已删除"), noTime(records));
	}

	@Test
	public void passwordNeedsBaseCodeAndHelpExplains() throws Exception {
		String gw = "GW6D0002", lock = "L6D00002";
		Activity list = openGateway("13660000008", gw, 1);
		addLocks(list, gw, lock);
		pair(list, gw, lock);
		ListView in = list.findViewById(R.id.lv_inlist);
		waitFor(() -> in.getAdapter().getCount() == 1);
		Activity detail = clickRow(list, in);
		// 没有初始码：弹框要一个，短于8位不收
		for (String code : new String[] { "89abcde", "89abcdef" }) {
			detail.findViewById(R.id.ll_getpassword).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请输入锁的初始码", shadowOf(d).getTitle().toString());
			((EditText) shadowOf(d).getView()).setText(code);
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		}
		assertEquals("识别码长度不符!", toast());
		assertEquals("89abcdef", MyApplication.getDb().getClockNum(lock));
		String before = ClockDetailActivity.getClockPwd("89abcdef");
		detail.findViewById(R.id.ll_getpassword).performClick();
		String shown = text(detail, R.id.tv_getpassword);
		// 密码每180秒一换,换窗口时取后一个
		assertTrue(shown.matches("\\d{6}") && (shown.equals(before) || shown.equals(ClockDetailActivity.getClockPwd("89abcdef"))));

		bar(detail).getBt_right().performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("帮助说明", shadowOf(help).getTitle().toString());
		assertTrue(shadowOf(help).getMessage().toString().contains("唯一识别码"));
	}

	private static AlertDialog userDialog(ListView users) {
		LockListTest.click(users, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("编辑用户昵称", shadowOf(d).getTitle().toString());
		return d;
	}

	private static List<String> noTime(ListView lv) {
		return rows(lv).stream().map(r -> r.replaceAll(" \\d{4}-\\d\\d-\\d\\d .*$", "")).collect(Collectors.toList());
	}

	/** 水球画出的文字(mText)和水位(mFill) */
	private static Object ball(Activity a, String field) {
		try {
			Field f = PercentageBallView.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(a.findViewById(R.id.powerball));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
