// Stand-in for the servers and devices the app talks to (user server, access server, gateways, locks).
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 替身（stand-in）: plays the user server, the access server, the gateways and the locks the app
 * talks to; none of them can be had here. HTTP on 127.0.0.1:8081 (/globle/api/... and the
 * /stub/... control calls), WebSocket on 127.0.0.1:8182, gateway search answers by UDP to
 * 127.0.0.1:6666 only. State lives in memory, shared by both sides; every answer is computed from
 * what was sent before. See shared/backend.md.
 */
public class Backend {
	public static final int HTTP_PORT = 8081;
	public static final int WS_PORT = 8182;
	/** 服务器上提供的网关固件版本，新网关运行 1.0.0 */
	static final String FIRMWARE = "1.1.0";
	/** 紧随其后的帧（40、3020、19 OK）延后发出，应用多线程处理时仍按序生效 */
	static final long GAP = 150;
	static final String[] QUESTIONS = {"您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？",
			"您小学的校名是？", "您最喜欢的颜色是？", "您的第一只宠物叫什么？"};
	static final Map<Integer, List<String>> COLS = new HashMap<>();
	static {
		cols(1, "sync_id gateway_code user_id level is_del create_date update_time");
		cols(2, "sync_id gateway_code function_code link_status name create_date update_time");
		cols(12, "sync_id device_code gateway_code name mate_status link_status update_time");
		cols(13, "sync_id user_code gateway_code device_code username create_date is_del update_time");
		cols(14, "sync_id user_code gateway_code device_code record_type record_way create_date record_time user_sync_id update_time");
		cols(21, "sync_id gateway_code parent_code channel_no function_type name power update_time");
		cols(100, "sync_id tab_id gateway_code user_id update_time");
	}
	/** A loopback address, 127.0.0.1 unless -Dstub.host names another (parallel runs on one machine). */
	public static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static Backend sInstance;

	static class User {
		int id;
		int points;
		String username, mobile, password, nickname, headUrl, email, sex, birthday;
		List<String> qIds = new ArrayList<>();
		List<String> answers = new ArrayList<>();
	}

	static class Session {
		Integer user;
		String gateway;
	}

	static class Gateway {
		boolean online = true;
		String version = "1.0.0";
		String updated = "";
	}

	static class Lock {
		boolean on;
		String battery;
	}

