/*
 * Checks the crash-report round trip: an uncaught exception on a new thread must leave one crash-*
 * file in the app's files directory, and sendPreviousReportsToServer must then delete it and log
 * its message.
 */
package com.example.myclock.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.myclock.MyApplication;

import com.example.myclock.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class CrashHandlerTest extends AppHarness {

	@Test
	public void crashLeavesReportThatNextStartLogsAndDeletes() throws Exception {
		File dir = MyApplication.getContext().getFilesDir();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom-report");
		});
		thread.start();
		// join blocks until the thread has died and its uncaught exception has been handled, so
		// the report file already exists when the directory is listed.
		thread.join();
		File[] reports = dir.listFiles((d, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);

		CrashHandler.getInstance().sendPreviousReportsToServer();
		assertEquals(0, dir.listFiles((d, name) -> name.startsWith("crash-")).length);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("boom-report")));
	}
}
