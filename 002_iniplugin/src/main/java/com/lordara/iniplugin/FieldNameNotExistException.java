package com.lordara.iniplugin;

/**
 * 존재하지 않는 컬럼명이 사용됐을 때
 */
public class FieldNameNotExistException extends IniPluginException
{
    public FieldNameNotExistException()                    { super("FieldNameNotExistException"); }
    /**
     * Passes "FieldNameNotExistException: " plus the given message to the parent constructor.
     */
    public FieldNameNotExistException(String sMessage)     { super("FieldNameNotExistException"+": "+sMessage); }
}
