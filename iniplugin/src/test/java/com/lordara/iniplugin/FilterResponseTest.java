/*
 * Runs INIpluginFilter with response encryption on five mappings in one TestWeb: whole-page
 * encryption with and without servletResponseWrapper, partEncrypt with and without it, and
 * responseDeflater. The /h path under the four encrypting mappings goes to the Html servlet, which
 * writes a caller-chosen page; every other path reaches the catch-all Echo servlet. Each test
 * builds a PluginClient and posts INIpluginData through web.call. It checks that the raw body
 * hides the secret, then opens the body with client.page on the same client, since the reply is
 * encrypted with that request's session key.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 필터가 서블릿의 출력을 세션키로 암호화해 돌려준다. */
public class FilterResponseTest {

    static TestPki pki;
    static TestWeb web;

    @BeforeClass
    public static void start() throws Exception {
        pki = TestPki.get();
        File conf = pki.properties("filter-response.properties");
        ServerCache.fill(conf);
        String path = conf.getPath();
        web = new TestWeb()
                .filter("/enc/*", "propertiesPath", path)
                .filter("/encw/*", "propertiesPath", path, "servletResponseWrapper", "true")
                .filter("/part/*", "propertiesPath", path, "partEncrypt", "true")
                .filter("/partw/*", "propertiesPath", path, "partEncrypt", "true", "servletResponseWrapper", "true")
                .filter("/defl/*", "propertiesPath", path, "responseDeflater", "true");
        // Only the four encrypting mappings get an Html servlet; /defl and all other paths fall
        // through to the Echo registered last.
        for (String p : new String[] { "/enc/h", "/encw/h", "/part/h", "/partw/h" }) {
            web.servlet(p, new Html());
        }
        web.servlet("/*", new TestWeb.Echo()).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    @Test
    public void wholePageComesBackEncrypted() throws Exception {
        for (String path : new String[] { "/enc/p", "/encw/p" }) {
            PluginClient client = new PluginClient(pki.serverCert, "10");
            String body = web.call(path, "INIpluginData", client.data("a=secret1"));
            // The secret must be absent from the raw body; page(body, false) then decrypts it
            // without gunzip and must give back the echo.
            assertFalse(body, body.contains("secret1"));
            assertEquals(path, "IniHSR m_IP a=secret1", client.page(body, false));
        }
    }

    @Test
    public void partEncryptEncryptsOnlyTheEncParts() throws Exception {
        // This client uses vf 0, unlike the whole-page tests; the body has to start in clear with
        // "open", while secret2 stays inside the encrypted part.
        PluginClient client = new PluginClient(pki.serverCert, "0");
        String body = web.call("/part/p", "INIpluginData", client.data("a=secret2&mode=part"));
        assertTrue(body, body.startsWith("open"));
        assertFalse(body, body.contains("secret2"));
        assertEquals("IniHSR m_IP a=secret2 mode=part", client.page(body, false));
    }

    @Test
    public void downloadsAndApplicationTypesPassClear() throws Exception {
        PluginClient client = new PluginClient(pki.serverCert, "10");
        // The raw body is compared without page(), so replies in download or json mode must leave
        // the filter unencrypted.
        assertEquals("IniHSR m_IP a=3 mode=download", web.call("/enc/p", "INIpluginData", client.data("a=3&mode=download")));
        assertEquals("IniHSR m_IP a=4 mode=json", web.call("/enc/p", "INIpluginData", client.data("a=4&mode=json")));
    }

    @Test
    public void deflaterCompressesBeforeEncrypting() throws Exception {
        PluginClient client = new PluginClient(pki.serverCert, "10");
        String body = web.call("/defl/p", "INIpluginData", client.data("a=secret5"));
        // The body names IdecryptWithGunzip and only page(body, true), which gunzips after
        // decrypting, restores the echo, so compression happens before encryption.
        assertTrue(body, body.contains("IdecryptWithGunzip"));
        assertEquals("IniHSR m_IP a=secret5", client.page(body, true));
    }

    /**
     * The timeout turns a scan that never ends on an unclosed tag into a failure instead of a
     * hang.
     */
    @Test(timeout = 30000)
    public void unclosedTagsInTheWholePageEndTheScan() throws Exception {
        for (String path : new String[] { "/enc/h", "/encw/h" }) {
            // One page ends in an unclosed title, the other in an unclosed script tag; both must
            // still decrypt to the whole page.
            for (String html : new String[] { "<p>a</p><title>secret6", "<p>a</p><script src=a.js secret6" }) {
                PluginClient client = new PluginClient(pki.serverCert, "10");
                String body = web.call(path, "INIpluginData", client.data("html=" + URLEncoder.encode(html, "UTF-8")));
                assertEquals(path + " " + html, html, client.page(body, false));
            }
        }
    }

    @Test(timeout = 30000)
    public void partEncryptTakesAnUnclosedPartToTheEndAndStopsAtAnUnclosedTitle() throws Exception {
        for (String path : new String[] { "/part/h", "/partw/h" }) {
            PluginClient client = new PluginClient(pki.serverCert, "0");
            // An <ENC> without a closing tag is encrypted to the end of the page, so secret7 is
            // hidden and is all that page() returns.
            String body = web.call(path, "INIpluginData",
                    client.data("html=" + URLEncoder.encode("open<ENC>secret7", "UTF-8")));
            assertTrue(body, body.startsWith("open") && !body.contains("secret7"));
            assertEquals(path, "secret7", client.page(body, false));

            body = web.call(path, "INIpluginData",
                    client.data("html=" + URLEncoder.encode("open<ENC>secret8</ENC> then <title>t", "UTF-8")));
            assertTrue(body, body.trim().endsWith(" then <title>t"));
            assertEquals(path, "secret8", client.page(body, false));
        }
    }

    @Test
    public void contentLengthOfTheClearPageIsNotSentWithTheEncryptedOne() throws Exception {
        for (String path : new String[] { "/enc/h", "/encw/h" }) {
            PluginClient client = new PluginClient(pki.serverCert, "10");
            // mode=length makes Html announce the clear page's byte length first; the encrypted
            // reply must then carry no Content-Length, or one equal to its own length.
            String body = web.call(path, "INIpluginData", client.data("html=secret9&mode=length"));
            assertEquals(path, "secret9", client.page(body, false));
            assertTrue(path + " " + web.contentLength,
                    web.contentLength == null || web.contentLength.equals(String.valueOf(body.length())));
        }
    }

    @Test
    public void resetDiscardsWhatWasWrittenBefore() throws Exception {
        for (String path : new String[] { "/enc/h", "/encw/h" }) {
            // Html writes "discarded" and then calls reset or resetBuffer; only secret10 may
            // survive decryption, so the filter's buffer must drop what was written earlier.
            for (String mode : new String[] { "reset", "resetBuffer" }) {
                PluginClient client = new PluginClient(pki.serverCert, "10");
                String body = web.call(path, "INIpluginData", client.data("html=secret10&mode=" + mode));
                assertEquals(path + " " + mode, "secret10", client.page(body, false));
            }
        }
    }

    /**
     * 파라메터 html 을 그대로 페이지로 쓴다. mode 가 length 이면 먼저 그 길이를 setContentLength 로
     * 알리고, reset, resetBuffer 이면 먼저 "discarded" 를 쓴 뒤 그 메소드로 버린다.
     */
    static final class Html extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            String html = req.getParameter("html");
            String mode = req.getParameter("mode");
            if ("length".equals(mode)) {
                // Sends the clear page's length, which no longer fits once the filter encrypts the
                // page.
                res.setContentLength(html.getBytes().length);
            } else if (mode != null) {
                // Writing before the reset gives reset or resetBuffer something to throw away.
                res.getWriter().print("discarded");
                if (mode.equals("reset")) {
                    res.reset();
                } else {
                    res.resetBuffer();
                }
            }
            res.getWriter().print(html);
        }
    }
}
