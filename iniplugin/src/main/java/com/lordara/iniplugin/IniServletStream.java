/*
 * A PrintWriter over a ByteArrayOutputStream that keeps the buffer reachable, so callers can
 * collect and clear everything written so far.
 */
package com.lordara.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class IniServletStream extends PrintWriter
{
	public ByteArrayOutputStream byteOut = null;
	public IniServletStream(ByteArrayOutputStream byteOut)
	{
		super(byteOut);
		this.byteOut = byteOut;
	}
    
	public ByteArrayOutputStream getByteArrayOutputStream()
	{
		return byteOut;
	}
    /**
     * Flushes the writer first so pending text reaches the buffer, then copies and resets it, so
     * the next call returns only later output.
     */
    public byte[] getBytes() throws IOException
    {
    	flush();
    	byteOut.flush();
    	byte[] resultBytes = byteOut.toByteArray();
    	byteOut.reset();
    	return resultBytes;
    }
    
    
}
