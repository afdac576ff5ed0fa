/*
 * Wraps an HttpServletResponse so that the page a servlet writes, through getWriter or
 * getOutputStream, collects in an in-memory buffer. Cookies, status, errors, redirects and most
 * headers go straight to the wrapped response. Content-Type and Content-Disposition calls also set
 * encryptFlag as they pass, and the last such call before flushBuffer decides how the page leaves.
 * flushBuffer drains the buffer and either writes the bytes as they are or hands them to the
 * IniPlugin for encryption, whole or in <ENC> sections, optionally preceded by selected head tags
 * in clear.
 */
package com.lordara.iniplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Captures the page in memory instead of passing it to the wrapped response. Header and status
 * calls are forwarded as they come, except the content length, and flushBuffer later writes the
 * captured body either in clear or encrypted.
 */
public class SecureHttpServletResponse implements ServletResponse, HttpServletResponse {
    /**
     * Chooses the path in flushBuffer: true sends the page through the IniPlugin, false writes it
     * clear. It starts true and each content-type or content-disposition call overwrites it, so
     * the last one wins; for example setHeader("Content-Disposition", ...) followed by
     * setContentType("text/html") leaves it true again.
     */
    private boolean encryptFlag = true;
    private HttpServletResponse response;
    /**
     * Supplies both the choice between section and whole-page encryption (getPartEncryptFlag) and
     * the encryption itself (encryptResponse).
     */
    private IniPlugin iniplugin;

    /**
     * The capture buffer: getWriter hands it out directly, the output stream below is built on it,
     * and getBytes both reads and empties it.
     */
    private IniServletStream servletOut = new IniServletStream(new ByteArrayOutputStream());
    private IniServletOutputStream servletOutputStream = new IniServletOutputStream(servletOut);
    /**
     * When true, the encrypting paths first print selected head tags in clear, each distinct text
     * once.
     */
    private boolean viewScript = true;
    // The length the servlet set for its page, or -1. It holds only for a page that goes out clear.
    private int contentLength = -1;

    /**
     * Leaves viewScript at its default of true.
     */
    public SecureHttpServletResponse(HttpServletResponse response, IniPlugin iniplugin) {
       this.response = response;
       this.iniplugin = iniplugin;
    }

    /**
     * script sets viewScript, so false sends the encrypted output with no echoed tags ahead of it.
     */
    public SecureHttpServletResponse(HttpServletResponse response, IniPlugin iniplugin, boolean script) {
       this.response = response;
       this.iniplugin = iniplugin;
       this.viewScript = script;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
    	// Returns the capture buffer, not the wrapped writer, so text printed here is held until
    	// flushBuffer.
    	return servletOut;
    }

    @Override
    public void setContentLength(int len) {
       // An encrypted page is longer, so the length is passed on only by the clear path of
       // flushBuffer.
       this.contentLength = len;
    }

    @Override
    public void setContentType(String type) {
       // Any type containing "application" in any case, such as "application/pdf", turns
       // encryption off; null or anything else, such as "text/html", turns it on. The type is
       // forwarded either way.
       if (type != null && type.toLowerCase().indexOf("application") >= 0) {
           this.encryptFlag = false;
       } else {
           this.encryptFlag = true;
       }
       response.setContentType(type);
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Returns a stream over the same capture buffer, so bytes written here join the page held
        // for flushBuffer.
        return servletOutputStream;

    }

    @Override
    public String getCharacterEncoding() {
        return response.getCharacterEncoding();
    }

	@Override
	public void addCookie(Cookie cookie) {
		response.addCookie(cookie);
	}

    @Override
	public boolean containsHeader(String name) {
		return response.containsHeader(name);
	}

    @Override
	public void setStatus(int sc, String sm) {
		response.setStatus(sc, sm);
	}

    @Override
	public void setStatus(int sc) {
		response.setStatus(sc);
	}