	private final SecureRandom mRandom = new SecureRandom();
	private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "backend-send");
		t.setDaemon(true);
		return t;
	});
	private HttpServer mHttp;
	private Ws mWs;
	private long mClock;
	private int mNextUser = 1;
	private int mMsgNo;
	private final Map<Integer, User> mUsers = new LinkedHashMap<>();
	private final Map<String, Integer> mTokens = new HashMap<>();
	private final Map<String, String> mSms = new HashMap<>();
	private final Map<String, String> mLastSms = new HashMap<>();
	private final Map<String, String> mResetCodes = new HashMap<>();
	private final List<Map<String, Object>> mFeedback = new ArrayList<>();
	/** 访问日志：每个请求的方法和链接(POST的表单在请求体中，不记入) */
	private final List<String> mAccessLog = new CopyOnWriteArrayList<>();
	private final Map<Integer, List<Map<String, String>>> mTables = new HashMap<>();
	private final Map<String, Gateway> mGateways = new HashMap<>();
	private final Map<String, Lock> mLocks = new HashMap<>();

	/** 启动（已启动则返回同一实例），HTTP 8081、WebSocket 8182 */
	public static synchronized Backend start() {
		if (sInstance == null) {
			Backend b = new Backend();
			b.open();
			sInstance = b;
		}
		return sInstance;
	}

	public static void main(String[] args) {
		start();
		log("HTTP " + HOST + ":" + HTTP_PORT + "  WebSocket " + HOST + ":" + WS_PORT);
	}

	public void stop() {
		synchronized (Backend.class) {
			try {
				mWs.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mHttp.stop(0);
			mTimer.shutdownNow();
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private void open() {
		try {
			mHttp = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
			mHttp.createContext("/", ex -> {
				int status = 200;
				String body;
				try {
					mAccessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
					body = http(ex.getRequestURI().getPath(), query("POST".equals(ex.getRequestMethod())
							? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery()));
				} catch (RuntimeException e) {
					body = GSON.toJson(answer(1, String.valueOf(e), null));
					status = 500;
				}
				if (body == null) {
					body = GSON.toJson(answer(1, "not found", null));
					status = 404;
				}
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
				ex.sendResponseHeaders(status, b.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
			});
			mHttp.start();
			mWs = new Ws();
			mWs.start();
			if (!mWs.mStarted.await(10, TimeUnit.SECONDS) || mWs.mFailure != null) {
				mHttp.stop(0);
				throw new IllegalStateException("WebSocket port " + WS_PORT, mWs.mFailure);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("HTTP port " + HTTP_PORT, e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	class Ws extends WebSocketServer {
		final CountDownLatch mStarted = new CountDownLatch(1);
		Exception mFailure;

		Ws() {
			super(new InetSocketAddress(HOST, WS_PORT));
			setReuseAddr(true);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			conn.setAttachment(new Session());
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			conn.setAttachment(null);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			frame(conn, message);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			log("WebSocket: " + ex);
			if (conn == null) {
				mFailure = ex;
				mStarted.countDown();
			}
		}

		@Override
		public void onStart() {
			mStarted.countDown();
		}
	}

	// ---------------- user server (HTTP) ----------------

	synchronized String http(String path, Map<String, String> q) {
		if (path.startsWith("/stub/")) {
			return control(path.substring(6), q);
		}
		if (!path.startsWith("/globle/api/")) {
			return null;
		}
		User u = user(q.get("userId"));
		Object r;
		switch (path.substring(12)) {
		case "user/sms/code": {
			String m = q.get("mobile"), type = q.get("type");
			if (empty(m) || !("REGISTER".equals(type) || "RESET".equals(type))) {
				r = fail("参数错误");
				break;
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mSms.put(type + ":" + m, code);
			mLastSms.put(m, code);
			log("SMS " + type + " to " + m + ": " + code);
			r = ok(null);
			break;
		}
		case "user/register": {
			String m = q.get("mobile"), pw = q.get("password");
			if (empty(m) || empty(pw)) {
				r = fail("参数错误");
			} else if (byName(m) != null) {
				r = fail("该手机号已注册");
			} else if (!String.valueOf(q.get("code")).equals(mSms.get("REGISTER:" + m))) {
				r = fail("验证码错误");
			} else {
				mSms.remove("REGISTER:" + m);
				User n = new User();
				n.id = mNextUser++;
				n.username = m;
				n.mobile = m;
				n.password = pw;
				mUsers.put(n.id, n);
				r = ok(map("userId", n.id));
			}
			break;
		}
		case "user/login": {
			User n = byName(q.get("username"));
			if (n == null || !n.password.equals(q.get("password"))) {
				r = fail("用户名或密码错误");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				mTokens.put(token, n.id);
				r = ok(map("userId", n.id, "token", token));
			}
			break;
		}
		case "user/info":
			r = u == null ? fail("用户不存在") : ok(map("user", map("nickname", u.nickname, "points", u.points,
					"headUrl", u.headUrl, "username", u.username, "mobile", u.mobile, "email", u.email,
					"sex", u.sex, "birthday", u.birthday)));
			break;
		case "ident/user":
			r = u == null ? fail("用户不存在") : ok(map("list", gateways(u.id).stream()
					.map(g -> map("id", g)).collect(Collectors.toList())));
			break;
		case "user/edit":
			if (u == null || empty(q.get("nickname"))) {
				r = fail(u == null ? "用户不存在" : "昵称不能为空");
			} else {
				u.nickname = q.get("nickname");
				r = ok(null);
			}
			break;
		case "user/password/edit":
			if (u == null || !u.password.equals(q.get("oldPassword"))) {
				r = fail(u == null ? "用户不存在" : "原密码错误");
			} else if (empty(q.get("newPassword"))) {
				r = fail("新密码不能为空");
			} else {
				u.password = q.get("newPassword");
				r = ok(null);
			}
			break;
		case "user/questions": {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < QUESTIONS.length; i++) {
				l.add(map("id", i + 1, "title", QUESTIONS[i]));
			}
			r = ok(map("questions", l));
			break;
		}
		case "user/questions/commit": {
			List<String> ids = split(q.get("questionIds")), ans = split(q.get("answers"));
			if (u == null) {
				r = fail("用户不存在");
			} else if (ids.size() != 3 || ans.size() != 3 || new TreeSet<>(ids).size() != 3
					|| !ids.stream().allMatch(i -> title(i) != null)) {
				r = fail("请选择三个不同的问题并填写答案");
			} else {
				u.qIds = ids;
				u.answers = ans;
				r = ok(null);
			}
			break;
		}
		case "user/questions/user":
			r = u == null ? fail("用户不存在") : ok(map("list", u.qIds.stream()
					.map(i -> map("id", Integer.valueOf(i), "title", title(i))).collect(Collectors.toList())));
			break;
		case "safety/questions/verify": {
			User n = byName(q.get("username"));
			List<String> ids = split(q.get("questionIds")), ans = split(q.get("answers"));
			boolean right = n != null && n.qIds.size() == 3 && ids.size() == 3 && ans.size() == 3;
			for (int i = 0; right && i < 3; i++) {
				int k = n.qIds.indexOf(ids.get(i));
				right = k >= 0 && n.answers.get(k).equals(ans.get(i));
			}
			if (right) {
				String code = String.format("%06d", mRandom.nextInt(1000000));
				mResetCodes.put(n.username, code);
				r = answer(0, code, null);
			} else {
				r = fail("密保答案错误");
			}
			break;
		}
		case "safety/change/password": {
			User n = byName(q.get("username"));
			String code = q.get("code");
			if (n == null || empty(code) || !(code.equals(mResetCodes.get(n.username))
					|| code.equals(mSms.get("RESET:" + n.mobile)))) {
				r = fail("验证码错误");
			} else if (empty(q.get("password"))) {
				r = fail("密码不能为空");
			} else {
				n.password = q.get("password");
				mResetCodes.remove(n.username);
				mSms.remove("RESET:" + n.mobile);
				r = answer(0, "密码修改成功", null);
			}
			break;
		}
		case "user/id": {
			User n = byName(q.get("userIdent"));
			r = n == null ? fail("用户不存在") : ok(map("userId", n.id));
			break;
		}
		case "user/username": {
			List<String> names = new ArrayList<>();
			for (String id : split(q.get("userIds"))) {
				User n = user(id);
				names.add(n == null ? null : n.username);
			}
			r = names.isEmpty() || names.contains(null) ? fail("用户不存在") : ok(map("userNames", String.join(",", names)));
			break;
		}
		case "user/lockRecord": {
			if (u == null) {
				r = fail("用户不存在");
				break;
			}
			Set<String> gws = gateways(u.id);
			String type = q.get("recordType");
			int num = Math.max(1, number(q.get("pageNum"), 1)), size = Math.max(1, number(q.get("pageSize"), 20));
			List<Object> l = rows(14, x -> gws.contains(x.get("gateway_code")) && (type == null || type.equals(x.get("record_type"))))
					.stream().sorted(Comparator.comparing((Map<String, String> x) -> x.get("record_time"))
							.thenComparing(x -> Long.parseLong(x.get("update_time"))).reversed())
					.skip((long) (num - 1) * size).limit(size)
					.map(x -> map("gatewayCode", x.get("gateway_code"), "deviceCode", x.get("device_code"),
							"recordWay", x.get("record_way"), "recordTime", x.get("record_time")))
					.collect(Collectors.toList());
			r = ok(map("list", l));
			break;
		}
		case "system/feedback":
			if (u == null || empty(q.get("content"))) {
				r = fail(u == null ? "用户不存在" : "内容不能为空");
			} else {
				mFeedback.add(map("userId", u.id, "mobile", q.get("mobile"), "content", q.get("content"),
						"time", LocalDateTime.now().format(TIME)));
				r = ok(null);
			}
			break;
		default:
			return null;
		}
		return GSON.toJson(r);
	}

	// ---------------- devices (control calls) ----------------

	String control(String call, Map<String, String> q) {
		log("control /stub/" + call + " " + q);
		String dev = q.get("device"), code = q.get("code");
		boolean on = "true".equals(q.get("on"));
		Object r = ok(null);
		switch (call) {
		case "sms": {
			String s = mLastSms.get(q.get("mobile"));
			r = s == null ? fail("没有发给该号码的验证码") : ok(map("code", s));
			break;
		}
		case "gateway/announce":
			if (empty(code)) {
				return GSON.toJson(fail("缺少 code"));
			}
			gateway(code);
			try (DatagramSocket ds = new DatagramSocket()) {
				byte[] b = GSON.toJson(frame(1000, 2, map("codeID", code))).getBytes(StandardCharsets.UTF_8);
				ds.send(new DatagramPacket(b, b.length, InetAddress.getByName(HOST), 6666));
			} catch (java.io.IOException e) {
				r = fail(String.valueOf(e));
			}
			break;
		case "gateway/link":
			if (empty(code)) {
				return GSON.toJson(fail("缺少 code"));
			}
			gateway(code).online = on;
			for (Map<String, String> x : rows(2, x -> code.equals(x.get("gateway_code")))) {
				x.put("link_status", String.valueOf(on));
				touch(x);
			}
			push(targets(code, null), List.of(2), 0);
			break;
		case "lock/power": {
			if (empty(dev)) {
				return GSON.toJson(fail("缺少 device"));
			}
			Lock l = mLocks.computeIfAbsent(dev, k -> new Lock());
			l.on = on;
			String b = q.get("battery");
			if (!empty(b)) {
				l.battery = b.endsWith("%") ? b : b + "%";
			}
			for (Map<String, String> x : rows(12, x -> dev.equals(x.get("device_code")))) {
				Set<Integer> changed = new TreeSet<>();
				if ("true".equals(x.get("mate_status")) && !String.valueOf(on).equals(x.get("link_status"))) {
					x.put("link_status", String.valueOf(on));
					touch(x);
					changed.add(12);
				}
				if (l.battery != null) {
					battery(dev, x.get("gateway_code"), l.battery);
					changed.add(21);
				}
				push(targets(x.get("gateway_code"), null), changed, 0);
			}
			break;
		}
		case "lock/user":
		case "lock/record": {
			List<Map<String, String>> locks = rows(12, x -> dev != null && dev.equals(x.get("device_code")));
			String user = call.equals("lock/user") ? code : q.get("user");
			if (locks.isEmpty() || empty(user)) {
				return GSON.toJson(fail(locks.isEmpty() ? "设备未添加到网关" : "缺少用户编号"));
			}
			for (Map<String, String> x : locks) {
				String gw = x.get("gateway_code");
				Map<String, String> lu = one(13, y -> gw.equals(y.get("gateway_code")) && dev.equals(y.get("device_code"))
						&& user.equals(y.get("user_code")));
				if (call.equals("lock/record")) {
					add(14, "user_code", user, "gateway_code", gw, "device_code", dev, "record_type", q.getOrDefault("type", "1"),
							"record_way", q.getOrDefault("way", "1"), "record_time", LocalDateTime.now().format(TIME),
							"user_sync_id", lu == null ? "" : lu.get("sync_id"));
				} else if (lu == null) {
					add(13, "user_code", user, "gateway_code", gw, "device_code", dev, "username",
							q.getOrDefault("name", user), "is_del", "false");
				} else {
					lu.put("username", q.getOrDefault("name", user));
					touch(lu);
				}
				push(targets(gw, null), List.of(call.equals("lock/record") ? 14 : 13), 0);
			}
			break;
		}
		default:
			return null;
		}
		return GSON.toJson(r);
	}

	// ---------------- access server (WebSocket) ----------------

	synchronized void frame(WebSocket c, String text) {
		Session s = c.getAttachment();
		JsonObject f;
		try {
			f = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			log("bad frame: " + text);
			return;
		}
		if (s == null) {
			return;
		}
		JsonElement v = f.get("value");
		JsonObject o = v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
		int type = f.has("msgType") ? f.get("msgType").getAsInt() : 0;
		switch (type) {
		case 1: {
			Integer uid = mTokens.get(str(o, "fAccountID"));
			User u = uid == null ? null : mUsers.get(uid);
			boolean right = u != null && u.password.equals(str(o, "fPass"));
			if (right) {
				s.user = uid;
				s.gateway = null;
			}
			send(c, 1, map("result", right ? 0 : 1, "reason", right ? "" : "账号或密码错误", "time", now()), 0);
			break;
		}
		case 2:
			send(c, 2, map("heartbeat", o.has("heartbeat") ? o.get("heartbeat").getAsInt() : 0), 0);
			break;
		case 5: {
			JsonArray a = new JsonArray();
			if (v != null && v.isJsonArray()) {
				a = v.getAsJsonArray();
			} else if (v != null && v.isJsonObject()) {
				a.add(v);
			}
			for (JsonElement e : a) {
				JsonObject t = e.getAsJsonObject();
				int tab = t.has("tabNo") ? t.get("tabNo").getAsInt() : 0;
				long ft = t.has("fTime") ? t.get("fTime").getAsLong() : 0;
				List<Map<String, String>> l = rows(tab, x -> Long.parseLong(x.get("update_time")) > ft && visible(s, tab, x));
				l.sort(Comparator.comparing(x -> Long.parseLong(x.get("update_time"))));
				long newest = ft;
				if (!l.isEmpty()) {
					newest = Long.parseLong(l.get(l.size() - 1).get("update_time"));
					send(c, 41, map("tabNo", String.valueOf(tab), "msgNo", String.valueOf(++mMsgNo), "fData", copy(l)), 0);
				}
				send(c, 40, map("tabNo", tab, "fTime", newest, "num", l.size()), GAP);
			}
			break;
		}
		case 10: {
			String code = str(o, "codeID");
			boolean mine = s.user != null && code != null && gateways(s.user).contains(code);
			if (mine) {
				s.gateway = code;
			}
			send(c, 10, map("result", mine ? 0 : 1, "reason", mine ? "" : (s.user == null ? "未登录" : "网关不存在或未绑定"),
					"codeID", code == null ? "" : code, "fLinkStatus", String.valueOf(mine && gateway(code).online)), 0);
			break;
		}
		case 11:
			change(c, s, o);
			break;
		case 18:
			if (s.gateway != null) {
				Gateway g = gateway(s.gateway);
				send(c, 18, map("fNewVersion", FIRMWARE, "fSoftwareV", g.version, "fUpdateTimeS", g.updated), 0);
			}
			break;
		case 19: {
			String want = str(o, "fNewVersion");
			Gateway g = s.gateway == null ? null : gateway(s.gateway);
			if (g == null || !g.online || !FIRMWARE.equals(want)) {
				send(c, 19, map("result", 1, "reason", g == null ? "网关未登录" : !g.online ? "网关不在线" : "没有该版本"), 0);
				break;
			}
			g.version = want;
			g.updated = LocalDateTime.now().format(TIME);
			send(c, 19, map("result", 0, "reason", "50"), 0);
			send(c, 19, map("result", 0, "reason", "OK"), 2 * GAP);
			break;
		}
		case 3020:
			mate(c, s, o);
			break;
		default:
			log("msgType " + type + " not handled: " + text);
		}
	}

	/** 11：表的增(1)、改(2)、删(3)，全部成功或全不生效 */
	private void change(WebSocket c, Session s, JsonObject o) {
		Set<Integer> changed = new TreeSet<>();
		Set<WebSocket> to = new LinkedHashSet<>();
		Map<Integer, List<Map<String, String>>> before = new HashMap<>();
		mTables.forEach((k, v) -> before.put(k, copy(v)));
		String err = s.user == null ? "未登录" : null;
		JsonArray datas = o.has("datas") && o.get("datas").isJsonArray() ? o.getAsJsonArray("datas") : new JsonArray();
		if (datas.size() == 0 && err == null) {
			err = "没有数据";
		}
		for (int i = 0; err == null && i < datas.size(); i++) {
			JsonObject d = datas.get(i).getAsJsonObject();
			JsonObject f = d.has("fData") && d.get("fData").isJsonObject() ? d.getAsJsonObject("fData") : new JsonObject();
			int tab = d.has("tabNo") ? d.get("tabNo").getAsInt() : 0;
			int type = d.has("fType") ? d.get("fType").getAsInt() : 0;
			String me = String.valueOf(s.user);
			Set<String> mine = gateways(s.user);
			String gw = str(f, "gateway_code");
			if (type == 1 && tab == 1) {
				String uid = str(f, "user_id"), level = str(f, "level");
				List<Map<String, String>> binds = rows(1, x -> x.get("gateway_code").equals(gw));
				if (empty(gw) || user(uid) == null || empty(level)) {
					err = empty(gw) ? "缺少网关编号" : empty(level) ? "缺少权限等级" : "用户不存在";
				} else if (binds.stream().anyMatch(x -> x.get("user_id").equals(uid))) {
					err = "已绑定该网关";
				} else if (!binds.isEmpty() && binds.stream().noneMatch(x -> x.get("user_id").equals(me) && "1".equals(x.get("level")))) {
					err = "网关已被其他用户绑定";
				} else {
					add(1, "gateway_code", gw, "user_id", uid, "level", level, "is_del", "false");
					changed.add(1);
					if (rows(2, x -> x.get("gateway_code").equals(gw)).isEmpty()) {
						add(2, "gateway_code", gw, "function_code", "11040001",
								"link_status", String.valueOf(gateway(gw).online), "name", gw);
						changed.add(2);
					}
					to.addAll(targets(gw, uid));
				}
			} else if (type == 1 && tab == 12) {
				String dev = str(f, "device_code");
				if (gw == null || !mine.contains(gw)) {
					err = "网关不存在或未绑定";
				} else if (empty(dev)) {
					err = "设备编号不能为空";
				} else if (one(12, x -> x.get("gateway_code").equals(gw) && x.get("device_code").equals(dev)) != null) {
					err = "设备已存在：" + dev;
				} else {
					add(12, "device_code", dev, "gateway_code", gw, "name", dev, "mate_status", "false", "link_status", "false");
					changed.add(12);
					Lock l = mLocks.get(dev);
					if (l != null && l.battery != null) {
						battery(dev, gw, l.battery);
						changed.add(21);
					}
					to.addAll(targets(gw, null));
				}
			} else if ((type == 2 || type == 3) && COLS.containsKey(tab) && tab != 100) {
				String sid = str(f, "sync_id") != null ? str(f, "sync_id") : str(f, "syncId");
				Map<String, String> r = sid == null ? null : one(tab, x -> x.get("sync_id").equals(sid));
				if (r == null && tab == 13) {
					String uc = str(f, "userCode"), dc = str(f, "deviceCode"), gc = str(f, "gatewayCode");
					r = one(13, x -> x.get("user_code").equals(uc) && x.get("device_code").equals(dc)
							&& (gc == null || x.get("gateway_code").equals(gc)));
				}
				if (r == null || !mine.contains(r.get("gateway_code"))) {
					err = "记录不存在";
					break;
				}
				String rgw = r.get("gateway_code");
				if (type == 2) {
					for (String k : f.keySet()) {
						if (COLS.get(tab).contains(k) && !List.of("sync_id", "gateway_code", "create_date", "update_time").contains(k)) {
							r.put(k, str(f, k));
						}
					}
					touch(r);
				} else {
					mTables.get(tab).remove(r);
					add(100, "sync_id", r.get("sync_id"), "tab_id", String.valueOf(tab), "gateway_code", rgw,
							"user_id", tab == 1 ? r.get("user_id") : "");
					changed.add(100);
				}
				changed.add(tab);
				to.addAll(targets(rgw, tab == 1 ? r.get("user_id") : null));
			} else {
				err = "不支持的操作：表" + tab + " 类型" + type;
			}
		}
		if (err != null) {
			mTables.clear();
			mTables.putAll(before);
			changed.clear();
		}
		send(c, 11, map("result", err == null ? 0 : 1, "reason", err == null ? "" : err), 0);
		to.add(c);
		push(to, changed, 0);
	}

	/** 3020：对码，1 开始、3 继续，0 停止（不回） */
	private void mate(WebSocket c, Session s, JsonObject o) {
		int mate = o.has("mate") ? o.get("mate").getAsInt() : 0;
		if (mate != 1 && mate != 3) {
			return;
		}
		long msgNo = o.has("msgNo") ? o.get("msgNo").getAsLong() : 0;
		String gw = empty(str(o, "RFcodeID")) ? s.gateway : str(o, "RFcodeID");
		if (s.user == null || gw == null || !gateways(s.user).contains(gw) || !gateway(gw).online) {
			send(c, 3020, map("result", 1, "reason", gw != null && s.user != null && gateways(s.user).contains(gw)
					? "网关不在线" : "网关未登录", "msgNo", msgNo), 0);
			return;
		}
		List<String> codes = split(String.valueOf(str(o, "codeID")).replaceAll("[\\[\\]\\s]", ""));
		int paired = 0;
		for (String code : codes) {
			Map<String, String> r = one(12, x -> x.get("gateway_code").equals(gw) && x.get("device_code").equals(code));
			Lock l = mLocks.get(code);
			boolean ok = r != null && l != null && l.on;
			send(c, 3023, map("msgNo", msgNo, "datas", List.of(map("codeID", code, "fMateStatus", String.valueOf(ok)))), 0);
			if (ok) {
				paired++;
				r.put("mate_status", "true");
				r.put("link_status", "true");
				touch(r);
			}
		}
		boolean all = paired > 0 && paired == codes.size();
		send(c, 3020, map("result", all ? 0 : paired > 0 ? 2 : 1, "reason", all ? "" : paired > 0 ? "部分设备未找到" : "设备未找到",
				"msgNo", msgNo), GAP);
		if (paired > 0) {
			push(targets(gw, null), List.of(12), GAP);
		}
	}

	// ---------------- state helpers ----------------

	private boolean visible(Session s, int tab, Map<String, String> r) {
		if (s.user == null) {
			return false;
		}
		Set<String> mine = gateways(s.user);
		String gw = r.get("gateway_code");
		if (tab == 1 || tab == 100) {
			return mine.contains(gw) || String.valueOf(s.user).equals(r.get("user_id"));
		}
		return tab == 2 ? mine.contains(gw) : gw.equals(s.gateway) && mine.contains(gw);
	}

	/** 用户绑定的网关（表1） */
	private Set<String> gateways(int uid) {
		return rows(1, x -> x.get("user_id").equals(String.valueOf(uid))).stream()
				.map(x -> x.get("gateway_code")).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** 与该网关（或该用户）有关的连接：当前网关是它、绑定了它、或就是该用户 */
	private Set<WebSocket> targets(String gw, String uid) {
		Set<WebSocket> t = new LinkedHashSet<>();
		for (WebSocket c : mWs.getConnections()) {
			Session s = c.getAttachment();
			if (s != null && s.user != null && (gw.equals(s.gateway) || gateways(s.user).contains(gw)
					|| String.valueOf(s.user).equals(uid))) {
				t.add(c);
			}
		}
		return t;
	}

	private void push(Collection<WebSocket> to, Collection<Integer> tabs, long delay) {
		if (tabs.isEmpty()) {
			return;
		}
		List<Object> v = new TreeSet<>(tabs).stream().map(t -> map("tabId", t)).collect(Collectors.toList());
		for (WebSocket c : to) {
			send(c, 14, v, delay);
		}
	}

	private void battery(String dev, String gw, String power) {
		Map<String, String> r = one(21, x -> x.get("parent_code").equals(dev) && x.get("gateway_code").equals(gw));
		if (r == null) {
			add(21, "gateway_code", gw, "parent_code", dev, "channel_no", "1", "function_type", "1",
					"name", dev + "-1", "power", power);
		} else {
			r.put("power", power);
			touch(r);
		}
	}

	private Gateway gateway(String code) {
		return mGateways.computeIfAbsent(code, k -> new Gateway());
	}

	private Map<String, String> add(int tab, String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (String c : COLS.get(tab)) {
			r.put(c, "");
		}
		r.put("sync_id", UUID.randomUUID().toString().replace("-", ""));
		if (r.containsKey("create_date")) {
			r.put("create_date", LocalDateTime.now().format(TIME));
		}
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		touch(r);
		mTables.computeIfAbsent(tab, k -> new ArrayList<>()).add(r);
		return r;
	}

	private void touch(Map<String, String> r) {
		r.put("update_time", String.valueOf(now()));
	}

	/** 服务器时钟（毫秒），严格递增，同一毫秒内的两次改动也分得开 */
	private long now() {
		mClock = Math.max(System.currentTimeMillis(), mClock + 1);
		return mClock;
	}

	private List<Map<String, String>> rows(int tab, Predicate<Map<String, String>> p) {
		return mTables.getOrDefault(tab, List.of()).stream().filter(p).collect(Collectors.toList());
	}

	private Map<String, String> one(int tab, Predicate<Map<String, String>> p) {
		List<Map<String, String>> l = rows(tab, p);
		return l.isEmpty() ? null : l.get(0);
	}

	private List<Map<String, String>> copy(List<Map<String, String>> l) {
		return l.stream().map(LinkedHashMap::new).collect(Collectors.toList());
	}

	private User user(String id) {
		try {
			return id == null ? null : mUsers.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private User byName(String name) {
		return mUsers.values().stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
	}

	private static String title(String id) {
		int i = number(id, 0);
		return i >= 1 && i <= QUESTIONS.length ? QUESTIONS[i - 1] : null;
	}

	// ---------------- wire helpers ----------------

	private void send(WebSocket c, int type, Object value, long delay) {
		String t = GSON.toJson(frame(type, 1, value));
		mTimer.schedule(() -> {
			if (c.isOpen()) {
				c.send(t);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private static Map<String, Object> frame(int type, int from, Object value) {
		return map("magic", 160323, "msgType", type, "from", from, "direct", 1, "fcc", 255, "value", value);
	}

	private static Map<String, Object> answer(int status, String msg, Object data) {
		return map("status", status, "msg", msg, "data", data);
	}

	private static Map<String, Object> ok(Object data) {
		return answer(0, "", data == null ? map() : data);
	}

	private static Map<String, Object> fail(String msg) {
		return answer(1, msg, map());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static List<String> split(String s) {
		return s == null ? new ArrayList<>() : Arrays.stream(s.split(",")).map(String::trim)
				.filter(x -> !x.isEmpty()).collect(Collectors.toList());
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static void cols(int tab, String names) {
		COLS.put(tab, List.of(names.split(" ")));
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}
}
