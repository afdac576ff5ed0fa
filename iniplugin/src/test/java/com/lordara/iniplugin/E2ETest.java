package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * E2E_PropertiesPath 가 있으면 IniSafeE2EClassLoader 가 E2E SDK (stand-in) 를 불러 폼이 그것을 거쳐
 * 풀리고, E2E 메소드들은 그것으로 답한다.
 */
public class E2ETest extends PageTest {

    @Test
    public void formPassesTheE2eSdkWhichAnswersTheE2eCalls() throws Exception {
        File e2e = pki.properties("w11-e2e.properties", "E2E_PropertiesPath=" + conf.getPath(), "ExtE2Eenable=1");
        ServerCache.fill(e2e);
        page.confPath = e2e.getPath();
        page.check = (ip, req) -> ip.getParameter("a") + "|" + ip.getExtE2Eenable() + "|" + ip.getE2EDecode("x1") + "|"
                + ip.getExtE2EDecode("x2") + "|" + ip.e2eDecrypt("x3", true) + "|" + ip.getE2Evalue("k=v", "&");
        assertEquals("1|true|x1|x2|x3|{}", post(client("10", null), "a=1"));
    }
}
