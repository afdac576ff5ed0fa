/*
 * Writes bracketed, millisecond-timestamped records to a log file per day under a directory. The
 * constructors chain down to the four-argument one, which creates the directory and, when a plain
 * file already sits at that path and renameFlag is set, first moves it aside. The String log
 * overloads pack their arguments into an array for log(String[]), while log(byte[]) writes one raw
 * field. Each call opens the current file, appends one line and closes it; the methods are not
 * synchronized and I/O errors reach the caller, unlike IniLog.
 */
package com.lordara.iniplugin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IniPluginLog implements Serializable
{
    private String      				logDir;
    private String	 	 				preFix="";
    /**
     * Overwritten by every constructor; the shorter ones pass an empty suffix, so their files have
     * no extension.
     */
    private String	 	 				sufFix=".log";
    private File        				logFile;
    private String      				SEPARATOR = File.separator;
    private int         				day_i;
    private byte[]              		lf = System.getProperty("line.separator").getBytes();
    private byte[]                      openChar = "[".getBytes();
    private byte[]                      closeChar = "]".getBytes();
    private byte[]                      tabChar = "\t".getBytes();
    private byte[]                      nullBytes = "null".getBytes();

    public IniPluginLog()
    {
        this(".");
    }

    public IniPluginLog(String logDir)
    {
        this(logDir, "", "");
    }

    public IniPluginLog(String logDir, String preFix)
    {
		this(logDir, preFix, "");
	}

	public IniPluginLog(String logDir, String preFix, String sufFix)
	{
		this(logDir, preFix, sufFix, true);
	}

    public IniPluginLog(String logDir, String preFix, String sufFix, boolean renameFlag)
    {
        super();

        this.logDir = logDir;
		this.preFix = preFix;
		this.sufFix = sufFix;

        logFile = new File(logDir);
        String millis = null;
        String fileName = null;
        File renameFile = null;
        if(logFile.exists())
        {
            if(logFile.isFile())
            {
				// Example: an existing file at logs is renamed to its absolute path plus _ plus
				// the current millisecond count and a directory is made in its place; with the
				// flag false the file is kept and no directory is made.
				if( renameFlag == true )
				{
	                fileName = logFile.getAbsolutePath();
	                millis = String.valueOf( System.currentTimeMillis() );
	                renameFile = new File( fileName + "_" + millis);
	                logFile.renameTo(renameFile);
	                logFile = new File(logDir);
	                logFile.mkdirs();
				}
            }
        }
        else
        {
            logFile.mkdirs();
        }
    }

	public void log(String[] strA) throws IOException 
	{
		RandomAccessFile raf = null;
		int day = getDay_i();
		// Compares day of month only, and day_i starts at 0, so the first call always selects a
		// file named preFix, then yyyyMMdd, then sufFix.
		if (day_i != day) 
		{
			day_i = day;
			logFile = new File(logDir+SEPARATOR+getFileName());
		} // if cal time check

		try 
		{
			raf = new RandomAccessFile(logFile, "rw");
			raf.seek(raf.length());

			raf.write(getLogTime().getBytes());
			int k = strA.length;
			// Example: fields A and null give [12:00:01 042][A][null] then the line separator; an
			// empty array gives the time and the separator alone.
			for (int i = 0; i < k; i++) 
			{
				raf.write(openChar);
				if (strA[i] == null) 
				{
					raf.write(nullBytes);
				} 
				else 
				{
					// Both this and the time prefix are encoded with the platform default charset.
					raf.write(strA[i].getBytes());
				} // if strA[i]
				raf.write(closeChar);
			} // for
			raf.write(lf);
		} 
		finally 
		{
			// Close errors are swallowed so they cannot replace an exception thrown by the write.
			try 
			{
				if (raf != null) raf.close();
			}
			catch (Exception e2) 
			{
			} // try
		} // try
	} // log(strA[])

	public void log(byte[] bytes) throws IOException 
	{
		if (bytes == null) 
		{
			// A null array is logged as the text null, matching the null element case in
			// log(String[]).
			bytes = nullBytes;
		} // if
		RandomAccessFile raf = null;
		int day = getDay_i();
		if (day_i != day) 
		{
			day_i = day;
			logFile = new File(logDir + SEPARATOR + getFileName());
		} // if cal time check

		try 
		{
			raf = new RandomAccessFile(logFile, "rw");
			raf.seek(raf.length());

			raf.write(getLogTime().getBytes());
			raf.write(openChar);
			raf.write(bytes);
			raf.write(closeChar);
			raf.write(lf);
		} 
		finally 
		{
			try {
				if (raf != null)
					raf.close();
			} catch (Exception e2) 
			{
			} // try
		} // try
	} // log(byte[])

	/**
	 * The fixed-arity overloads only build the array; a null msg becomes a [null] field rather
	 * than an error.
	 */
	public void log(String msg) throws IOException 
	{
		String[] strA = new String[1];
		strA[0] = msg;
		log(strA);
	}
	public void log(String msg, String msg2) throws IOException 
	{
		String[] strA = new String[2];
		strA[0] = msg;
		strA[1] = msg2;
		log(strA);
	}

	public void log(String msg, String msg2, String msg3) throws IOException 
	{
		String[] strA = new String[3];
		strA[0] = msg;
		strA[1] = msg2;
		strA[2] = msg3;
		log(strA);
	}

	public void log(String msg, String msg2, String msg3, String msg4) throws IOException 
	{
		String[] strA = new String[4];
		strA[0] = msg;
		strA[1] = msg2;
		strA[2] = msg3;
		strA[3] = msg4;
		log(strA);
	}

	public void log(String msg, String msg2, String msg3, String msg4, String msg5) throws IOException 
	{
		String[] strA = new String[5];
		strA[0] = msg;
		strA[1] = msg2;
		strA[2] = msg3;
		strA[3] = msg4;
		strA[4] = msg5;
		log(strA);
	}

	public void log(String msg, String msg2, String msg3, String msg4, String msg5, String msg6) throws IOException 
	{
		String[] strA = new String[6];
		strA[0] = msg;
		strA[1] = msg2;
		strA[2] = msg3;
		strA[3] = msg4;
		strA[4] = msg5;
		strA[5] = msg6;
		log(strA);
	}

	private String getLogTime() 
	{
		// SSS is milliseconds padded to three digits, e.g. 42 ms gives 042.
		DateFormat df = new SimpleDateFormat("'['HH:mm:ss SSS']'");
		return df.format(new Date());
	}

    private String getFileName()
    {
        DateFormat      df = new SimpleDateFormat("yyyyMMdd");
        return preFix+df.format(new Date())+ sufFix;
    }

    private int getDay_i()
    {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }

}
