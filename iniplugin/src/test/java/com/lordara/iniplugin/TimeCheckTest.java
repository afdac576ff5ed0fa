/*
 * Tests the time checks on the plugin page. A request whose __INIts__, vd or ts time is too old is
 * refused with ExpiredVerifyDataException. With ReplayAttackCheck=1, __INIts__ must equal the
 * nonce the session got from /rand, and that nonce is used up after one request. page, pki, web,
 * conf, client() and post() come from PageTest.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Base64;

import org.junit.Test;

/** __INIts__, vd, ts 의 시각을 TimeDifference 로 검사하고, ReplayAttackCheck=1 이면 세션의 Nonce 와 비교한다. */
public class TimeCheckTest extends PageTest {

    /**
     * This is a millisecond time 200000 ms before class load, followed by "_1" in the same shape
     * as a nonce.
     */
    static final String OLD = (System.currentTimeMillis() - 200000) + "_1";

    @Test
    public void tooOldTimeIsRefused() throws Exception {
        page.check = (ip, req) -> "accepted";
        // A current time is accepted, which shows the refusals below come from the age of the time
        // value alone.
        assertEquals("accepted", post(client("10", null), "a=1&__INIts__=" + PluginClient.now()));
        assertEquals("ERROR ExpiredVerifyDataException", post(client("10", null), "a=1&__INIts__=" + OLD));
        // vd (vf 11), ts (iver 100) 가 __INIts__ 보다 앞선다
        PluginClient vd = client("11", null);
        // Here only the vd time is old while __INIts__ is current, and the request is still
        // refused.
        vd.time = OLD;
        assertEquals("ERROR ExpiredVerifyDataException", post(vd, "a=1&__INIts__=" + PluginClient.now()));
        PluginClient ts = client("10", "100");
        ts.time = OLD;
        assertEquals("ERROR ExpiredVerifyDataException", post(ts, "a=1&__INIts__=" + PluginClient.now()));
    }

    @Test
    public void replayCheckTakesTheSessionNonceOnce() throws Exception {
        page.check = (ip, req) -> ip.getParameter("a");
        // This is the default settings file plus ReplayAttackCheck=1; ServerCache.fill is given it
        // before the page switches to it.
        File replay = pki.properties("replay.properties", "ReplayAttackCheck=1");
        ServerCache.fill(replay);
        page.confPath = replay.getPath();
        try {
            // /rand answers with base64 that may end in a line break; the MIME decoder ignores it,
            // giving the raw nonce.
            String nonce = new String(Base64.getMimeDecoder().decode(web.call("/rand").trim()));
            PluginClient c = client("10", null);
            String data = c.data("a=1&__INIts__=" + nonce);
            assertEquals("1", web.call("/page", "INIpluginData", data));
            // Replaying the same data fails because the nonce was taken from the session by the
            // first request.
            assertEquals("ERROR RandomNotFoundException", web.call("/page", "INIpluginData", data));
            // This stores a new nonce in the session, so a fresh time value no longer equals it.
            web.call("/rand");
            assertEquals("ERROR RandomMissMatchException", post(c, "a=1&__INIts__=" + PluginClient.now()));
        } finally {
            // Restores the shared settings path so later tests in the class run with the defaults.
            page.confPath = conf.getPath();
        }
    }
}
