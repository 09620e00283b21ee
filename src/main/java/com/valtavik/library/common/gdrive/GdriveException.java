package com.valtavik.library.common.gdrive;

/**
 * Exception carrying a Gdrive error code.
 */
public class GdriveException extends Exception {
	private int errorCode;

	public GdriveException(int errorCode) {
		// The code is also put in the message, e.g. "Gdrive Error : 3".
		super("Gdrive Error : " + errorCode);
		this.errorCode = errorCode;
	}

	public GdriveException(int errorCode, Exception cause) {
		super("Gdrive Error : " + errorCode, cause);
		this.errorCode = errorCode;
	}

	/**
	 * 
	 * @return the error code
	 */
	public final int getErrorCode() {
		return errorCode;
	}
}
