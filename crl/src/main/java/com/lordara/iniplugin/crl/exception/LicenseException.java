/*
 * Checked exception whose no-argument constructor uses the class name as its message.
 */
package com.lordara.iniplugin.crl.exception;

public class LicenseException extends Exception{
	public LicenseException() {
		super("LicenseException");
	}
	public LicenseException(String message) {
		super(message);
	}
}
