package com.welvefen.adlib_android;

/**
 * 广告大小
 * 
 * 
 */
public class AdSize {
	// Predefined banner sizes.
	/**
	 * Size: 320x50
	 */
	public static final AdSize BANNER = new AdSize(320, 50, 1);

	/**
	 * Size: 320x160
	 */
	public static final AdSize TALL_BANNER = new AdSize(320, 160, 5);

	/**
	 * Size: 300x250
	 */
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, 5);

	/**
	 * Size: 320x480
	 */
	public static final AdSize PORTRAIT_BANNER = new AdSize(320, 480, 6);

	/**
	 * Size: 320x50
	 */
	public static final AdSize SMALL_BANNER = new AdSize(320, 50, 7);

	// Size fields.
	private int width;
	private int height;
	private int type;

	private AdSize(int width, int height) {
		this(width, height, 1);
	}

	private AdSize(int width, int height, int type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}

	/**
	 * Returns the ad width in pixels
	 * 
	 * @return the ad width in pixels
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Returns the ad height in pixels
	 * 
	 * @return the ad height in pixels
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Returns the ad type
	 * 
	 * @return the ad type
	 */
	public int getType() {
		return this.type;
	}
}
