package com.lordara.iniplugin;

import static com.lordara.iniplugin.SessionCrypto.body;
import static com.lordara.iniplugin.SessionCrypto.clientenc;
import static com.lordara.iniplugin.SessionCrypto.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.core.wrapper.util.Hex;

/**
 * init() 뒤 페이지가 응답을 세션키로 암호화한다 (Encrypt, isprint, iprint, ibprint, startEncrypt/endEncrypt,
 * encryptResponse). 브라우저 쪽처럼 세션키로 풀어 본다.
 */
public class PageEncryptTest extends PageTest {

    static File tags, euckr;

    @BeforeClass
    public static void confs() throws Exception {
        tags = pki.properties("w8-tags.properties", "EncStartTag=<ENC>", "EncEndTag=</ENC>");
        euckr = pki.properties("w8-euckr.properties", "EncodingFlag=1", "Encoding=EUC-KR");
        ServerCache.fill(tags);
        ServerCache.fill(euckr);
    }

    @Test
    public void pageOutputOpensWithTheSessionKey() throws Exception {
        page.confPath = conf.getPath();
        page.check = (ip, req) -> {
            ip.iprint("t1", true);
            return "|" + ip.isprint("t2", true) + "|" + ip.isprint("t3") + "|" + ip.Encrypt("t4") + "|"
                    + Base64.getEncoder().encodeToString(ip.Encrypt("t5".getBytes())) + "|"
                    + ip.encryptResponse("t6".getBytes());
        };
        for (String vf : new String[] { "0", "10" }) {
            PluginClient c = client(vf, null);
            String[] out = post(c, "a=1").split("\\|");
            for (int i = 0; i < 6; i++) {
                byte[] plain = open(c.key, out[i].contains("<script") ? clientenc(out[i]) : out[i]);
                assertEquals(vf + " " + i, "t" + (i + 1), new String(vf.equals("10") ? body(plain) : plain));
            }
            // 스크립트 머리 (js 파일들) 는 처음 한 번만, isprint(data) 는 스크립트 없이
            assertTrue(out[0], out[0].startsWith("<script language=\"javascript\" src=\"/lordara/plugin/install.js\">"));
            assertTrue(out[1], out[1].startsWith("<script language=\"javascript\">") && out[1].contains("Idecrypt"));
            assertFalse(out[2], out[2].contains("<"));
        }
    }

    @Test
    public void ibprintEncryptsOnlyBetweenTheTags() throws Exception {
        page.confPath = tags.getPath();
        page.check = (ip, req) -> {
            ip.ibprint("open<ENC>sec");
            ip.ibprint("ret</ENC>close");
            return "";
        };
        PluginClient c = client("10", null);
        String html = post(c, "a=1");
        assertTrue(html, html.startsWith("open<script") && html.endsWith("</script>close") && !html.contains("secret"));
        assertEquals("secret", new String(body(open(c.key, clientenc(html)))));

        page.confPath = conf.getPath();
        assertEquals("ERROR EncryptDataException", post(client("10", null), "a=1"));
    }

    @Test
    public void startAndEndEncryptWrapTheWritersOutput() throws Exception {
        page.check = (ip, req) -> {
            IniJspStream jsp = new IniJspStream();
            JspWriter jw = ip.startEncrypt(jsp);
            jw.print("jsp 한글");
            ((IniJspStream) jw).write("<b>!</b>".getBytes(), 3, 1);
            ip.endEncrypt(jw);
            StringWriter sw = new StringWriter();
            PrintWriter pw = ip.startEncrypt(new PrintWriter(sw));
            pw.print("servlet");
            ip.endEncrypt(pw).flush();
            return new String(jsp.getBytes()) + "|" + sw;
        };
        // EncodingFlag=1 이면 JspWriter 의 글자는 Encoding 으로 바이트가 된다
        for (File f : new File[] { conf, euckr }) {
            page.confPath = f.getPath();
            PluginClient c = client("10", null);
            String[] out = post(c, "a=1").split("\\|");
            byte[] k = c.key;
            assertArrayEquals(f.getName(), f == euckr ? "jsp 한글!".getBytes("EUC-KR") : "jsp 한글!".getBytes(),
                    body(open(k, clientenc(out[0]))));
            assertEquals("servlet", new String(body(open(k, clientenc(out[1])))));
        }
    }

    @Test
    public void logsHoldNeitherThePlainTextNorTheSessionKey() throws Exception {
        Logger log = Logger.getLogger("com.lordara.iniplugin.IniPlugin");
        StringWriter sw = new StringWriter();
        WriterAppender app = new WriterAppender(new SimpleLayout(), sw);
        Level level = log.getLevel();
        log.setLevel(Level.DEBUG);
        log.addAppender(app);
        try {
            page.check = (ip, req) -> ip.Encrypt("plain-w8") + ip.isprint("plain-w8")
                    + ip.getEncryptData("plain-w8", "0123456789abcdef", "SEED/CBC/PKCS5Padding", PluginClient.IV).length;
            PluginClient c = client("10", null);
            assertFalse(post(c, "a=1").startsWith("ERROR"));
            String s = sw.toString();
            assertTrue(s, s.contains("decrypted SessionKey"));
            assertFalse(s, s.contains("plain-w8") || s.contains(Hex.dumpHex(c.key)));
        } finally {
            log.removeAppender(app);
            log.setLevel(level);
        }
    }

    @Test
    public void iprintWithoutAResponseIsRefusedAndPasswdEncryptFillsTheBuffer() throws Exception {
        // 키는 데이터 알고리즘 (SEED) 이 아닌 RC4 의 키이다
        byte[] key = "pw-key".getBytes();
        page.check = (ip, req) -> {
            byte[] out = new byte[64];
            int n = ip.passwdEncrypt(key, "pw", out);
            IniPlugin noResponse = new IniPlugin(req, (HttpServletResponse) null, conf.getPath());
            noResponse.init();
            try {
                noResponse.iprint("t", true);
            } catch (EncryptDataException e) {
                return new String(out, 0, n);
            }
            return "printed";
        };
        String out = post(client("10", null), "a=1");
        Cipher rc4 = Cipher.getInstance("RC4", PluginClient.BC);
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC4"));
        assertEquals("pw", new String(rc4.doFinal(Base64.getMimeDecoder().decode(out))));
    }
}
