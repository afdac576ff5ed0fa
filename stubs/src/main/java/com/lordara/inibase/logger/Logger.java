// Stand-in for the base library's logger: hands every call on to reload4j (log4j 1.2 API).
package com.lordara.inibase.logger;

import org.apache.log4j.Level;

public class Logger {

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
        logger.debug(message);
    }

    public void debug(Object message, Throwable t) {
        logger.debug(message, t);
    }

    public void info(Object message) {
        logger.info(message);
    }

    public void info(Object message, Throwable t) {
        logger.info(message, t);
    }

    /** log4j 1.2 에는 notice 수준이 없어 INFO 로 남긴다. */
    public void notice(Object message) {
        logger.log(Level.INFO, message);
    }

    public void notice(Object message, Throwable t) {
        logger.log(Level.INFO, message, t);
    }

    public void warn(Object message) {
        logger.warn(message);
    }

    public void warn(Object message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(Object message) {
        logger.error(message);
    }

    public void error(Object message, Throwable t) {
        logger.error(message, t);
    }
}
