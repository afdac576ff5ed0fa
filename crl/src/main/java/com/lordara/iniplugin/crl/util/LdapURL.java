/*
 * Subclass of Uri that declares no members, so it behaves exactly like Uri.
 */
package com.lordara.iniplugin.crl.util;

public class LdapURL extends Uri {



	
		
}
