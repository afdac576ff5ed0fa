/*
 * Checked exception that carries an optional message and adds no other behaviour.
 */
package com.lordara.iniplugin.crl.exception;

public class LdapTimeOutException extends Exception{
	public LdapTimeOutException() {
	}
	public LdapTimeOutException(String message) {
		super(message);
	}
}
