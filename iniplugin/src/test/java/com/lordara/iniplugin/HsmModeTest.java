package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * HSM (INISAFEWebnForceMode=1): stand-in 이 장치가 없다고 답하면 HSMBackupMode=1 로 읽어 둔 키 파일로 풀고,
 * 키 파일이 없으면 요청 코드 자신의 오류로 끝난다.
 */
public class HsmModeTest extends PageTest {

    @Test
    public void absentHsmFallsBackToTheKeyFileOrEndsInItsError() throws Exception {
        File hsm = pki.properties("hsm.properties", "INISAFEWebnForceMode=1", "HSMBackupMode=1", "SlotNum=1",
                "LibName=hsm.so", "PinNum=1234");
        ServerCache.fill(hsm);
        page.confPath = hsm.getPath();
        page.check = (ip, req) -> ip.getParameter("a");
        assertEquals("fallback", post(client("10", null), "a=fallback"));

        // HSMBackupMode 없이 장치로 시작했으면 loadServer 는 키 파일을 읽지 않았다: 그 장치가 없어진 요청
        File noBackup = pki.properties("hsm-nobackup.properties", "INISAFEWebnForceMode=1", "SlotNum=1",
                "LibName=hsm.so", "PinNum=1234");
        ServerCache.fill(noBackup).remove("Server_PrivateKey");
        page.confPath = noBackup.getPath();
        assertEquals("ERROR DecryptDataException", post(client("10", null), "a=fallback"));
    }
}
