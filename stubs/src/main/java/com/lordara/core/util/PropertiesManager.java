// Stand-in for the crypto core library's properties file holder (see PropertiesRepository).
package com.lordara.core.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesManager {

    private String filePath;
    private String charSet;
    private volatile Properties properties = new Properties();

    PropertiesManager() {
    }

    public void setPropertyFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** 파일의 문자셋. null 이면 Properties 기본(ISO-8859-1, \\u 이스케이프). */
    public void setPropertyCharSet(String charSet) {
        this.charSet = charSet;
    }

    /** 파일을 읽어 메모리에 올린다. 읽지 못하면 IllegalStateException. */
    public void load() {
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(filePath)) {
            if (charSet == null) {
                loaded.load(in);
            } else {
                loaded.load(new InputStreamReader(in, charSet));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("properties file not loaded: " + filePath, e);
        }
        properties = loaded;
    }

    /** 메모리에서 내린다. */
    public void close() {
        properties = new Properties();
    }

    public String toString() {
        return properties.toString();
    }

    public String getSingleProperty(String key) {
        return properties.getProperty(key);
    }
}
