package com.lordara.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.jsp.JspWriter;

/**
 * A JspWriter that sends nothing onward. All output is encoded with the platform default charset
 * (or the encoding given to the constructor) into byteOut, and getBytes hands it back. The sizes given to JspWriter and the bufferSize field
 * do not limit how much it holds.
 */
public class IniJspStream extends JspWriter {
	/** Buffer size constants **/
	public static final int NO_BUFFER = 0;

	/**
	 * These have the same values as the JspWriter constants of the same names, which they hide.
	 */
	public static final int DEFAULT_BUFFER = -1;

	public static final int UNBOUNDED_BUFFER = -2;

	/** Line separator string. This is the value of the line.separator
	 property at the moment that the class was loaded. **/
	static String lineSeparator = System.getProperty("line.separator");

	/** bufferSize will be buffer size if buffered. **/
	protected int bufferSize = 8192;

	/** autoFlush will be true if and only if auto flush mode is on **/
	protected boolean autoFlush = true;

	/* ByteArray Output Stream*/
	public ByteArrayOutputStream byteOut = new ByteArrayOutputStream(8192);
	/**
	 * Both streams are public, and writes made straight to printOut skip the lock that the write
	 * methods take. Characters stay in printOut until it is flushed into byteOut.
	 */
	public PrintWriter printOut = new PrintWriter(byteOut);

	/**
	 * JspWriter is told 8192 with auto-flush on, matching the fields, but byteOut grows past 8192
	 * as needed.
	 */
	public IniJspStream() {
		super(8192, true);
	}

	/**
	 * Like IniJspStream(), but the characters are encoded into byteOut with the given encoding.
	 */
	public IniJspStream(String encoding) throws UnsupportedEncodingException {
		super(8192, true);
		printOut = new PrintWriter(new OutputStreamWriter(byteOut, encoding));
	}

	public byte[] getBytes() throws IOException {

		// printOut must be flushed first. Text it still holds has not reached byteOut and would be
		// missing from the result.
		printOut.flush();
		byteOut.flush();

		byte[] resultBytes = byteOut.toByteArray();
		// Reset after copying, so each call returns only output written since the previous call. A
		// repeat call with nothing new returns an empty array.
		byteOut.reset();
		return resultBytes;
	}

	/** Write the line separator string.
	 ****/
	public void newLine()
		throws IOException
	{
		synchronized (lock) {
		    write(lineSeparator);
		}
	}

	/** Print a boolean value.
	 The string produced by {@link
	 java.lang.String#valueOf(boolean)} is translated into bytes
	 according to the platform's default character encoding, and
	 these bytes are written in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method.

	 @param b	The <code>boolean</code> value to be printed
	 ****/
	public void print(boolean b) throws IOException {
		write(b ? "true" : "false");
	}

	/** Print a character.  The character is translated into one or more bytes
	 according to the platform's default character encoding, and these bytes
	 are printed in exactly the manner of the <code>{@link #write(int)}</code>
	 method.

	 @param	c  The <code>char</code> to be printed
	 ****/
	public void print(char c) throws IOException {
		write(String.valueOf(c));
	}

	/** Print an integer.  The string produced by {@link
	 java.lang.String#valueOf(int)} is translated into bytes
	 according to the platform's default character encoding, and
	 these bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method.

	 @param	i  The <code>int</code> to be printed
	 ****/
	public void print(int i) throws IOException {
		write(String.valueOf(i));
	}

	/** Print a long integer.  The string produced by {@link
	 java.lang.String#valueOf(long)} is translated into bytes
	 according to the platform's default character encoding, and
	 these bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method.

	 @param	l  The <code>long</code> to be printed
	 ****/
	public void print(long l) throws IOException {
		write(String.valueOf(l));
	}

	/** Print a float number.  The string produced by {@link
	 java.lang.String#valueOf(float)} is translated into bytes
	 according to the platform's default character encoding, and
	 these bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method.

	 @param	f  The <code>float</code> to be printed
	 ****/
	public void print(float f) throws IOException {
		write(String.valueOf(f));
	}

