package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** HSM (INISAFEWebnForceMode=1): stand-in 이 장치가 없다고 답하면 HSMBackupMode=1 로 키 파일로 푼다. */
public class HsmModeTest extends PageTest {

    @Test
    public void absentHsmFallsBackToTheKeyFile() throws Exception {
        File hsm = pki.properties("hsm.properties", "INISAFEWebnForceMode=1", "HSMBackupMode=1", "SlotNum=1",
                "LibName=hsm.so", "PinNum=1234");
        ServerCache.fill(hsm);
        page.confPath = hsm.getPath();
        page.check = (ip, req) -> ip.getParameter("a");
        assertEquals("fallback", post(client("10", null), "a=fallback"));
    }
}
