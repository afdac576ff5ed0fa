/*
 * Checked exception that carries an optional message and adds no other behaviour.
 */
package com.lordara.iniplugin.crl.exception;

public class ValidCANotFoundException extends Exception{
	public ValidCANotFoundException() {
	}
	public ValidCANotFoundException(String message) {
		super(message);
	}
}