	/** Print a double-precision floating-point number.  The string produced by
	 <code>{@link java.lang.String#valueOf(double)}</code> is translated into
	 bytes according to the platform's default character encoding, and these
	 bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code> method.

	 @param	 d  The <code>double</code> to be printed
	 ****/
	public void print(double d) throws IOException {
		write(String.valueOf(d));
	}

	/** Print an array of characters.  The characters are converted into bytes
	 according to the platform's default character encoding, and these bytes are
	 printed in exactly the manner of the <code>{@link #write(char[])}</code> method.

	 @param	 s[]  The array of chars to be printed

	 @throws  NullPointerException  If <code>s</code> is <code>null</code>
	 ****/
	public void print(char s[]) throws IOException {
		write(s);
	}

	/** Print a string.  If the argument is <code>null</code> then the string
	 <code>"null"</code> is printed.  Otherwise, the string's characters are
	 converted into bytes according to the platform's default character
	 encoding, and these bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code> method.

	 @param	 s  The <code>String</code> to be printed
	 ****/
	public void print(String s) throws IOException {
		if (s == null) s = "null";
		write(s);
	}

	/** Print an object.  The string produced by the
	 <code>{@link java.lang.String#valueOf(Object)}</code>
	 method is translated into bytes according to the
	 platform's default character encoding, and these bytes
	 are written in exactly the manner of the
	 <code>{@link #write(int)}</code> method.

	 @param	 obj  The <code>Object</code> to be printed
	 ****/
	public void print(Object obj) throws IOException {
		write(String.valueOf(obj));
	}

	/** Terminate the current line by writing the line separator string.
	 The line separator string is defined by the system
	 property <code>line.separator</code>, and is not necessarily
	 a single newline character (<code>'\n'</code>).
	 ****/
	public void println() throws IOException { newLine(); }