    @Override
	public void setHeader(String name, String value) {
        // Header names are compared ignoring case, and the value test matches setContentType. A
        // Content-Disposition header of any value turns encryption off.
        if (name != null && name.toLowerCase().equals("content-type")) {
	        if (value != null && value.toLowerCase().indexOf("application") >= 0) {
                this.encryptFlag = false;
            } else {
                this.encryptFlag = true;
            }
        } else if (name != null && name.toLowerCase().equals("content-disposition")) {
            this.encryptFlag = false;
        }
		response.setHeader(name, value);
	}

    @Override
	public void setIntHeader(String name, int value) {
		response.setIntHeader(name, value);
	}

    @Override
	public void setDateHeader(String name, long date) {
		response.setDateHeader(name, date);
	}

    @Override
	public void sendError(int sc, String msg) throws IOException {
		response.sendError(sc, msg);
	}

    @Override
	public void sendError(int sc) throws IOException {
		response.sendError(sc);
	}

    @Override
	public void sendRedirect(String location) throws IOException {
		response.sendRedirect(location);
	}

	public String encodeUrl(String url) {
		return response.encodeUrl(url);
	}

	public String encodeRedirectUrl(String url) {
		return response.encodeRedirectUrl(url);
	}

    @Override
	public String encodeRedirectURL(String url) {
		return response.encodeRedirectURL(url);
	}

    @Override
	public String encodeURL(String url) {
		return response.encodeURL(url);
	}

    @Override
	public void addHeader(String name, String value) {
        // Same rules as setHeader, so adding either header changes encryptFlag just as setting it
        // does.
        if (name != null && name.toLowerCase().equals("content-type")) {
	        if (value != null && value.toLowerCase().indexOf("application") >= 0) {
                this.encryptFlag = false;
            } else {
                this.encryptFlag = true;
            }
        } else if (name != null && name.toLowerCase().equals("content-disposition")) {
            this.encryptFlag = false;
        }
		response.addHeader(name, value);
	}

    @Override
	public void addIntHeader(String name, int value) {
		response.addIntHeader(name, value);
	}

    @Override
	public void addDateHeader(String name, long date) {
		response.addDateHeader(name, date);
	}

    @Override
	public int getBufferSize() {
		// Reports the wrapped response's buffer size, not anything about the capture buffer.
		return response.getBufferSize();
	}

    @Override
	public void setLocale(Locale loc) {
	    // Exceptions from the wrapped response are swallowed, so a failed setLocale is not
	    // reported to the caller.
	    try {
		    response.setLocale(loc);
	    } catch (Exception ignore) {}
	}

    @Override
	public Locale getLocale() {
		return response.getLocale();
	}

    @Override
	public void reset() {
		try {
		    // The captured page and its length are dropped as well; getBytes empties the buffer.
		    servletOut.getBytes();
		    contentLength = -1;
		    // encryptFlag is left as it was; only the captured page, the stored length and the
		    // wrapped response are reset.
		    response.reset();
	    } catch (Exception ignore) {}
	}

    @Override
	public void flushBuffer() throws IOException {
        try {
            // getBytes empties the capture buffer, so a second flushBuffer with no new output
            // finds no data; on the encrypting path that only flushes the wrapped response.
            byte[] data = servletOut.getBytes();
            // Clear path: the stored length, if any, is applied now, because the raw bytes go out
            // unchanged through the wrapped output stream.
            if (!encryptFlag) {
                if (contentLength >= 0) response.setContentLength(contentLength);
                ServletOutputStream out = response.getOutputStream();
                out.write(data);
                out.flush();

                response.flushBuffer();
                return;
            }

            // Empty or null data is not passed to the IniPlugin, so an empty page yields no
            // ciphertext.
            if (data == null || data.length == 0) {
                response.flushBuffer();
                return;
            }

            // getPartEncryptFlag is read at every flush, so each call selects between encrypting
            // only <ENC> sections and encrypting the whole page.
            if (iniplugin.getPartEncryptFlag()) {
                partEncryptFlush(data);
            } else {
                allEncryptFlush(data);
            }
        } catch (Exception ex) {
            // Any failure, including an IOException from the wrapped response, is rethrown as a
            // new IOException whose message is the original's toString text.
            throw new IOException(ex.toString());
        }
	}

