/*
 * A serializable holder for a string value and a public locked flag; only setValue is
 * synchronized.
 */
package com.lordara.iniplugin;

import java.io.Serializable;

public class Nonce implements Serializable {
	private String value = null;
	public boolean locked = false;

	public Nonce() { }

	public synchronized void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
