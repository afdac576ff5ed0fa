/*
 * Runs INIpluginFilter in a TestWeb container on two mappings, one plain and one with
 * servletRequestWrapper, each in front of an Echo servlet. Response encryption is off so the
 * echoed, decrypted form can be compared as text. The configuration goes into ServerCache once
 * before the container starts. The licence test removes it and must refill it in finally, because
 * every test shares the static conf and web.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** web.xml 에 선언한 INIpluginFilter 가 INIpluginData 를 풀어 서블릿에 넘긴다. */
public class FilterRequestTest {

    static TestPki pki;
    static File conf;
    static TestWeb web;

    @BeforeClass
    public static void start() throws Exception {
        pki = TestPki.get();
        conf = pki.properties("filter-request.properties");
        ServerCache.fill(conf);
        // The two filter declarations differ only in servletRequestWrapper, which shows up in the
        // echo as IniHSRW instead of IniHSR.
        web = new TestWeb()
                .filter("/hsr/*", "propertiesPath", conf.getPath(), "responseEncrypt", "false")
                .filter("/hsrw/*", "propertiesPath", conf.getPath(), "responseEncrypt", "false",
                        "servletRequestWrapper", "true")
                .servlet("/hsr/*", new TestWeb.Echo()).servlet("/hsrw/*", new TestWeb.Echo()).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    @Test
    public void servletGetsTheDecryptedRequest() throws Exception {
        PluginClient client = new PluginClient(pki.serverCert, "10");
        // x%20y must arrive as "x y", so the decrypted values are URL-decoded; __INIts__ carries
        // the current time and is cut out by strip.
        String form = "a=1&b=" + "x%20y" + "&__INIts__=" + PluginClient.now();
        assertEquals("IniHSR m_IP a=1 b=x y", strip(web.call("/hsr/page", "INIpluginData", client.data(form))));
        assertEquals("IniHSRW m_IP a=1 b=x y", strip(web.call("/hsrw/page", "INIpluginData", client.data(form))));
        // A request without INIpluginData reaches the servlet untouched and is echoed as a plain
        // Request.
        assertEquals("Request a=1", web.call("/hsr/page", "a", "1"));
    }

    @Test
    public void withoutTheCachedConfigurationTheLicenceRefuses() throws Exception {
        ServerCache.clear(conf);
        try {
            String data = new PluginClient(pki.serverCert, "10").data("a=1");
            assertEquals("ERROR ServletException: LicenseException", web.call("/hsr/page", "INIpluginData", data));
        } finally {
            ServerCache.fill(conf);
        }
    }

    /** __INIts__ 는 비교에서 뺀다 */
    static String strip(String body) {
        // Removes each space-led __INIts__ pair, so "a=1 b=x y __INIts__=123" becomes "a=1 b=x y".
        return body.replaceAll(" __INIts__=\\S+", "");
    }
}
