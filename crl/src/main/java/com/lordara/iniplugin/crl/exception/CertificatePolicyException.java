/*
 * Checked exception that carries an optional message and adds no other behaviour.
 */
package com.lordara.iniplugin.crl.exception;

public class CertificatePolicyException extends Exception{
	public CertificatePolicyException() {
	}
	public CertificatePolicyException(String message) {
		super(message);
	}
}
