// Stand-in for the crypto core library's HTTP transport of a CRL: an HTTP GET through HttpURLConnection.
package com.lordara.core.wrapper.cpv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509CRL;

import com.lordara.core.x509.X509CRLInfo;

public class HttpTransporter {

    private String url;
    private String contentType;

    public HttpTransporter(String url) {
        this(url, null);
    }

    /** contentType 이 있으면 요청의 Content-Type 헤더로 보낸다. */
    public HttpTransporter(String url, String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    /** 배포지점에서 CRL 을 받아 (DER 또는 PEM) 해석한다. */
    public X509CRL getCRL() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (contentType != null) {
            con.setRequestProperty("Content-Type", contentType);
        }
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return X509CRLInfo.parseCRL(out.toByteArray());
        } finally {
            con.disconnect();
        }
    }
}
