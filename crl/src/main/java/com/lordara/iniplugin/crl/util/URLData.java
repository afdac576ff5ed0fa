/*
 * Public class with no fields, constructors or methods declared.
 */
package com.lordara.iniplugin.crl.util;

public class URLData {

}
