/*
 * Posts INIpluginData through the shared page for several verify-flag and iver pairs. The page
 * check reads the decrypted form every way IniPlugin offers: single and repeated values, names,
 * the parsed map, the raw form, Decrypt of a separately encrypted field and the log level. Two
 * more tests send broken data and expect the page to answer with the named exception. The
 * algorithm test points page.confPath at other configurations and restores it in finally, because
 * later tests share the page.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** 페이지에서 IniPlugin 으로 INIpluginData 를 풀고 폼 값을 읽는다. */
public class IniPluginPageTest extends PageTest {

    @Test
    public void pageReadsTheFormForEachVerifyFlag() throws Exception {
        page.check = (ip, req) -> {
            List<String> names = Collections.list(ip.getParameterNames());
            Collections.sort(names);
            return ip.getParameter("a") + "|" + String.join(",", ip.getParameterValues("c")) + "|" + names + "|"
                    + ip.getDecryptParameter().get("a") + "|" + ip.getNotParsedData() + "|"
                    + ip.Decrypt(req.getParameter("extra")) + "|" + ip.getLogLevel();
        };
        // Each pair is vf then iver: vf 0, 1, 10 and 11, then 10 and 11 again with iver 100.
        String[][] flags = { { "0", null }, { "1", null }, { "10", null }, { "11", null }, { "10", "100" }, { "11", "100" } };
        for (String[] f : flags) {
            PluginClient c = client(f[0], f[1]);
            // y%26z must decode to "y&z", so an encoded ampersand does not split the value;
            // getNotParsedData returns the form exactly as sent, still encoded.
            String form = "a=1&c=x&c=y%26z&__INIts__=" + PluginClient.now();
            String data = c.data(form);
            // The names mix the raw request parameters INIpluginData and extra with the decrypted
            // a, c and __INIts__; extra is encrypted by encryptValue and opened by Decrypt.
            assertEquals(f[0] + "/" + f[1], "1|x,y&z|[INIpluginData, __INIts__, a, c, extra]|1|" + form + "|hidden|0",
                    web.call("/page", "INIpluginData", data, "extra", c.encryptValue("hidden")));
        }
    }

    @Test
    public void failingFallbackAlgorithmsEndInTheRequestsError() throws Exception {
        File des = pki.properties("w3-des.properties", "DataEncryptAlg.2=DES/ECB/PKCS5Padding");
        File aria = pki.properties("w3-aria.properties", "DataEncryptAlg.2=ARIA/CBC/PKCS5Padding");
        ServerCache.fill(des);
        ServerCache.fill(aria);
        page.check = (ip, req) -> "decrypted";
        try {
            // DataEncryptAlg.2 로도 세션키를 만들 수 없으면 SessionKeyException
            page.confPath = des.getPath();
            // Only the alg field of the built data changes; the sk and dt made for SEED-CBC are
            // kept.
            String data = client("0", null).data("a=1").replace("alg=SEED-CBC", "alg=DES-CBC");
            assertEquals("ERROR SessionKeyException", web.call("/page", "INIpluginData", data));
            // 대체 알고리즘의 키로도 dt 를 풀 수 없으면 DecryptDataException
            page.confPath = aria.getPath();
            // Prefixing dt with AAAA corrupts it but keeps it valid Base64, so the decryption
            // fails rather than the parsing.
            data = client("0", null).data("a=1").replace("&dt=", "&dt=AAAA");
            assertEquals("ERROR DecryptDataException", web.call("/page", "INIpluginData", data));
        } finally {
            page.confPath = conf.getPath();
        }
    }

    @Test
    public void dataWithoutVerifyFlagIsRefused() throws Exception {
        page.check = (ip, req) -> "accepted";
        // Removing "vf=10&" leaves the rest of the data intact, so only the missing verify flag
        // causes the refusal.
        String data = client("10", null).data("a=1").replace("vf=10&", "");
        assertEquals("ERROR INIpluginDataAbnormalFormatException", web.call("/page", "INIpluginData", data));
    }
}
