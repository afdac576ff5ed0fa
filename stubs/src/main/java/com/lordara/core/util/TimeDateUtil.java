// Stand-in for the crypto core library's time helper: elapsed time as text.
package com.lordara.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeDateUtil {

    /** start 부터 end 까지 걸린 시간 (mm:ss: SSS). */
    public String getElapseMin(long start, long end) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss: SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(end - start));
    }
}
