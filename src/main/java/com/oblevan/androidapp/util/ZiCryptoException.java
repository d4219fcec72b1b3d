/*
 * Checked exception with no added state; its four constructors pass the message and cause straight
 * to Exception.
 */
package com.oblevan.androidapp.util;

public class ZiCryptoException extends Exception {
	private static final long serialVersionUID = 2582056491795614829L;
	
	public ZiCryptoException(String msg) {
		super(msg);
	}
	
	public ZiCryptoException() {
		super();
	}
	
	public ZiCryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public ZiCryptoException(Throwable cause) {
        super(cause);
    }
}
