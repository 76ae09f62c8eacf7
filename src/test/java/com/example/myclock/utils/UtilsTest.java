/*
 * Checks three utilities without any screen: the command encoder and decoder round trip, recursive
 * folder size and deletion, and the null default of SpUtil.
 */
package com.example.myclock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.myclock.AppHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class UtilsTest extends AppHarness {

	@Test
	public void commandsWrittenAreReadBack() {
		Cmd cmd = new Cmd();
		cmd.setChannel(10);
		cmd.setLength(2);
		cmd.setPosition(11);
		cmd.setEnvironmentCode("0A");
		cmd.setData(0x3F);
		String src = CmdUtil.fromNewCmd(cmd);
		// The expected string follows the inputs in order as hex: A for channel 10, 2 for the
		// length, B for position 11, 0A for the environment code, 3F for data 63, then zeros up to
		// 16 characters.
		assertEquals("A2B0A3F000000000", src);
		Cmd read = CmdUtil.toNewCmd(src);
		assertEquals("10 2 11 0A 63", read.getChannel() + " " + read.getLength() + " " + read.getPosition()
				+ " " + read.getEnvironmentCode() + " " + read.getData());

		cmd.setChannel(12);
		cmd.setLength(3);
		cmd.setData(0x1AB);
		src = CmdUtil.fromCmd(cmd);
		// This format has no position or environment code: C for channel 12, 3 for the length, 1AB
		// for data 427.
		assertEquals("C31AB00000000000", src);
		read = CmdUtil.toCmd(src);
		assertEquals("12 3 427", read.getChannel() + " " + read.getLength() + " " + read.getData());
	}

	@Test
	public void folderSizeCountsEverySubfolder() throws Exception {
		File dir = Files.createTempDirectory("size").toFile();
		for (String sub : new String[] { "a", "b" }) {
			new File(dir, sub).mkdir();
			try (RandomAccessFile f = new RandomAccessFile(new File(dir, sub + "/f"), "rw")) {
				f.setLength(600 * 1024);
			}
		}
		// Both files sit in subfolders and none in the top folder, so the 1228800-byte total is
		// reached only if every subfolder is counted.
		assertEquals(2 * 600 * 1024, FileUtil.getFolderSize(dir));
		assertEquals(true, FileUtil.DeleteFileOrDir(dir.getPath()));
	}

	@Test
	public void missingKeyGivesNullDefault() {
		assertNull(SpUtil.getInstance(RuntimeEnvironment.getApplication()).getString("nosuchkey", null));
	}
}
