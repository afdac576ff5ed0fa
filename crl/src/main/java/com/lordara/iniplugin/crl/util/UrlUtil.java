/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.lordara.iniplugin.crl.util;

public final class UrlUtil {

}
