/*
 * Loads key-value settings from a file path into Properties. getProperty and propertyNames reopen
 * and reparse the file on every call, so each lookup sees the file's current contents. A second
 * loader takes a character encoding.
 */
package com.lordara.iniplugin.crl.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyReader {
	
	/**
	 * The finally block closes both streams whether or not loading succeeds, and any error from
	 * closing is ignored.
	 */
	public Properties loadProperty(String filePath, String enc) throws IOException {
		FormProperties prop = null;
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis  = null;		

		try {
			file = new File(filePath);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			prop = new FormProperties();
			prop.load(bis, enc);
		} finally {
				try{ bis.close(); } catch(Exception e){}
				try{ fis.close(); }	catch(Exception e){}					
		}
		return prop;
	}

	/**
	 * Exceptions from opening or parsing the file reach the caller.
	 */
	public Properties loadProperty(String filePath) throws IOException {
		Properties props = null;
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		
		file = new File(filePath);
		fis = new FileInputStream(file);
		bis = new BufferedInputStream(fis);
		props = new Properties();
		props.load(bis);
		bis.close();
		fis.close();
		return props;
	}
	
	public String getProperty(String filePath, String key) throws IOException {
		Properties props = this.loadProperty(filePath);
		return props.getProperty(key);
	}
	
	/**
	 * If the key is missing, defaultValue is returned. If the key is present with empty text, the
	 * empty string is returned.
	 */
	public String getProperty(String filePath, String key, String defaultValue) throws Exception {
		String value = getProperty(filePath, key);
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}	
	
	public Enumeration propertyNames(String filePath) throws IOException {
		Properties props = this.loadProperty(filePath);
		return props.propertyNames();
	}
	
	/**
	 * Prints every property in the file named by the first argument. Any error, including a
	 * missing argument, is printed as a stack trace.
	 */
	public static void main(String[] args) {
		PropertyReader pr = null;
		Properties props = null;
		try {
			pr = new PropertyReader();
			props = pr.loadProperty(args[0]);
			System.out.println(props.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

}
