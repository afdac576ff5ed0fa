/*
 * Runs one certificate check on its own thread: it builds a CheckCRL, calls init with the
 * configuration path, loads the certificate file, then calls isValid.
 */
package com.lordara.iniplugin.crl;

import com.lordara.core.x509.x509CertificateInfo;

import java.security.cert.X509Certificate;

class TestThread extends Thread{
	String confPath;
	String x509Path;
	static int cnt = 1 ;
	public TestThread(String confPath, String x509Path) {
		this.confPath = confPath;
		this.x509Path = x509Path;
	}



	public void run() {
		try {
			CheckCRL cc = new CheckCRL();
			cc.init(confPath);
			X509Certificate x509 = x509CertificateInfo.loadCertificate(x509Path);
			// The result of isValid is discarded. Any exception from these steps is printed and
			// ends the thread.
			cc.isValid(x509);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
