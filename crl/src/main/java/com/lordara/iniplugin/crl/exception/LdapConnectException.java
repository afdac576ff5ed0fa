/*
 * Checked exception that carries an optional message and adds no other behaviour.
 */
package com.lordara.iniplugin.crl.exception;


public class LdapConnectException extends Exception{
	public LdapConnectException() {
	}
	public LdapConnectException(String message) {
		super(message);
	}
}
