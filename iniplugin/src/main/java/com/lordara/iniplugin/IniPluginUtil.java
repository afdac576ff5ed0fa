/*
 * Static helpers that forward byte-array and stream encode and decode calls straight to
 * IniBase64Util, returning its result and passing on its IOException; the public constructor holds
 * no state.
 */
package com.lordara.iniplugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IniPluginUtil
{
	public IniPluginUtil() {}
	/** BASE64 일반 인코딩 */
	public static byte[] Base64Encode(byte[] in)  throws IOException
	{
		return com.lordara.iniplugin.IniBase64Util.encode(in);
	}

	/** BASE64 일반 디코딩 */
	public static byte[] Base64Decode(byte[] in)  throws IOException
	{
		return com.lordara.iniplugin.IniBase64Util.decode(in);
	}

	/** BASE64 인코딩 (stream 방식) */
	public static void Base64Encode(InputStream is, OutputStream os)  throws IOException
	{
		com.lordara.iniplugin.IniBase64Util.encode(is, os);
	}

	/** BASE64 디코딩 (stream 방식) */
	public static void Base64Decode(InputStream is, OutputStream os)  throws IOException
	{
		com.lordara.iniplugin.IniBase64Util.decode(is, os);
	}
}
