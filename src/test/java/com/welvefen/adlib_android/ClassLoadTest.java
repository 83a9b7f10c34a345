/*
 * Walks the compiled class folder and loads each class with initialisation under Robolectric,
 * gathering every failure so that one assertion reports all of them together.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class compiled into target/classes loads and initialises under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadTest {
	@Test
	public void everyBuiltClassInitialises() throws Exception {
		Path root = Paths.get("target", "classes");
		StringBuilder failed = new StringBuilder();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// A path such as com/welvefen/X.class becomes the binary name com.welvefen.X;
				// nested classes keep their $ because their file names do.
				String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				try {
					Class.forName(name, true, getClass().getClassLoader());
				} catch (Throwable e) {
					// Throwable is caught because a failed static initialiser throws an Error such
					// as ExceptionInInitializerError, not an Exception.
					failed.append(name).append(": ").append(e).append('\n');
				}
			}
		}
		// Comparing with the empty string makes a failure print the whole list of classes and
		// their errors.
		assertEquals("", failed.toString());
	}
}