	/** Print a boolean value.  The string produced by
	 <code>{@link java.lang.String#valueOf(boolean)}</code>
	 is translated into bytes according to the platform's
	 default character encoding, and these bytes are
	 written in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method, and then the line separator string is output.

	 @param	 x  The <code>boolean</code> value to be printed
	 ****/
	public void println(boolean x)
		throws IOException
	{
		// Holding lock across both calls keeps another thread's output from landing between the
		// value and its line separator. The lock is reentrant, so the nested write calls do not
		// block.
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print a character.  The character is translated into one or more bytes
	 according to the platform's default character encoding, and these bytes
	 are printed in exactly the manner of the <code>{@link #write(int)}</code>
	 method, and then  the line separator string is output.

	 @param	 x  The <code>char</code> to be printed

	 @throws 	java.io.IOException If an I/O error occurs
	 ****/
	public void println(char x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print an integer.  The string produced by
	 <code>{@link java.lang.String#valueOf(int)}</code>
	 is translated into bytes according to the platform's
	 default character encoding, and these bytes are
	 written in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method, and then the line separator string is output.

	 @param	 x  The <code>int</code> to be printed
	 ****/
	public void println(int x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print a long integer.  The string produced by
	 <code>{@link java.lang.String#valueOf(long)}</code>
	 is translated into bytes according to the platform's
	 default character encoding, and these bytes are
	 written in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method, and then the line separator string is output.

	 @param	 x  The <code>long</code> to be printed
	 ****/
	public void println(long x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print a float number.  The string produced by
	 <code>{@link java.lang.String#valueOf(float)}</code>
	 is translated into bytes according to the platform's
	 default character encoding, and these bytes are
	 written in exactly the manner of the
	 <code>{@link #write(int)}</code>
	 method, and then the line separator string is output.

	 @param	 x  The <code>float</code> to be printed
	 ****/
	public void println(float x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print a double-precision floating-point number.  The string produced by
	 <code>{@link java.lang.String#valueOf(double)}</code> is translated into
	 bytes according to the platform's default character encoding, and these
	 bytes are printed in exactly the manner of the
	 <code>{@link #write(int)}</code> method,
	 and then the line separator string is output.

	 @param	 x  The <code>double</code> to be printed
	 ****/
	public void println(double x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print an array of characters and then terminate the line.  This method
	 behaves as though it invokes <code>{@link #print(char[])}</code> and then
	 <code>{@link #println()}</code>.

	 @param	 x  The array of chars to be printed
	 ****/
	public void println(char x[])
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print a String and then terminate the line.  This method behaves as
	 though it invokes <code>{@link #print(String)}</code> and then
	 <code>{@link #println()}</code>.

	 @param	 x  The <code>String</code> to be printed.
	 ****/
	public void println(String x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/** Print an Object and then terminate the line.  This method behaves as
	 though it invokes <code>{@link #print(Object)}</code> and then
	 <code>{@link #println()}</code>.

	 @param	 x  The <code>Object</code> to be printed.
	 ****/
	public void println(Object x)
		throws IOException
	{
		synchronized (lock) {
		    print(x);
		    println();
		}
	}

	/**
	 * Clear the contents of the byte buffer.
	 ****/
	public void clear()
		throws IOException
	{
		// Drops only bytes already in byteOut. Text still pending in printOut is not discarded and
		// appears after the next flush.
		byteOut.reset();
	}

	/**
	 * Same effect as clear; text pending in printOut survives here too.
	 */
	public void clearBuffer() throws IOException {
		byteOut.reset();
	}

	/* Flush the stream.*/
	public void flush() throws IOException {
		// Moves pending text into byteOut only; nothing leaves this object until getBytes.
		printOut.flush();
	}

	/** Close the writer and the underlying byte stream.
	 ****/
	public void close() throws IOException {
		// After this, PrintWriter drops further writes without throwing. byteOut keeps its
		// contents, so getBytes still returns what was written before close.
		printOut.close();
		byteOut.close();
	}

	/**
	 * Gets the size of the buffer which is used by the JspWriter. If
	 * this is NO_BUFFER, then the write is unbuffered.
	 ****/
	public int getBufferSize() { return bufferSize; }

	/** Always reports a fixed amount of remaining space **/
	public int getRemaining() {
		// 4096 bears no relation to bufferSize or to what byteOut holds.
		return 4096;
	}

	/**
	 * Gets the state of the autoFlush boolean for this JspWriter.
	 ** @return The state of the autoFlush boolean for this JspWriter.
	 ****/
	public boolean isAutoFlush() { return autoFlush; }

	/** Write a single character.
	 @exception  java.io.IOException  If an I/O error occurs
	 ****/
	public void write(int c) throws IOException {
		synchronized (lock) {
		    printOut.write(c);
		}
	}

	/**  Write a portion of an array of characters.
	 @param  cbuf  Array of characters
	 @param  off   Offset from which to start writing characters
	 @param  len   Number of characters to write
	 ****/
	public void write(char [] cbuf, int off, int len) {
		// Unlike the other write methods it declares no IOException; PrintWriter reports errors
		// only through checkError.
		synchronized (lock) {
		    printOut.write(cbuf, off, len);
		}
	}

	/** Write an array of characters.
	 ****/
	public void write(char buf[]) throws IOException {
		synchronized (lock) {
		    printOut.write(buf);
		}
	}

	/** Write a portion of a String.
	 @param  s     String to be written
	 @param  off   Offset from which to start writing characters
	 @param  len   Number of characters to write

	 @exception  java.io.IOException  If an I/O error occurs
	 @see 	PrintWriter#print(String)
	 ****/
	public void write(String s, int off, int len)
		throws IOException
	{
		synchronized (lock) {
		    printOut.write(s, off, len);
		}
	}

	/** Write a string.
	 **/
	public void write(String s) throws IOException {
		// A null s throws NullPointerException here; print(String) substitutes "null" before
		// calling this.
		write(s, 0, s.length());
	}

	/** Write an array of bytes, decoded with the platform's default
	 character encoding. Only len bytes from off are written.
	 @param  b  Array of bytes
	 @param  off   Offset from which to start writing bytes
	 @param  len   - Number of bytes to write

	 @exception  java.io.IOException  If an I/O error occurs
	 ****/
	public void write(byte[] b, int off, int len)
		throws IOException {
		// Each call decodes on its own, so a multibyte character split across two calls is not
		// rejoined. A null b throws NullPointerException.
		String str = new String(b, off, len);
		synchronized (lock) {
		    printOut.write(str, 0, str.length());
		}
	}

}
