/*
 * Appends timestamped lines to a daily log file inside a directory made at construction. Each
 * synchronized log call checks the day of month, switches to a file named IniLog plus the yyyyMMdd
 * date plus .log when it changed, then opens that file, seeks to its end and writes the time, the
 * message and the platform line separator. Write errors are printed, not thrown.
 */
package com.lordara.iniplugin;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IniLog
{
    private String      logDir;
    private File        logFile;
    private String      SEPARATOR = File.separator;
    private int         day_i;
    private byte[] 		lf = System.getProperty("line.separator").getBytes();

	public IniLog()
	{
		this(".");
	}

    public IniLog(String logDir)
    {
        super();

        this.logDir = logDir;
        logFile = new File(logDir);
        if(!logFile.exists())
            logFile.mkdirs();
    }

    public synchronized void log(String msg)
    {
        int         day = getDay_i();
        // day_i starts at 0 and Calendar.DATE runs 1 to 31, so the first call always picks the
        // dated file; until then logFile is the directory itself.
        if(day_i != day)
        {
            day_i = day;
            logFile = new File(logDir+SEPARATOR+getFileName());
        }

        RandomAccessFile        raf = null;
        try
        {
            raf = new RandomAccessFile(logFile, "rw");
            raf.seek(raf.length());

         	raf.write(getLogTime().getBytes());
            // A null msg throws here after the time prefix is written; it is printed and that line
            // gets no separator.
            raf.write(msg.getBytes());
            raf.write(lf);
        }
        catch(Exception e) { e.printStackTrace(); }
        finally
        {
            try
            {
                if(raf != null) raf.close();
            }
            catch(Exception e2) {}
        }
    }

    private String getLogTime()
    {
        DateFormat      df = new SimpleDateFormat("'['HH:mm:ss']:'");
        return df.format(new Date());
    }

    private String getFileName()
    {
        DateFormat      df = new SimpleDateFormat("yyyyMMdd");
        return "IniLog"+df.format(new Date())+".log";
    }

    private int getDay_i()
    {
        Calendar        cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }

}
