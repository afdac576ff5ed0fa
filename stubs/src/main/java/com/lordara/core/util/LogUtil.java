// Stand-in for the crypto core library's log helper: writes a stack trace to a logger.
package com.lordara.core.util;

import com.lordara.inibase.logger.Logger;

public class LogUtil {

    public static void writeStackTrace(Logger logger, Throwable t) {
        logger.error(String.valueOf(t), t);
    }
}
