package com.lordara.iniplugin.servlet;

import com.lordara.core.wrapper.crypto.SecretKey;

/**
 * INI Session 클래스이다.
 */
public class IniSession {
	/** 세션 키 */
	public SecretKey SessionKey = null;

	/** INI Plugin Property Path*/
	public String strPropFilePath = null;
}
