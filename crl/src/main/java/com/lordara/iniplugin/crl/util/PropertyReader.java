package com.lordara.iniplugin.crl.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyReader {
	
	/**
	 * Reads through FormProperties with the given encoding and opens the file anew on every call.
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
	 * Uses plain Properties.load(InputStream), which reads ISO-8859-1; a missing file throws
	 * FileNotFoundException.
	 */
	public Properties loadProperty(String s_file) throws IOException {
		Properties props = null;
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		
		file = new File(s_file);
		fis = new FileInputStream(file);
		bis = new BufferedInputStream(fis);
		props = new Properties();
		props.load(bis);
		bis.close();
		fis.close();
		return props;
	}
	
	/**
	 * Re-reads the file on every call; returns null when the key is absent.
	 */
	public String getProperty(String s_file, String s_attr) throws IOException {
		Properties props = null;
		props = this.loadProperty(s_file);
		return props.getProperty(s_attr);
	}
	
	/**
	 * The fallback is used only when the key is absent, not when its value is empty.
	 */
	public String getProperty(String s_file, String s_attr, String s_replace_val) throws Exception {
		String str = null;
		str = getProperty(s_file, s_attr);
		if (str == null) {
			return s_replace_val;
		} else {
			return str;
		}
	}	
	
	public Enumeration propertyNames(String s_file) throws IOException {
		Properties props = null;
		props = this.loadProperty(s_file);
		return props.propertyNames();
	}
	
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
