/*
 * Singleton uncaught-exception handler that writes each crash as a UTF-8 text file in the app's
 * files directory, then passes the exception to whichever default handler was installed before it.
 * init must run first, since saving and reading reports both use the stored Context.
 * sendPreviousReportsToServer later scans for files with the crash prefix and suffix, logs the
 * content of each and deletes it.
 */
package com.example.myclock.exception;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把堆栈写成报告文件（应用files目录下 crash-时间.log），再交给原来的处理器。
 * 没有报告服务器，sendPreviousReportsToServer() 把以前的报告写进日志后删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_PREFIX = "crash-";
	private static final String REPORT_SUFFIX = ".log";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler found the first time, so it never hands on to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saving comes first so the report is on disk before the earlier handler runs; with no
		// earlier handler nothing else happens.
		saveReport(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Thread thread, Throwable ex) {
		// Millisecond timestamps put two crashes in the same second into separate files; the same
		// time string also heads the report.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + time);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.close();
		File file = new File(mContext.getFilesDir(), REPORT_PREFIX + time + REPORT_SUFFIX);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// A write failure is only logged; the exception still goes on to the earlier handler.
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			LogUtils.w("CrashHandler: 保存报告失败 " + e);
		}
	}

	public void sendPreviousReportsToServer() {
		File[] reports = mContext.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(REPORT_PREFIX) && name.endsWith(REPORT_SUFFIX);
			}
		});
		// listFiles returns null when the directory cannot be listed.
		if (reports == null) {
			return;
		}
		for (File report : reports) {
			try {
				LogUtils.w("CrashHandler: " + report.getName() + "\n" + readFile(report));
				// Deletion happens only after a successful read, so an unreadable report stays for
				// the next call.
				report.delete();
			} catch (IOException e) {
				LogUtils.w("CrashHandler: 读取报告失败 " + e);
			}
		}
	}

	private static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// Decodes as UTF-8, matching the encoding used when the report was written.
		return bos.toString("UTF-8");
	}
}
