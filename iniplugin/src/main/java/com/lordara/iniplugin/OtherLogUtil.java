/*
 * Writes timestamped log lines with a level tag to an OutputStream, dropping messages more
 * detailed than the configured mode. covertMode maps mode names to numbers from error 0 up to
 * debug 4, and covertlog maps level letters onto the same scale. A message is written only when
 * its number is at most the mode number. Each line is the time in brackets, a tab, the bracketed
 * level, a tab and the message, then for the throwable form a colon and its message, then the
 * platform line separator.
 */
package com.lordara.iniplugin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OtherLogUtil  implements Serializable {

	private byte[] openChar = "[".getBytes();
	private byte[] closeChar = "]".getBytes();
	private byte[] tabChar = "\t".getBytes();
	private byte[] lf = System.getProperty("line.separator").getBytes();
	private byte[] semi = ":".getBytes();

	OutputStream out_Stm = null;

	String log_msg = null;
	String log_level = null;
	/**
	 * Stays 0 unless a mode is given, so the first two constructors let through only "e" messages.
	 */
	int mode_num = 0;
	/**
	 * The level number of the current message; covertlog sets it on each call and getLogLevel sets
	 * it again.
	 */
	int log_num = 0;

	public OtherLogUtil() {

	}

	public OtherLogUtil(OutputStream _out) {
		this.out_Stm = _out;
	}

	public OtherLogUtil(String mode, OutputStream _out) {
		covertMode(mode);
		this.out_Stm = _out;
	}


	public void log(String logLevel, String message) {
		try {
			covertlog(logLevel);
			// With mode "info" (3), level "d" (4) fails 4 <= 3 and is dropped, while "w" (1) is
			// written.
			if(log_num <= mode_num) {
				out_Stm.write(openChar);
				out_Stm.write(getCurrentTime().getBytes());
				out_Stm.write(closeChar);
				out_Stm.write(tabChar);
				out_Stm.write(getLogLevel(logLevel).getBytes());
				out_Stm.write(tabChar);
				out_Stm.write(message.getBytes());
				out_Stm.write(lf);
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public void log(String logLevel, String message, Throwable tw) {
		try {
			covertlog(logLevel);
			if(log_num <= mode_num) {
				out_Stm.write(openChar);
				out_Stm.write(getCurrentTime().getBytes());
				out_Stm.write(closeChar);
				out_Stm.write(tabChar);
				out_Stm.write(getLogLevel(logLevel).getBytes());
				out_Stm.write(tabChar);
				out_Stm.write(message.getBytes());
				out_Stm.write(semi);
				// String.valueOf writes "null" when the throwable has no message.
				out_Stm.write(String.valueOf(tw.getMessage()).getBytes());
				out_Stm.write(lf);
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public String getCurrentTime() {
		// The seconds follow the minutes after a space.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm ss");
		Date currentTime = new Date();
		String time = dateFormat.format(currentTime);

		return time;
	}

	/**
	 * Returns the bracketed tag and also sets log_num; "v" maps to NOTICE, and any unrecognized
	 * letter maps to DEBUG.
	 */
	public String getLogLevel(String logLevel) {
		String log_level = null;
		if(logLevel.equalsIgnoreCase("d")) {
			log_level = "[DEBUG]";
			log_num = 4;
		} else if(logLevel.equalsIgnoreCase("i")) {
			log_level = "[INFO]";
			log_num = 3;
		} else if(logLevel.equalsIgnoreCase("v")) {
			log_level = "[NOTICE]";
			log_num = 2;
		} else if(logLevel.equalsIgnoreCase("e")) {
			log_level = "[ERROR]";
			log_num = 0;
		} else if(logLevel.equalsIgnoreCase("w")) {
			log_level = "[WARN]";
			log_num = 1;
		} else {
			log_level = "[DEBUG]";
			log_num = 4;
		}
		return log_level;
	}

	/**
	 * An unrecognized mode name leaves mode_num unchanged.
	 */
	public void covertMode(String mode) {
		if(mode.equalsIgnoreCase("debug")) {
			mode_num = 4;
		} else if(mode.equalsIgnoreCase("info")) {
			mode_num = 3;
		} else if(mode.equalsIgnoreCase("notice")){
			mode_num = 2;
		} else if(mode.equalsIgnoreCase("warn")) {
			mode_num = 1;
		} else if(mode.equalsIgnoreCase("error")) {
			mode_num = 0; 
		}
	}

	/**
	 * An unrecognized letter counts as "d".
	 */
	public void covertlog(String mode) {
		if(mode.equalsIgnoreCase("d")) {
			log_num = 4;
		} else if(mode.equalsIgnoreCase("i")) {
			log_num = 3;
		} else if(mode.equalsIgnoreCase("v")) {
			log_num = 2;
		} else if(mode.equalsIgnoreCase("w")) {
			log_num = 1;
		} else if(mode.equalsIgnoreCase("e")) {
			log_num = 0;
		} else {
			log_num = 4;
		}
	}

}
