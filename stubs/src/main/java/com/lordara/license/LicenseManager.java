// Stand-in for the licence library. There is no licence server here: every verification is refused.
package com.lordara.license;

public class LicenseManager {

    private String product;

    private LicenseManager(String product) {
        this.product = product;
    }

    public static LicenseManager getVerifier(String licensePath, String product) {
        return new LicenseManager(product);
    }

    /** 항상 거부한다. */
    public void doVerify() throws Exception {
        throw new Exception("licence refused: " + product);
    }
}