    // Encrypts the whole buffered page; optionally echoes head tags (script, link, doctype, meta, html, title) in clear first.
    private void allEncryptFlush(byte[] data) throws Exception {
        // new String(byte[]) decodes with the platform default charset. strBuf is an upper-cased
        // copy, so tags are found in any case while keyword text is cut from orgBuf with its
        // original case.
        String orgBuf = new String(data);
        String strBuf = orgBuf.toUpperCase();
        // This path writes through the wrapped response's writer, whereas the clear path uses its
        // output stream.
        PrintWriter out = response.getWriter();
        if (viewScript) {
            StringBuffer outBuf = new StringBuffer();
            HashMap dupMap = new HashMap();

            int pos = 0, end = 0;
            // The bound keeps substring(i, i + 9) for "<!DOCTYPE" inside the string: a page of 10
            // characters scans only i = 0, and a page shorter than 10 is not scanned at all. After
            // a tag, i jumps past its end.
            for (int i = 0; i < strBuf.length() - 9; i++) {
                // Each matched script tag is echoed with a closing </script> added, because only
                // the opening tag up to '>' is cut out.
                if (strBuf.substring(i, i + 7).equals("<SCRIPT")) {
                    end = strBuf.indexOf('>', i + 7);
                    if (end > 0) {
                        pos = strBuf.indexOf("SRC");
                        if (pos < end) {
                            String keyword = orgBuf.substring(i, end + 1);
                            // dupMap is keyed by the exact original text, so repeated identical
                            // tags are echoed once, while tags differing only in case or spacing
                            // are each echoed.
                            if (dupMap.get(keyword) == null) {
                                outBuf.append(keyword);
                                outBuf.append("</script>");
                                outBuf.append('\n');
                                dupMap.put(keyword, new Boolean(true));
                            }
                        }
                    }
                    i = end + 1;
                } else if (strBuf.substring(i, i + 5).equals("<LINK")) {
                    end = strBuf.indexOf('>', i + 5);
                    if (end > 0) {
                        String keyword = orgBuf.substring(i, end + 1);
                        if (dupMap.get(keyword) == null) {
                            outBuf.append(keyword);
                            outBuf.append('\n');
                            dupMap.put(keyword, new Boolean(true));
                        }
                    }
                    i = end + 1;
                } else if (strBuf.substring(i, i + 9).equals("<!DOCTYPE")) {
                    end = strBuf.indexOf('>', i + 9);
                    if (end > 0) {
                        String keyword = orgBuf.substring(i, end + 1);
                        if (dupMap.get(keyword) == null) {
                            outBuf.append(keyword);
                            outBuf.append('\n');
                            dupMap.put(keyword, new Boolean(true));
                        }
                    }
                    i = end + 1;
                } else if (strBuf.substring(i, i + 5).equals("<META")) {
                    end = strBuf.indexOf('>', i + 5);
                    if (end > 0) {
                        pos = strBuf.indexOf("CONTENT-TYPE", i + 5);
                        if (pos < end) {
                            String keyword = orgBuf.substring(i, end + 1);
                            if (dupMap.get(keyword) == null) {
                                outBuf.append(keyword);
                                outBuf.append('\n');
                                dupMap.put(keyword, new Boolean(true));
                            }
                        }
                    }
                    i = end + 1;
                } else if (strBuf.substring(i, i + 5).equals("<HTML")) {
                    end = strBuf.indexOf('>', i + 5);
                    if (end > 0) {
                        pos = strBuf.indexOf("XML", i + 5);
                        if (pos < end) {
                            String keyword = orgBuf.substring(i, end + 1);
                            if (dupMap.get(keyword) == null) {
                                outBuf.append(keyword);
                                outBuf.append('\n');
                                dupMap.put(keyword, new Boolean(true));
                            }
                        }
                    }
                    i = end + 1;
                } else if (strBuf.substring(i, i + 6).equals("<TITLE")) {
                    end = strBuf.indexOf("</TITLE>", i + 6);
                    if (end > 0) {
                        // The title is kept with its text and its 8-character closing tag; for
                        // "<title>Hi</title>" at i = 0, end is 9 and the keyword is characters 0
                        // to 16, the whole element.
                        String keyword = orgBuf.substring(i, end + 8);
                        if (dupMap.get(keyword) == null) {
                            outBuf.append(keyword);
                            outBuf.append('\n');
                            dupMap.put(keyword, new Boolean(true));
                        }
                    }
                    i = end + 8;
                }
                // A tag left open (no '>' or "</TITLE>" after it) ends the search for head
                // tags; the whole page is still encrypted below.
                if (end < 0) break;
            }
            dupMap.clear();
            // println adds a line break, so the echoed tags and the ciphertext are on separate
            // lines.
            out.println(outBuf.toString());
        }
        // The whole captured page is encrypted, including any tags already echoed above, and
        // printed followed by a line break.
        String encData =  iniplugin.encryptResponse(data);
        out.println(encData);
        out.flush();

        response.flushBuffer();
    }

