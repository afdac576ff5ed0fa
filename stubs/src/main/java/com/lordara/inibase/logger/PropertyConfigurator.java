// Stand-in for the base library's log configurator: hands the configuration on to reload4j.
// Keys "inilog4j.*" become "log4j.*", and class names in com.lordara.inibase.logger become those of org.apache.log4j.
package com.lordara.inibase.logger;

import java.util.Enumeration;
import java.util.Properties;

public class PropertyConfigurator {

    public static void configure(Properties prop) {
        Properties log4j = new Properties();
        for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = prop.getProperty(key);
            if (value == null) {
                continue;
            }
            if (key.startsWith("inilog4j.")) {
                key = key.substring(3);
            }
            log4j.setProperty(key, value.replace("com.lordara.inibase.logger.", "org.apache.log4j."));
        }
        org.apache.log4j.PropertyConfigurator.configure(log4j);
    }
}
