/*
 * Shared constants: user-type codes 1 to 4, matching the numbers getCertOU returns, and the
 * two-digit issuer codes getCertIssuer returns for known OID prefixes.
 */
package com.lordara.iniplugin.oid;

public class ConstDef {
 
  public static final int PERSONAL = 1;
  public static final int CORPORATION = 2;
  public static final int ORGAN = 3;
  public static final int SERVER = 4;


	public static final String YESSIGN          	= "01";
	public static final String NCA              	= "02";
	public static final String CROSSCERT			= "03";
	public static final String SIGNKOREA			= "04";
	public static final String KICA				= "05";
	public static final String TRADESIGN			= "06";
}
