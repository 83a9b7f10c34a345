/*
 * Checks small file, string and reflection helpers on edge cases. Hex strings keep two digits per
 * byte. Zip extraction leaves out entries that would land outside the target folder and skips
 * directory entries. Saving bytes keeps an existing file and refuses a path under a file. Reads
 * after a delete give null. setFieldValue finds a private field declared in a superclass and
 * throws when no class declares the name.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The field is declared only in Base, so setting it through a Child shows that setFieldValue
	 * searches up the class chain.
	 */
	static class Base {
		private Object flag;
	}

	static class Child extends Base {
	}

	@Test
	public void hexRoundTripKeepsLeadingZero() {
		// Each byte takes two upper-case digits: 5 gives "05", 0xab gives "AB" and 0 gives "00",
		// so both the leading and the trailing zero must survive the round trip.
		byte[] bytes = {5, (byte) 0xab, 0};
		assertEquals("05AB00", AdStringUtils.toHex(bytes));
		assertArrayEquals(bytes, AdStringUtils.fromHex(AdStringUtils.toHex(bytes).getBytes()));
	}

	@Test
	public void lastSegmentIsTheFileName() {
		assertEquals("c.txt", AdStringUtils.lastSegment("/a/b/c.txt"));
	}

	@Test
	public void removeLineBreaksKeepsTheOtherCharacters() {
		assertEquals("ab", AdStringUtils.removeLineBreaks("a\nb"));
		assertEquals("x", AdStringUtils.removeLineBreaks("\nx"));
	}

	@Test
	public void unzipFileLeavesOutEntriesThatClimbOut() throws Exception {
		File zip = tmp.newFile("t.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// "d/" is a directory entry and "../x" climbs out of the folder; neither should appear in
		// the list of extracted files.
		for (String name : new String[]{"a.txt", "d/", "d/b.txt", "../x"}) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
			out.closeEntry();
		}
		out.close();
		File folder = new File(tmp.getRoot(), "out");
		assertEquals(Arrays.asList("a.txt", "d/b.txt"), AdStringUtils.unzipFile(zip.getPath(), folder.getPath()));
		assertEquals("a.txt", AdStringUtils.readFileText(new File(folder, "a.txt").getPath()));
		// Had "../x" been written, it would sit directly in the temporary root.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void savedBytesReadBackUntilDeleted() {
		String path = new File(tmp.getRoot(), "d/f.bin").getPath();
		File file = ManifestReporter.saveBytes(new byte[]{1, 2}, path);
		ManifestReporter.saveBytes(new byte[]{3}, path); // an existing file is kept
		assertArrayEquals(new byte[]{1, 2}, ManifestReporter.readFileBytes(file));
		assertTrue(ManifestReporter.fileExists(path));
		assertNull(ManifestReporter.saveBytes(new byte[]{1}, new File(file, "x").getPath())); // no folder under a file
		ManifestReporter.deleteFile(path);
		assertFalse(ManifestReporter.fileExists(path));
		// After the delete, reading gives null rather than throwing.
		assertNull(ManifestReporter.readFileBytes(file));
	}

	@Test
	public void blankIsNullEmptyOrSpaces() {
		assertTrue(ManifestReporter.isBlank(null) && ManifestReporter.isBlank("") && ManifestReporter.isBlank(" \t"));
		assertFalse(ManifestReporter.isBlank(" a "));
	}

	@Test
	public void setFieldValueSetsSuperclassField() {
		Child child = new Child();
		ViewUtil.setFieldValue(child, "flag", Boolean.FALSE);
		// The cast is needed because a private field of Base is not a member of Child, so
		// child.flag would not compile.
		assertEquals(Boolean.FALSE, ((Base) child).flag);
	}

	@Test
	public void setFieldValueRejectsMissingField() {
		// No class in the chain declares "none", so an IllegalArgumentException is expected.
		assertThrows(IllegalArgumentException.class, () -> ViewUtil.setFieldValue(new Child(), "none", 1));
	}
}
