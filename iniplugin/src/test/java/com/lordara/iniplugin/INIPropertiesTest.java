/*
 * Checks INIProperties against files in a temporary folder. load reads key=value lines, and
 * setProperty changes values or adds keys with an optional comment. save writes the file back
 * keeping comment lines, blank lines and order. The helpers return the saved file's lines, so each
 * assertion compares the exact layout line by line.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIPropertiesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File file(String... lines) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), Arrays.asList(lines));
    return f;
  }

  private static INIProperties load(File f) throws Exception {
    INIProperties p = new INIProperties();
    p.load(new FileInputStream(f));
    return p;
  }

  private static List<String> save(INIProperties p, File f) throws Exception {
    p.save(new FileOutputStream(f));
    return Files.readAllLines(f.toPath());
  }

  /** 주석과 빈 줄이 있는 파일을 읽고 값을 바꾸고 새 키를 더해 저장해도 배치가 그대로다 */
  @Test
  public void editKeepsLayout() throws Exception {
    File f = file("# server", "Alg=RC4", "", "# log", "logfile=a.log");
    INIProperties p = load(f);
    assertEquals("RC4", p.getProperty("Alg"));

    p.setProperty("Alg", "SEED");
    // A new key with a comment is appended after a blank line, and the comment is written as "#"
    // followed by the text with no space.
    p.setProperty("TimeDifference", "100000", "time window");

    assertEquals(Arrays.asList("# server", "Alg=SEED", "", "# log", "logfile=a.log",
        "", "#time window", "TimeDifference=100000"), save(p, f));
    // Reloading the saved file shows that the appended key reads back.
    assertEquals("100000", load(f).getProperty("TimeDifference"));
  }

  /** 있는 키의 주석: 첫 줄이면 위에, 바로 위 주석은 바꾸고, 그 밖에는 빈 줄과 함께 넣는다 */
  @Test
  public void commentOnExistingKey() throws Exception {
    File f = file("Alg=RC4", "# log", "logfile=a.log", "Mode=0");
    INIProperties p = load(f);

    // Alg is on the first line, so its comment goes above it with no blank line. logfile's comment
    // replaces the "# log" line just above it. Mode follows a key line, so a blank line and the
    // comment are inserted before it.
    p.setProperty("Alg", "RC4", "cipher");
    p.setProperty("logfile", "b.log", "log file");
    p.setProperty("Mode", "1", "mode");

    assertEquals(Arrays.asList("#cipher", "Alg=RC4", "#log file", "logfile=b.log",
        "", "#mode", "Mode=1"), save(p, f));
  }

  /** Properties 에서 만든 객체도 저장하면 옮겨 온 키를 쓴다 */
  @Test
  public void copiedPropertiesAreSaved() throws Exception {
    Properties src = new Properties();
    src.setProperty("Alg", "SEED");
    // Keys copied from the source Properties are written first, then the key set afterwards, with
    // no blank lines or comments.
    INIProperties p = new INIProperties(src);
    p.setProperty("logfile", "a.log");
    assertEquals(Arrays.asList("Alg=SEED", "logfile=a.log"), save(p, tmp.newFile()));
  }
}
