/*
 * Shows one lock's detail screen: its battery level as an animated ball, its unlock records and
 * its users in two switchable lists, and an unlock password produced on demand. The device code
 * comes from the launching intent. initData loads records, users and power from the local database
 * into list fields that both adapters hold by reference, so every later reload refills those same
 * lists. Editing or deleting a user sends a table request over the websocket service, and a
 * DBSYN_DEVICE_BACK_0 message triggers a reload. The password is computed locally with DES from a
 * stored 8-hex-digit base code and the current 180-second time slot.
 */
package com.example.myclock.clock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myclock.MyApplication;
import com.example.myclock.R;
import com.example.myclock.base.BaseActivity;
import com.example.myclock.beanjson.Command11Json;
import com.example.myclock.beanjson.MsgJson;
import com.example.myclock.beanjson.TimeJson;
import com.example.myclock.constant.MsgType;
import com.example.myclock.diyview.PercentageBallView;
import com.example.myclock.utils.SocketHelper;
import com.example.myclock.utils.ToastUtil;

import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ClockDetailActivity extends BaseActivity {
	private TextView mGetClockPwd;
	private PercentageBallView mPowerBall;
	private LinearLayout mVisitList, mGoneList, mleft, mright, mGetPass;
	private ListView mLeftListView, mrightListView;
	/**
	 * Both lists are created once in initData and never replaced; the adapters keep these same
	 * instances, so refreshes must clear and refill them rather than assign new lists.
	 */
	private List<ClockRecordJson> mlistDataRecord;
	private List<ClockUserJson> mlistDataUser;
	private RecordListAdpter mRecordAdpter;
	private ClockUseListAdpter mClockUseAdpter;
	private String deviceid;
	/**
	 * Battery text read from the database: either the string "null" or a value whose last
	 * character is dropped before parsing, e.g. "75%".
	 */
	private String power;
	private String clockPwd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clockdetail);
		// Order matters: views must exist, and initData must fill the lists and power, before
		// initViews builds the ball and the adapters.
		findViews();
		initData(savedInstanceState);
		initViews(savedInstanceState);
	}

	protected void onWsReceive(Context context, Intent intent) {
		super.onWsReceive(context, intent);
		int msgType = intent.getIntExtra("msgType", 0);
		switch (msgType) {
		case MsgType.DBSYN_DEVICE_BACK_0:
			// wait briefly before reloading the lists from the database
			long time = System.currentTimeMillis();
			while (System.currentTimeMillis() - time < 300) {
			}
			// getlistdata refills the shared lists in place, so notifying the adapters is enough
			// for both ListViews to show the new rows; initBall redraws the ball with the reloaded
			// power.
			getlistdata();
			mRecordAdpter.notifyDataSetChanged();
			mClockUseAdpter.notifyDataSetChanged();
			initBall();
			break;

		default:
			break;
		}
	}

	protected void findViews() {
		mGetPass = (LinearLayout) findViewById(R.id.ll_getpassword);
		mPowerBall = (PercentageBallView) findViewById(R.id.powerball);
		mVisitList = (LinearLayout) findViewById(R.id.ll_openclock);
		mGoneList = (LinearLayout) findViewById(R.id.ll_userlist);
		mleft = (LinearLayout) findViewById(R.id.ll_left);
		mright = (LinearLayout) findViewById(R.id.ll_right);
		mLeftListView = (ListView) findViewById(R.id.lv_openlist);
		mrightListView = (ListView) findViewById(R.id.lv_userlist);
		mGetClockPwd = (TextView) findViewById(R.id.tv_getpassword);
	}

	protected void initViews(Bundle savedInstanceState) {
		initBall();
		mRecordAdpter = new RecordListAdpter(this, mlistDataRecord);
		mLeftListView.setAdapter(mRecordAdpter);
		mRecordAdpter.notifyDataSetChanged();
		mClockUseAdpter = new ClockUseListAdpter(this, mlistDataUser);
		mrightListView.setAdapter(mClockUseAdpter);
		mClockUseAdpter.notifyDataSetChanged();

		// Tapping the password area asks for and stores the lock's base code when the database
		// returns "false" for this device; otherwise it computes and shows the current password.
		mGetPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String clockbasenum = MyApplication.getDb().getClockNum(deviceid);
				if (clockbasenum.equals("false")) {
					final EditText et = new EditText(ClockDetailActivity.this);
					// The length filter caps input at 8 characters and the key listener admits
					// only hex digits, matching the 8-hex-digit base code that getClockPwd parses.
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
					et.setKeyListener(new NumberKeyListener() {

						@Override
						protected char[] getAcceptedChars() {
							char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c',
									'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F' };
							return numberChars;
						}

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_TEXT;
						}
					});

					new AlertDialog.Builder(ClockDetailActivity.this).setTitle("请输入锁的初始码")
							.setIcon(android.R.drawable.ic_dialog_info).setView(et)
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Shorter input only shows a toast; nothing is stored and no
									// password is shown.
									if (et.getText().toString().length() < 8) {
										ToastUtil.showMessage(ClockDetailActivity.this, "识别码长度不符!");
									} else {
										List<String> listkey = new ArrayList<String>();
										List<String> listvalue = new ArrayList<String>();
										listkey.add("device_code");
										listkey.add("clocknum");
										listvalue.add(deviceid);
										listvalue.add(et.getText().toString());

										// Saves the device code and base code as a row of
										// device_clock_number; the password is not computed now,
										// only on a later tap.
										MyApplication.getDb().inSert("device_clock_number", listkey, listvalue);
									}
								}
							}).show();
				} else {
					// Any failure in parsing or encryption is only printed, and the previously
					// shown text stays in place.
					try {
						clockPwd = getClockPwd(clockbasenum);
						mGetClockPwd.setText(clockPwd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// The two tabs toggle the panels so that exactly one of them is visible after either tap.
		mleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVisitList.setVisibility(View.VISIBLE);
				mGoneList.setVisibility(View.GONE);
			}
		});

		mright.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVisitList.setVisibility(View.GONE);
				mGoneList.setVisibility(View.VISIBLE);
			}
		});
		// Tapping a user opens a dialog prefilled with that user's name; one button sends a
		// rename, the other a delete.
		mrightListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				final EditText et = new EditText(ClockDetailActivity.this);
				et.setText(mlistDataUser.get(position).getUsername());
				new AlertDialog.Builder(ClockDetailActivity.this).setTitle("编辑用户昵称")
						.setIcon(android.R.drawable.ic_dialog_info).setView(et)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Rename request: table 13 with fType 2, carrying the new name
								// keyed by syncId and deviceCode.
								List<Command11Json> list = new ArrayList<Command11Json>();
								Command11Json tb = new Command11Json();
								tb.setTabNo(13);
								tb.setfType(2);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("username", et.getText().toString());
								map.put("syncId", mlistDataUser.get(position).getSync_id());
								map.put("deviceCode", mlistDataUser.get(position).getDevicecode());
								tb.setfData(map);

								list.add(tb);

								MsgJson value = new MsgJson();
								// Each request gets a fresh random message number; see randomInt
								// for its range.
								value.setMsgNo(randomInt());
								value.setDatas(list);
								SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);
							}
						}).setPositiveButton("删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								List<Command11Json> list = new ArrayList<Command11Json>();
								Command11Json tb = new Command11Json();
								mSpUtil.getString("userid", "");
								// Delete request: table 13 with fType 3, identifying the user by
								// userCode, deviceCode and the stored gatewayCode.
								tb.setTabNo(13);
								tb.setfType(3);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("userCode", mlistDataUser.get(position).getUser_code());
								map.put("deviceCode", mlistDataUser.get(position).getDevicecode());
								map.put("gatewayCode", mSpUtil.getString("gatewayid", ""));
								tb.setfData(map);

								list.add(tb);

								MsgJson value = new MsgJson();
								value.setMsgNo(randomInt());
								value.setDatas(list);
								SocketHelper.sendRequest(mWsService, MsgType.USETABLE, value);

								// After the delete, a DBSYN_DEVICE request for table 1 is sent
								// with that table's fTime, read from the database for the stored
								// user id.
								List<TimeJson> obj = new ArrayList<TimeJson>();
								TimeJson info = new TimeJson();
								info.setTabNo(1);
								info.setfTime(MyApplication.getDb().getFTime(1, mSpUtil.getString("userid", "")));
								obj.add(info);
								SocketHelper.sendRequest(mWsService, MsgType.DBSYN_DEVICE, obj);
							}
						}).show();
			}
		});
	}

	/**
	 * Builds a message number by adding, for i from 0 to 8, a random whole number below 10^i. The
	 * i = 0 term is always 0, so the result lies between 0 and 9+99+...+99,999,999 = 111,111,102,
	 * well inside int; j ends at 10^9, which also fits.
	 */
	private int randomInt() {
		int r = 0;
		int j = 1;
		for (int i = 0; i < 9; i++) {
			r = r + (int) (Math.random() * j);
			j = j * 10;
		}
		return r;
	}

	/**
	 * Feeds the ball a fraction and a label. The string "null" gives 0 and "0%"; otherwise the
	 * last character is cut and the rest divided by 100, e.g. "75%" becomes 0.75 with the label
	 * "75%".
	 */
	private void initBall() {
		if (power.equals("null")) {
			mPowerBall.setmWaterWave(0f, "0%", 8f);
			mPowerBall.startWave();
		} else {
			float pwo = Float.parseFloat(power.substring(0, power.length() - 1)) / 100;
			mPowerBall.setmWaterWave(pwo, power, 8f);
			mPowerBall.startWave();
		}
	}

	/**
	 * derive a 6-digit password from the lock's base code (8 hex digits) and the current 3-minute time slot
	 */
	public static String getClockPwd(String clockbasenum) throws Exception {
		// With a 13-digit millisecond value, the first 10 digits are whole seconds; 28800 is
		// added, and subtracting time % 180 rounds down to a 180-second slot, e.g. 1000 becomes
		// 900, so every call within one slot yields the same password.
		int time = Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(0, 10)) + 28800;
		byte[] bytefoot = int2bytes(time - time % 180);
		// The base code is parsed as hex into a long; long2bytes is big-endian, so bytes 7 down to
		// 4 are its low 32 bits in little-endian order, e.g. "1A2B3C4D" gives 4D 3C 2B 1A.
		byte[] bytehead = long2bytes(Long.valueOf(clockbasenum, 16));
		// Eight bytes make exactly one DES block, which DES/ECB/NoPadding requires; the ciphertext
		// is also 8 bytes.
		byte[] byte2 = { bytehead[7], bytehead[6], bytehead[5], bytehead[4], bytefoot[0], bytefoot[1],
				bytefoot[2], bytefoot[3] };
		// DES key placeholder
		byte[] result = encode(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, byte2);
		String pwd = "";
		// Each of the first 6 ciphertext bytes becomes one digit: the sum of its two nibbles (0 to
		// 30) modulo 10.
		for (int i = 0; i < 6; i++) {
			int test = getBit(result[i]) % 10;
			pwd += test;
		}
		return pwd;
	}

	/**
	 * Adds the low and high nibbles of a byte. The shift works on the sign-extended int, but the
	 * mask keeps only 4 bits, e.g. 0xA7 gives 7 + 10 = 17.
	 */
	public static int getBit(byte number) {
		byte num = 0x0F;
		int behind = (number) & num;
		int front = (number >> 4) & num;
		return behind + front;
	}

	public static final String ALGORITHM_DES = "DES/ECB/NoPadding";

	/**
	 * Encrypts with DES in ECB mode without padding, so the data length must be a multiple of 8
	 * and the key at least 8 bytes; any failure is rethrown wrapped in a plain Exception.
	 */
	public static byte[] encode(byte[] key, byte[] data) throws Exception {
		try {

			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			Key secretKey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Little-endian: 0x12345678 gives 78 56 34 12.
	 */
	public static byte[] int2bytes(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) (0xff & i);
		b[1] = (byte) ((0xff00 & i) >> 8);
		b[2] = (byte) ((0xff0000 & i) >> 16);
		b[3] = (byte) ((0xff000000 & i) >> 24);
		return b;
	}

	/**
	 * Big-endian: the most significant byte goes to b[0]; the unsigned shift and the byte cast
	 * keep only each 8-bit slice.
	 */
	public static byte[] long2bytes(long num) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (num >>> (56 - i * 8));
		}
		return b;
	}

	protected void initData(Bundle savedInstanceState) {
		// The lists must exist before getlistdata, which clears and refills them.
		mlistDataRecord = new ArrayList<ClockRecordJson>();
		mlistDataUser = new ArrayList<ClockUserJson>();
		deviceid = getIntent().getStringExtra("device_code");
		getlistdata();
	}

	/**
	 * Refills the shared lists in place and rereads power: getDevice14 supplies the records,
	 * getDevice13 the users and getDevice21 the power text.
	 */
	private void getlistdata() {
		mlistDataRecord.clear();
		mlistDataUser.clear();
		List<ClockRecordJson> dbrlist = MyApplication.getDb().getDevice14(deviceid);
		List<ClockUserJson> dbulist = MyApplication.getDb().getDevice13(deviceid);
		mlistDataRecord.addAll(dbrlist);
		mlistDataUser.addAll(dbulist);
		power = MyApplication.getDb().getDevice21(deviceid);
	}

	protected String initTitleCenterString() {
		// The title comes from the "name" intent extra.
		return getIntent().getStringExtra("name");
	}

	protected View initTitleRightButton() {
		// The right title button opens a help dialog with fixed text.
		ImageView bt_right = new ImageView(this);
		bt_right.setImageResource(R.drawable.about);
		bt_right.setScaleType(ImageView.ScaleType.CENTER);
		bt_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ClockDetailActivity.this).setTitle("帮助说明")
						.setMessage("每一个智能锁都有一个唯一识别码，根据唯一识别码可以获取开锁密码，如果开锁密码错误，请检查智能锁的唯一标识码是否输入错误，如不正确，请重新输入。")
						.setPositiveButton("确定", null).show();
			}
		});
		return bt_right;
	}
}
