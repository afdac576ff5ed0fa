package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IniPlugin at class load and on its way through init() up to the licence check.
 */
public class IniPluginLoadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        File conf = writeProperties();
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

    private File writeProperties() throws Exception {
        Provider bc = new BouncyCastleProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", bc);
        kpg.initialize(2048);
        KeyPair ca = kpg.generateKeyPair();
        KeyPair server = kpg.generateKeyPair();
        X500Name caName = new X500Name("CN=Test CA,O=Example,C=KR");
        long now = System.currentTimeMillis();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(ca.getPrivate());

        JcaX509v3CertificateBuilder caCert = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
                new Date(now - 3600000L), new Date(now + 86400000L), caName, ca.getPublic());
        caCert.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        X509CertificateHolder caHolder = caCert.build(signer);

        X509v2CRLBuilder crl = new X509v2CRLBuilder(caName, new Date(now - 3600000L));
        crl.setNextUpdate(new Date(now + 86400000L));
        crl.addCRLEntry(BigInteger.valueOf(7), new Date(now - 60000L), 0);

        byte[] encryptedKey = new JcaPKCS8Generator(server.getPrivate(),
                new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                        .setProvider(bc).setPassword("server-pw".toCharArray()).build()).generate().getContent();

        File dir = tmp.getRoot();
        File caFile = write(new File(dir, "ca.der"), caHolder.getEncoded());
        File crlFile = write(new File(dir, "ca.crl"), crl.build(signer).getEncoded());
        File keyFile = write(new File(dir, "priv.pk8.der.enc"), encryptedKey);

        Properties p = new Properties();
        p.setProperty("LicenseKeyPath", new File(dir, "INISAFEWeb.license").getPath());
        p.setProperty("INISAFEWebnForceMode", "0");
        p.setProperty("PrivateKeyFile", keyFile.getPath());
        p.setProperty("PrivateKeyPassword", "server-pw");
        p.setProperty("CACertNum", "1");
        p.setProperty("CACert.1", caFile.getPath());
        p.setProperty("CRLname", crlFile.getPath());
        p.setProperty("SessionKeyEncryptAlg", "RSA");
        p.setProperty("VerifyDataEncryptAlg", "RSA");
        p.setProperty("DataEncryptAlg", "SEED/CBC/PKCS5Padding");
        p.setProperty("TimeDifference", "100000");
        p.setProperty("LogLevel", "0");
        File conf = new File(dir, "IniPlugin.properties");
        FileOutputStream fos = new FileOutputStream(conf);
        try {
            p.store(fos, null);
        } finally {
            fos.close();
        }
        return conf;
    }

    private static File write(File f, byte[] data) throws Exception {
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
        return f;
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
