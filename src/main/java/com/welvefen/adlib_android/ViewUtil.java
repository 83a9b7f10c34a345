/*
 * Reflection helpers that set a named field on an object: the field is looked up on the object's
 * class and its superclasses, made accessible when it or its declaring class is not public, then
 * assigned.
 */
package com.welvefen.adlib_android;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class ViewUtil {
	
	private ViewUtil() {
	}
	
	/**
	 * Throws IllegalArgumentException when no class in the hierarchy declares the field; an
	 * IllegalAccessException from the assignment is swallowed.
	 */
	public static void setFieldValue(final Object target, final String fieldName, final Object value) {
		final Field field = findField(target, fieldName);
		if (field == null)
			throw new IllegalArgumentException(stringTable[0] + fieldName + stringTable[1] + target + "");
		makeAccessible(field);
		try {
			field.set(target, value);
		}
		catch (final IllegalAccessException ex) {
			// ignored
		}
	}
	
	protected static Field findField(final Object target, final String name) {
		return findFieldInClass(target.getClass(), name);
	}
	
	// Walks up the class hierarchy; Object is only tested before the first lookup when the debug flag is off
	protected static Field findFieldInClass(Class clazz, final String fieldName) {
		boolean stopAtObject = !DebugFlags.debug;
		while (true) {
			if (stopAtObject && clazz == Object.class)
				return null;
			try {
				return clazz.getDeclaredField(fieldName);
			}
			catch (final NoSuchFieldException ex) {
			}
			// After the first lookup the Object check is always on, so a search that climbs from a
			// subclass ends with null at Object.
			clazz = clazz.getSuperclass();
			stopAtObject = true;
		}
	}
	
	/**
	 * setAccessible is needed for non-public fields or fields of non-public classes; public fields
	 * of public classes are left unchanged.
	 */
	protected static void makeAccessible(final Field field) {
		if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}
	
	private static char[] decodeChars(String s) {
		char[] buffer = s.toCharArray();
		if (buffer.length == 1)
			buffer[0] ^= 79;
		return buffer;
	}
	
	// XOR with a repeating five-key sequence
	private static String decodeString(char[] buffer) {
		int n = buffer.length;
		for (int i = 0; i < n; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 14;
				break;
			case 1:
				k = 68;
				break;
			case 2:
				k = 85;
				break;
			case 3:
				k = 109;
				break;
			default:
				k = 79;
				break;
			}
			buffer[i] ^= k;
		}
		return new String(buffer).intern();
	}
	
	private static final String[] stringTable = { decodeString(decodeChars("")), decodeString(decodeChars("")) };
	
}
