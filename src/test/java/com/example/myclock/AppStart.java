package com.example.myclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not a test): brings up the backend stand-in in its own process, then does the host's
 * part under Robolectric (the Application, WsService's binding, the launcher intent), prints the
 * texts LoginActivity shows and writes target/start-login.png. The backend keeps running until Ctrl-C.
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		Process backend = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "stub.backend.Backend").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		// 等后端替身的HTTP端口应答
		for (int i = 0; i < 100 && !answers(); i++)
			Thread.sleep(100);
		Result result = new JUnitCore().run(Request.method(App.class, "run"));
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.out.println(result.wasSuccessful() ? "app started; backend still running, Ctrl-C stops it" : "app failed to start");
		if (result.wasSuccessful())
			backend.waitFor();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static boolean answers() {
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 8081)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {
		@Test
		public void run() throws Exception {
			Activity activity = AppHarness.launch();
			System.out.println("== " + activity.getClass().getName());
			System.out.print(AppHarness.texts(activity));
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-login.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + png.getAbsolutePath());
		}
	}
}
