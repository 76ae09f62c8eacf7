package com.example.myclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.myclock.service.WsService;
import com.example.myclock.user.UserPwdSet;
import com.example.myclock.utils.SpUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stub.backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the system's service binding, the launcher, the main looper.
 * Tests extend it: each starts the backend stand-in in-process (once) and, since Robolectric makes
 * a new Application for each test but keeps static fields, with the app's singletons cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	@Before
	public void freshStatics() throws Exception {
		Backend.start();
		Field sp = SpUtil.class.getDeclaredField("mSpUtil");
		sp.setAccessible(true);
		sp.set(null, null);
		ShadowToast.reset();
	}

	/** Creates WsService and registers its binder, as the system would for bindService. */
	public static WsService bindWsService() {
		Application app = RuntimeEnvironment.getApplication();
		WsService service = Robolectric.setupService(WsService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WsService.class), service.onBind(new Intent(app, WsService.class)));
		return service;
	}

	/** Binds WsService, then launches the activity that the launcher intent of this package resolves to. */
	public static Activity launch() throws Exception {
		bindWsService();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app, found.get(0).activityInfo.name);
		return start(intent);
	}

	/** Starts the activity that this intent names, as the system would, and idles the main looper. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that {@code from} asked for last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		return start(intent);
	}

	/** A GET on the backend stand-in's HTTP port (user server and control calls); answers the body. */
	public static String http(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.HOST + ":8081/" + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The backend stand-in's access log: method and link of each request, as a server logs them. */
	public static String accessLog() throws Exception {
		Field f = Backend.class.getDeclaredField("mAccessLog");
		f.setAccessible(true);
		return f.get(Backend.start()).toString();
	}

	/** The data object of a user-server answer. */
	public static JsonObject data(String answer) {
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
	}

	/** Registers a user through the user server, as the register screens do. */
	public static void register(String mobile, String password) throws Exception {
		http("globle/api/user/sms/code?mobile=" + mobile + "&type=REGISTER");
		String code = data(http("stub/sms?mobile=" + mobile)).get("code").getAsString();
		http("globle/api/user/register?mobile=" + mobile + "&code=" + code + "&password=" + UserPwdSet.Md5(password));
	}

	/** Types into a field of the screen. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view of the screen, then waits for the screen to start another and starts it. */
	public static Activity clickAndFollow(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return next(activity);
	}

	/** Logs in from the launcher's LoginActivity and answers the HomeActivity that opens. */
	public static Activity login(String mobile, String password) throws Exception {
		return clickAndFollow(loginForm(mobile, password), R.id.tv_login);
	}

	/** The launcher's LoginActivity with its two fields filled in. */
	public static Activity loginForm(String mobile, String password) throws Exception {
		Activity login = launch();
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		return login;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background threads post to it), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for a toast and returns its text. */
	public static String toast() throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** The texts (and hints of empty fields) that the window shows, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0)
				sb.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), sb);
		}
	}
}
