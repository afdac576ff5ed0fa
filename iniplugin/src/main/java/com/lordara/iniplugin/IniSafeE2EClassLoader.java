/*
 * Holds one instance of com.lordara.e2e.sdk.INISAFEWebE2E, built in the constructor from the
 * servlet request and a Properties object, and exposes its methods as ordinary calls. Each wrapper
 * resolves the target method by name and parameter types, invokes it on that instance and casts
 * the result. All wrappers except analyseE2Efield print any exception and return false or null, so
 * callers cannot tell a failure from a false or null answer. Boolean and int arguments are sent in
 * their String form.
 */
package com.lordara.iniplugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Reaches com.lordara.e2e.sdk.INISAFEWebE2E only through reflection, looking each method up by
 * name and exact parameter types on every call. A missing method or changed signature shows up
 * only at run time.
 */
class IniSafeE2EClassLoader
{
	/**
	 * Both stay null if construction fails; a later call then throws NullPointerException inside
	 * its try, which is printed, and the default result is returned.
	 */
	private Class e2eWebCls = null;
	private Object e2eObject = null;
	
	public IniSafeE2EClassLoader( HttpServletRequest request, Properties confProp)
	{
		try
		{
			e2eWebCls = Class.forName("com.lordara.e2e.sdk.INISAFEWebE2E");
			// The parameter types must match the SDK constructor exactly, HttpServletRequest then
			// Properties; the ternaries fill the static caches on first use.
			Constructor con = e2eWebCls.getConstructor(new Class[]{httpServletRequestClass == null ? (httpServletRequestClass = classForName("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass , propertiesClass == null ? (propertiesClass = classForName("java.util.Properties")) : propertiesClass});
			// A failure inside the SDK constructor arrives as InvocationTargetException, is
			// printed, and leaves e2eObject null.
			e2eObject = con.newInstance(new Object[]{request, confProp});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isE2EMatch(){
		boolean result = false;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("isE2EMatch", null);
			// Boolean.TRUE.equals also gives false for a null or non-Boolean result.
			result = Boolean.TRUE.equals(e2eMethod.invoke(e2eObject, null)) ? true : false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getExtE2Eenable(){
		boolean result = false;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("getExtE2Eenable", null);
			result = Boolean.TRUE.equals(e2eMethod.invoke(e2eObject, null)) ? true : false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Three overloads share this name; getMethod picks the SDK method by parameter types, here a
	 * single String.
	 */
	public String decryptIssueSeed(String issueSeed)
	{
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("decryptIssueSeed", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{issueSeed});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String decryptIssueSeed() throws Exception{
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("decryptIssueSeed", null);
			result = (String)e2eMethod.invoke(e2eObject, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Declared to throw Exception but catches everything, as do the other throwing wrappers except
	 * analyseE2Efield, so null means failure; compare travels as the String true or false to fit
	 * the SDK's two-String signature.
	 */
	public String special_decode(String encData, boolean compare) throws Exception{
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("special_decode", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData, String.valueOf(compare)});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String e2eDecrypt(String encData, boolean compare) throws Exception{
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("e2eDecrypt", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData, String.valueOf(compare)});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String cutEncData(String encData, int gubun) throws Exception{
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("cutEncData", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			// gubun goes to the SDK as its decimal text, so 2 becomes the String 2.
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData, String.valueOf(gubun)});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public HashMap getE2Evalue(String hashdata,String delim)
	{
		HashMap result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("getE2Evalue", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			// A result that is not a HashMap fails the cast; that is printed and null is returned.
			result = (HashMap)e2eMethod.invoke(e2eObject, new Object[]{hashdata, delim});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The get_E2E_ getters differ only in the method name; a non-String result fails the cast and
	 * yields null.
	 */
	public String get_E2E_Random(){
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("get_E2E_Random", null);
			result = (String)e2eMethod.invoke(e2eObject, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String get_E2E_UniqueKey(){
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("get_E2E_UniqueKey", null);
			result = (String)e2eMethod.invoke(e2eObject, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String get_E2E_IssueSeed(){
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("get_E2E_IssueSeed", null);
			result = (String)e2eMethod.invoke(e2eObject, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public String get_E2E_Version(){
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("get_E2E_Version", null);
			result = (String)e2eMethod.invoke(e2eObject, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getExtE2EDecode(String encData) throws Exception {
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("getExtE2EDecode", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getE2EDecode(String encData) throws Exception {
		String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("getE2EDecode", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public boolean isExtE2Eenable(){
		boolean result = false;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("isExtE2Eenable", null);
			result = Boolean.TRUE.equals(e2eMethod.invoke(e2eObject, null)) ? true : false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
    public String decryptIssueSeed(String issueSeed,byte[] none_prikey, byte[] decrypt_sk) throws Exception {
    	String result = null;
		try
		{
			// [B is the JVM name for byte[]; both key arguments use that type.
			Method e2eMethod = e2eWebCls.getMethod("decryptIssueSeed", new Class[] {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass});
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{issueSeed, none_prikey, decrypt_sk});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
    
    public Properties analyseE2Efield(Properties formData,byte[] none_prikey, byte[] decrypt_sk, String[] newAlgolithm) throws Exception {
    	Properties result = null;
		try
		{
			// [Ljava.lang.String; is the JVM name for String[].
			Method e2eMethod = e2eWebCls.getMethod("analyseE2Efield", new Class[]{propertiesClass == null ? (propertiesClass = classForName("java.util.Properties")) : propertiesClass , byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass});
			result = (Properties)e2eMethod.invoke(e2eObject, new Object[]{formData, none_prikey, decrypt_sk, newAlgolithm});
		}
		catch(Exception e)
		{
			// Rethrows, so an SDK failure arrives as InvocationTargetException and a missing
			// method as NoSuchMethodException.
			throw e;
		}
		return result;
    }
    
    public String special_decode(String encData, boolean compare ,byte[] none_prikey, byte[] decrypt_sk) throws Exception {
    	String result = null;
		try
		{
			Method e2eMethod = e2eWebCls.getMethod("special_decode", new Class[]{stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass});
			// Same boolean-to-String conversion as the two-argument form, with the two key byte
			// arrays passed as given.
			result = (String)e2eMethod.invoke(e2eObject, new Object[]{encData, String.valueOf(compare), none_prikey, decrypt_sk});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
    }  
    
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, which passes through every
	 * catch(Exception) block in this class and reaches the caller.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // cached parameter types for reflective lookups
    static Class httpServletRequestClass;
    /**
     * Filled lazily by the ternaries without locking; concurrent callers can only store the same
     * Class object more than once.
     */
    static Class propertiesClass;
    static Class byteArrayClass;
    static Class stringArrayClass;
    static Class stringClass;
}
