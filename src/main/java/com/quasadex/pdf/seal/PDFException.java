/*
 * Checked SDK exception that pairs a numeric code with a message. The text is passed to Exception
 * and also kept in its own field, so getMessage and getErrorMessage return the same string.
 */
package com.quasadex.pdf.seal;

/**
 * SDK error with a code: 1 general, 2 file (open, temporary copy), 3 seal-server status,
 * 4 writing the image or the signature, 5 the user cancelled the certificate login.
 */
public class PDFException extends Exception {

	private int mErrorCode;
	private String mErrorMessage;

	public PDFException(int errorCode, String errorMessage) {
		super(errorMessage);
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
