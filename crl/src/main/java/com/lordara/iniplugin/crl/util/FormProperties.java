/*
 * Loads properties from a byte stream decoded in the named charset, not the ISO-8859-1 that
 * Properties.load(InputStream) assumes.
 */
package com.lordara.iniplugin.crl.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 주어진 문자셋으로 설정 파일을 읽는 Properties.
 */
public class FormProperties extends Properties {

	public void load(InputStream in, String enc) throws IOException {
		load(new InputStreamReader(in, enc));
	}
}
