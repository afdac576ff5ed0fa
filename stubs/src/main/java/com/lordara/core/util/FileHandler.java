// Stand-in for the crypto core library's file helper: whole-file read and write.
package com.lordara.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileHandler {

    public static byte[] readFile(String fileName) throws IOException {
        return Files.readAllBytes(new File(fileName).toPath());
    }

    /** 파일이 있으면 덮어쓴다. 상위 디렉토리는 호출자가 만든다. */
    public static void writeFile(String fileName, byte[] data) throws IOException {
        Files.write(new File(fileName).toPath(), data);
    }
}
