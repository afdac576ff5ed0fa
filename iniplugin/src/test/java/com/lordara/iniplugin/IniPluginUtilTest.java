/*
 * Checks IniPluginUtil's Base64 byte and stream forms against java.util.Base64, using 200 bytes
 * that count 0 to 199.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import org.junit.Test;

public class IniPluginUtilTest {

  /** 바이트와 스트림의 BASE64 왕복, 줄을 나눈 출력도 디코더가 그대로 읽는다 */
  @Test
  public void base64RoundTripWithWrappedLines() throws Exception {
    byte[] data = new byte[200];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) i;

    byte[] enc = IniPluginUtil.Base64Encode(data);
    String text = new String(enc, "US-ASCII").trim();
    // 200 bytes encode to 268 characters, and the output must contain at least one line break
    // inside it while still decoding to the input.
    assertTrue(text.indexOf('\n') > 0);
    // With the line breaks removed, the text must equal the standard unwrapped encoding.
    assertEquals(Base64.getEncoder().encodeToString(data), text.replaceAll("[\r\n]", ""));
    assertArrayEquals(data, IniPluginUtil.Base64Decode(enc));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IniPluginUtil.Base64Encode(new ByteArrayInputStream(data), out);
    ByteArrayOutputStream back = new ByteArrayOutputStream();
    // The stream decoder reads the stream encoder's output, so the two stream forms must
    // round-trip to the original bytes.
    IniPluginUtil.Base64Decode(new ByteArrayInputStream(out.toByteArray()), back);
    assertArrayEquals(data, back.toByteArray());
  }
}
