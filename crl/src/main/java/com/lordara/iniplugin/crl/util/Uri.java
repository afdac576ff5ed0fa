/*
 * Class with no members of its own. LdapURL in this package extends it.
 */
package com.lordara.iniplugin.crl.util;

public class Uri {
}
