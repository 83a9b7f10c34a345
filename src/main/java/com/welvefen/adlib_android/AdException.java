/*
 * Checked exception built from a message, or from another throwable whose message it copies and
 * which getCause returns.
 */
package com.welvefen.adlib_android;

/**
 *adlib自定义异常类
 */
public class AdException extends Exception {
	private static final long serialVersionUID = 0L;
	private Throwable cause;

	public AdException(String msg) {
		super(msg);
	}

	public AdException(Throwable throwable) {
		super(throwable.getMessage());
		this.cause = throwable;
	}

	@Override
	public Throwable getCause() {
		return this.cause;
	}
}
