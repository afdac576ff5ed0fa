package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * IniPlugin at class load and on its way through init() up to the licence check.
 */
public class IniPluginLoadTest {

    /**
     * The static block runs in a class loader of its own, so it runs here whatever other tests
     * loaded before: AutoProvider registers the "Lordara" provider and the banner is printed.
     */
    @Test
    public void classLoadRegistersProviderAndPrintsBanner() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoader.getSystemClassLoader().getParent());
        Provider[] providers = Security.getProviders();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        Provider lordara;
        try {
            // a Lordara provider that an earlier test registered would be taken as it is
            Security.removeProvider("Lordara");
            Class.forName("com.lordara.iniplugin.IniPlugin", true, loader);
            lordara = Security.getProvider("Lordara");
        } finally {
            System.setOut(stdout);
            // the provider of the other class loader leaves, a Lordara provider that was there
            // comes back to its place
            Security.removeProvider("Lordara");
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().equals("Lordara")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
            loader.close();
        }
        String printed = out.toString("UTF-8");
        stdout.print(printed);

        assertTrue(printed.contains("Lordara Auto Provider Start!!!!"));
        assertTrue(printed.contains("Load Provider Name : Lordara"));
        assertTrue(printed.contains("#######     INISAFE Web Server for Java    #######"));
        assertTrue(printed.contains("Version Info : 6.4.37"));
        assertNotNull(lordara);
        assertTrue(lordara.getClass().getClassLoader() == loader);
    }

    /**
     * A complete properties file gets init() through the message bundle to the licence check,
     * which refuses.
     */
    @Test
    public void initOnCompletePropertiesEndsInLicenseException() throws Exception {
        File conf = TestPki.get().properties("load.properties");
        IniPlugin ip = new IniPlugin(request("vf=0&alg=SEED-CBC&sk=AA%3D%3D&dt=AA%3D%3D"),
                (HttpServletResponse) proxy(HttpServletResponse.class, null), conf.getPath());
        try {
            ip.init();
            fail("init() passed the licence check");
        } catch (LicenseException e) {
            // the message comes from Message_KO through getBundleString
            assertEquals("[Web_5008] \ub77c\uc774\uc13c\uc2a4 \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.", ip.LogMSG);
        }
    }

    /** A request whose only parameter is INIpluginData. */
    private static HttpServletRequest request(final String iniPluginData) {
        return (HttpServletRequest) proxy(HttpServletRequest.class, iniPluginData);
    }

    private static Object proxy(Class<?> type, final String iniPluginData) {
        return Proxy.newProxyInstance(IniPluginLoadTest.class.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) {
                        if (m.getName().equals("getParameter") && "INIpluginData".equals(args[0])) {
                            return iniPluginData;
                        }
                        return null;
                    }
                });
    }
}
