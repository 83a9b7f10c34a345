/*
 * Holds one label, decoded once when the class loads and returned by toString for every instance.
 * Instances come only from the private constructor or the copy constructor, which ignores its
 * argument. clone returns the same object, and equals is true only for that same instance.
 */
package com.welvefen.adlib_android;

final class StringConstants {

	private StringConstants() {
	}

	@Override
	protected final Object clone() {
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		return label;
	}

	StringConstants(StringConstants other) {
		this();
	}

	private static final String 
	label = decodeString(charsOf(""));
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\005';
		return chars;
	}
	
	/**
	 * Each char is XORed with a key chosen by its index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 70;
				break;
			case 1:
				intVal = 60;
				break;
			case 2:
				intVal = 74;
				break;
			case 3:
				intVal = 99;
				break;
			default:
				intVal = 5;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
}
