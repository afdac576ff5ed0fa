// Stand-in for the crypto core library's URL holder: the part of a URL after host and port.
package com.lordara.core.util;

public class URLData {

    private String url;

    public URLData(String url) {
        this.url = url;
    }

    /** scheme://host[:port]/ 뒤의 부분 (질의 "?..." 포함). 없으면 "". */
    public String getRelativeFile() {
        int start = url.indexOf("://");
        int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
        return slash < 0 ? "" : url.substring(slash + 1);
    }

    public String toString() {
        return url;
    }
}
