package com.lordara.iniplugin;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.lordara.iniplugin.servlet.RandomGenerator;

/**
 * 페이지 쪽 테스트의 공통 준비: 캐시에 넣은 설정으로 IniPlugin 을 쓰는 페이지 (/page) 와
 * RandomGenerator 서블릿 (/rand) 을 Jetty 에 올린다.
 */
public abstract class PageTest {

    static TestPki pki;
    static File conf;
    static TestWeb web;
    static TestWeb.Page page;

    @BeforeClass
    public static void startPage() throws Exception {
        pki = TestPki.get();
        conf = pki.properties("page.properties");
        ServerCache.fill(conf);
        page = new TestWeb.Page(conf.getPath());
        web = new TestWeb().servlet("/page", page).servlet("/rand", new RandomGenerator()).start();
    }

    @AfterClass
    public static void stopPage() throws Exception {
        web.stop();
    }

    /** vf 1, 11 이면 CA 가 발급한 정상 인증서로 서명하는 클라이언트 */
    static PluginClient client(String vf, String iver) {
        PluginClient c = new PluginClient(pki.serverCert, vf);
        c.iver = iver;
        return vf.endsWith("1") ? c.signer(pki.goodCert, pki.clientKeys.getPrivate()) : c;
    }

    /** form 을 INIpluginData 로 /page 에 POST 한다; more 는 평문 파라메터 (이름, 값) */
    static String post(PluginClient c, String form, String... more) throws Exception {
        String[] p = new String[more.length + 2];
        p[0] = "INIpluginData";
        p[1] = c.data(form);
        System.arraycopy(more, 0, p, 2, more.length);
        return web.call("/page", p);
    }
}