    // Encrypts only the sections wrapped in <ENC>...</ENC>; everything else is written in clear.
    private void partEncryptFlush(byte[] data) throws Exception {
        String orgBuf = new String(data);
        PrintWriter out = response.getWriter();

        int pos = 0;
        for (;;) {
            // Upper-casing is redone on each pass because orgBuf is shortened to the text after
            // the previous section.
            String strBuf = orgBuf.toUpperCase();
            // Worked pass on "a<ENC>b</ENC>c": "<ENC>" is at 1, so "a" is printed clear and orgBuf
            // becomes "b</ENC>c". "</ENC>" is then found at 1, "b" is encrypted, and orgBuf
            // becomes "c", which the next pass prints clear before returning.
            pos = strBuf.indexOf("<ENC>");

            if (pos < 0) {
                out.println(orgBuf);
                out.flush();

                response.flushBuffer();
                return;
            }

            // Clear text before the section is printed with println, which adds a line break after
            // it.
            if (pos > 0)  {
                out.println(orgBuf.substring(0, pos));
                out.flush();
            }

            // 5 is the length of "<ENC>", so the tag itself is not written out.
            orgBuf = orgBuf.substring(pos + 5);
            strBuf = orgBuf.toUpperCase();
            pos = strBuf.indexOf("</ENC>");
            if (pos < 0) {
                // Without a closing tag, the section runs to the end of the page.
                pos = strBuf.length();
            }

            // partBuf holds only the section text without its tags, and it alone is encrypted.
            String partBuf = orgBuf.substring(0, pos);
            // The head-tag scan below runs over the rest of the page from the start of the
            // section, including text after </ENC>, not over partBuf alone.
            strBuf = orgBuf.toUpperCase();
            if (this.viewScript) {
                StringBuffer outBuf = new StringBuffer();
                // dupMap is new for each section, so a tag echoed before one section is echoed
                // again before the next.
                HashMap dupMap = new HashMap();

                int attrPos = 0, end = 0;
                // The bound fits the longest tag checked here, "<SCRIPT" at 7 characters;
                // "<!DOCTYPE" is not checked on this path.
                for (int i = 0; i < strBuf.length() - 7; i++) {
                    if (strBuf.substring(i, i + 7).equals("<SCRIPT")) {
                        end = strBuf.indexOf('>', i + 7);
                        if (end > 0) {
                            attrPos = strBuf.indexOf("SRC");
                            if (attrPos < end) {
                                String keyword = orgBuf.substring(i, end + 1);
                                if (dupMap.get(keyword) == null) {
                                    outBuf.append(keyword);
                                    outBuf.append("</script>");
                                    outBuf.append('\n');
                                    dupMap.put(keyword, new Boolean(true));
                                }
                            }
                        }
                        i = end + 1;
                    } else if (strBuf.substring(i, i + 5).equals("<LINK")) {
                        end = strBuf.indexOf('>', i + 5);
                        if (end > 0) {
                            String keyword = orgBuf.substring(i, end + 1);
                            if (dupMap.get(keyword) == null) {
                                outBuf.append(keyword);
                                outBuf.append('\n');
                                dupMap.put(keyword, new Boolean(true));
                            }
                        }
                        i = end + 1;
                    } else if (strBuf.substring(i, i + 5).equals("<META")) {
                        end = strBuf.indexOf('>', i + 5);
                        if (end > 0) {
                            attrPos = strBuf.indexOf("CONTENT-TYPE", i + 5);
                            if (attrPos < end) {
                                String keyword = orgBuf.substring(i, end + 1);
                                if (dupMap.get(keyword) == null) {
                                    outBuf.append(keyword);
                                    outBuf.append('\n');
                                    dupMap.put(keyword, new Boolean(true));
                                }
                            }
                        }
                        i = end + 1;
                    } else if (strBuf.substring(i, i + 5).equals("<HTML")) {
                        end = strBuf.indexOf('>', i + 5);
                        if (end > 0) {
                            attrPos = strBuf.indexOf("XML", i + 5);
                            if (attrPos < end) {
                                String keyword = orgBuf.substring(i, end + 1);
                                if (dupMap.get(keyword) == null) {
                                    outBuf.append(keyword);
                                    outBuf.append('\n');
                                    dupMap.put(keyword, new Boolean(true));
                                }
                            }
                        }
                        i = end + 1;
                    } else if (strBuf.substring(i, i + 6).equals("<TITLE")) {
                        end = strBuf.indexOf("</TITLE>", i + 6);
                        if (end > 0) {
                            String keyword = orgBuf.substring(i, end + 8);
                            if (dupMap.get(keyword) == null) {
                                outBuf.append(keyword);
                                outBuf.append('\n');
                                dupMap.put(keyword, new Boolean(true));
                            }
                        }
                        i = end + 8;
                    }
                    // A tag left open ends the search, as in allEncryptFlush.
                    if (end < 0) break;
                }
                dupMap.clear();
                out.println(outBuf.toString());
            }
            // partBuf.getBytes() encodes the section with the platform default charset before
            // encryption.
            String encData =  iniplugin.encryptResponse(partBuf.getBytes());
            out.println(encData);
            out.flush();

            // After a section without a closing tag nothing is left.
            orgBuf = orgBuf.substring(Math.min(pos + 6, orgBuf.length()));
        }
    }

    @Override
	public boolean isCommitted() {
		return response.isCommitted();
	}

    @Override
	public void setBufferSize(int size) {
        // As with setLocale, failures of the wrapped response are ignored.
        try {
		    response.setBufferSize(size);
	    } catch (Exception ignore) {}
	}

    @Override
	public void resetBuffer() {
        // Clears the captured page (getBytes empties it) and the wrapped response's buffer, and
        // ignores any exception.
        try {
		    servletOut.getBytes();
		    response.resetBuffer();
	    } catch (Exception ignore) {}
    }

    /**
     * Reports the wrapped response's type, which setContentType and the content-type headers
     * forward to it.
     */
    public String getContentType() {
        return response.getContentType();
    }


    @Override
    public void setCharacterEncoding(String enc) {
        // Forwarded only; the encrypting paths still decode the captured bytes with the platform
        // default charset.
        response.setCharacterEncoding(enc);
    }
}
