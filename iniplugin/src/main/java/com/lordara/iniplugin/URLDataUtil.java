package com.lordara.iniplugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * INIpluginData, filedata 의 URL 인코딩된 값을 디코딩하는 Util 클래스. <br>
 * '+' 는 공백, %XY 는 한 바이트가 되고, 그 바이트들은 서버의 기본 문자셋으로 문자열이 된다.
 * 잘못된 %XY 는 IllegalArgumentException 이 된다.
 */
public class URLDataUtil
{
	public static String decode(String data) throws UnsupportedEncodingException
	{
		return URLDecoder.decode(data, Charset.defaultCharset().name());
	}
}
