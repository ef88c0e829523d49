package com.valrador.camera3d.manager.imagecache;

/**
 * Why an image could not be had: a text and, when there was one, the exception.
 */
public class FailedReason {
	private final String message;
	private final Throwable cause;

	public FailedReason(String message, Throwable cause) {
		this.message = message;
		this.cause = cause;
	}

	@Override
	public String toString() {
		return cause == null ? message : message + ": " + cause;
	}
}
