/*
 * Routes servlet output into the in-memory buffer owned by an IniServletStream. Byte writes go
 * straight to that buffer, while print and println calls go through the stream's writer. The
 * writer holds text until it is flushed, so bytes written directly in between reach the buffer
 * ahead of earlier printed text.
 */
package com.lordara.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class IniServletOutputStream extends ServletOutputStream
{
	private IniServletStream iss;
	private ByteArrayOutputStream byteOut;
	public IniServletOutputStream(IniServletStream iss)
	{
		this.iss = iss;
		// Both paths share this buffer, so IniServletStream.getBytes sees both raw bytes and
		// printed text.
		byteOut = iss.getByteArrayOutputStream();
	}

	public void close() throws IOException
	{
		// Closing a ByteArrayOutputStream has no effect, so the buffer can still be written and
		// read afterwards.
		byteOut.close();
	}

	public void flush() throws IOException
	{
		byteOut.flush();
	}

	public void write(byte[] b) throws IOException
	{
		byteOut.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		byteOut.write(b, off, len);
	}

	public void write(int b) throws IOException
	{
		byteOut.write(b);
	}

	public void print(boolean b)
	{
		iss.print(b);
	}

	public void print(char c)
	{
		iss.print(c);
	}

	public void print(double d)
	{
		iss.print(d);
	}

	public void print(float f)
	{
		iss.print(f);
	}

	public void print(int i)
	{
		iss.print(i);
	}

	public void print(long l)
	{
		iss.print(l);
	}

	public void print(String s)
	{
		iss.print(s);
	}

	public void println()
	{
		// An empty string makes the writer emit only its line separator.
		iss.println("");
	}

	public void println(boolean b)
	{
		iss.println(b);
	}

	public void println(char c)
	{
		iss.println(c);
	}

	public void println(double d)
	{
		iss.println(d);
	}

	public void println(float f)
	{
		iss.println(f);
	}

	public void println(int i)
	{
		iss.println(i);
	}

	public void println(long l)
	{
		iss.println(l);
	}

	public void println(String s)
	{
		iss.println(s);
	}

}
