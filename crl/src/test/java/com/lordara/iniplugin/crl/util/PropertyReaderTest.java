/*
 * Checks that PropertyReader decodes a UTF-8 file with Korean text when given that encoding, and
 * that getProperty returns an empty value as it is and gives the default only for a missing key.
 */
package com.lordara.iniplugin.crl.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadWithEncodingAndDefault() throws Exception {
        File f = tmp.newFile("crl.properties");
        Files.write(f.toPath(), "caList=한국CA\nempty=\n".getBytes("UTF-8"));
        PropertyReader reader = new PropertyReader();
        assertEquals("한국CA", reader.loadProperty(f.getPath(), "UTF-8").getProperty("caList"));
        assertEquals("", reader.getProperty(f.getPath(), "empty", "default"));
        assertEquals("default", reader.getProperty(f.getPath(), "absent", "default"));
    }
}
