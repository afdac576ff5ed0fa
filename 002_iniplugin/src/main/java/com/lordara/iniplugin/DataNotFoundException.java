package com.lordara.iniplugin;

/**
 * 컬럼값으로 부터 데이타를 찾지 못하였을 때
 */
public class DataNotFoundException extends Exception
{
    public DataNotFoundException()                         { super("DataNotFoundException"); }
    /**
     * getMessage returns "DataNotFoundException: " followed by the given text.
     */
    public DataNotFoundException(String sMessage)          { super("DataNotFoundException"+": "+sMessage); }
}
