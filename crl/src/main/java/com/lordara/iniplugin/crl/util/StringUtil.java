/*
 * Declares only a public no-argument constructor and no other members.
 */
package com.lordara.iniplugin.crl.util;

public class StringUtil {

	public StringUtil() {}
	

}
