package com.lordara.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * BASE64 인코딩/디코딩 Util 클래스. <br>
 * 인코딩 결과는 76 글자마다 줄을 바꾸고 끝에도 줄바꿈('\n')을 붙인다. 스크립트를 만들 때 이 줄 단위로
 * 나누어 쓴다. 디코딩은 줄바꿈(CR/LF)을 건너뛴다.
 */
public class IniBase64Util
{
	private static final Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });

	private static final Base64.Decoder decoder = Base64.getMimeDecoder();

	/** BASE64 일반 인코딩 */
	public static byte[] encode(byte[] in) throws IOException
	{
		byte[] lines = encoder.encode(in);
		if (lines.length == 0)
			return lines;
		byte[] out = new byte[lines.length + 1];
		System.arraycopy(lines, 0, out, 0, lines.length);
		out[lines.length] = '\n';
		return out;
	}

	/** BASE64 일반 디코딩 */
	public static byte[] decode(byte[] in) throws IOException
	{
		try {
			return decoder.decode(in);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** BASE64 인코딩 (stream 방식) */
	public static void encode(InputStream is, OutputStream os) throws IOException
	{
		os.write(encode(readAll(is)));
	}

	/** BASE64 디코딩 (stream 방식) */
	public static void decode(InputStream is, OutputStream os) throws IOException
	{
		os.write(decode(readAll(is)));
	}

	private static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int len;
		while ((len = is.read(b)) != -1)
			buf.write(b, 0, len);
		return buf.toByteArray();
	}
}
