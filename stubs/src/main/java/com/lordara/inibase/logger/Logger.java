// Stand-in for the base library's logger: hands every call on to reload4j (log4j 1.2 API).
package com.lordara.inibase.logger;

import org.apache.log4j.Level;

public class Logger {

    /** 로그 위치(%L 등)가 이 클래스가 아닌 호출자를 가리키도록 reload4j 에 넘기는 이름 */
    private static final String FQCN = Logger.class.getName();

    private org.apache.log4j.Logger logger;

    private Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public void debug(Object message) {
        logger.log(FQCN, Level.DEBUG, message, null);
    }

    public void debug(Object message, Throwable t) {
        logger.log(FQCN, Level.DEBUG, message, t);
    }

    public void info(Object message) {
        logger.log(FQCN, Level.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        logger.log(FQCN, Level.INFO, message, t);
    }

    /** log4j 1.2 에는 notice 수준이 없어 INFO 로 남긴다. */
    public void notice(Object message) {
        logger.log(FQCN, Level.INFO, message, null);
    }

    public void notice(Object message, Throwable t) {
        logger.log(FQCN, Level.INFO, message, t);
    }

    public void warn(Object message) {
        logger.log(FQCN, Level.WARN, message, null);
    }

    public void warn(Object message, Throwable t) {
        logger.log(FQCN, Level.WARN, message, t);
    }

    public void error(Object message) {
        logger.log(FQCN, Level.ERROR, message, null);
    }

    public void error(Object message, Throwable t) {
        logger.log(FQCN, Level.ERROR, message, t);
    }
}
