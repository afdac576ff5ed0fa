/*
 * Holds everything a servlet writes and sends it on only when flushBuffer is called, either
 * unchanged or passed through iniplugin.encryptResponse. getWriter and getOutputStream both lead
 * into the one servletOut buffer. setContentType, setHeader and addHeader decide from each
 * content-type or content-disposition value whether the body goes out clear. On the encrypted
 * path, either the whole page or only its <ENC> sections are encrypted. When viewScript is set,
 * clear copies of script, link, doctype, meta, html and title tags are written ahead of each
 * encrypted block; reset and resetBuffer empty the buffer, and the other calls go to the wrapped
 * response.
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
import javax.servlet.http.HttpServletResponseWrapper;

public class SecureHttpServletResponseW 
    extends HttpServletResponseWrapper
    implements ServletResponse, HttpServletResponse {
	/**
	 * The wrapped response, which the overridden calls and the final write in flushBuffer use;
	 * setResponse can replace it.
	 */
	private HttpServletResponse response;
    /**
     * Supplies encryptResponse and getPartEncryptFlag, which together decide how flushBuffer
     * encrypts.
     */
    private IniPlugin iniplugin;
    /**
     * Collects the servlet's output; getWriter hands it out directly and servletOutputStream is
     * built on it, so both paths end in this one buffer.
     */
    private IniServletStream servletOut;
    private IniServletOutputStream servletOutputStream; 
	/**
	 * Set false by a content type containing "application" or by any content-disposition header,
	 * and true by other content types; the last such call wins, so "application/pdf" followed by
	 * "text/html" leaves it true.
	 */
	private boolean encryptFlag = true;
    /**
     * When true, flushBuffer writes clear copies of head tags before each encrypted block; only
     * the three-argument constructor can make it false.
     */
    private boolean viewScript = true;
    /**
     * The length the servlet set for its page, or -1. It holds only for a body that goes out clear.
     */
    private int contentLength = -1;
    
    /**
     * viewScript keeps its default of true.
     */
    public SecureHttpServletResponseW(HttpServletResponse response, IniPlugin iniplugin) {
        super(response);
        this.servletOut = new IniServletStream(new ByteArrayOutputStream());
		this.servletOutputStream = new IniServletOutputStream(servletOut);
        this.response = response;
        this.iniplugin = iniplugin;
    }

    public SecureHttpServletResponseW(HttpServletResponse response, IniPlugin iniplugin, boolean script) {
        super(response);
        this.servletOut = new IniServletStream(new ByteArrayOutputStream());
		this.servletOutputStream = new IniServletOutputStream(servletOut);
        this.response = response;
        this.iniplugin = iniplugin;
        this.viewScript = script;
    }

    /**
     * Hands out the buffer itself, so nothing written here reaches the client until flushBuffer
     * runs.
     */
    public PrintWriter getWriter() throws IOException {
        return servletOut;
    }
	
	public void setContentLength(int len){
		// An encrypted body is longer, so the length is passed on only by the clear path of
		// flushBuffer.
		contentLength = len;
	}

	/**
	 * The test is a case-insensitive substring match: "application/json" turns encryption off,
	 * while "text/html" or null turns it on; the type is forwarded either way.
	 */
	public void setContentType(String type){
	
		if(type != null && type.toLowerCase().indexOf("application") >= 0){
			encryptFlag = false;
		}else{
			encryptFlag = true;
		}
		response.setContentType(type);
	}
	
	/**
	 * A stream built on servletOut, the same buffer getWriter returns.
	 */
	public ServletOutputStream getOutputStream() throws IOException{
		return servletOutputStream;
	}
	

	public String getCharacterEncoding(){
		return response.getCharacterEncoding();
	}
	
	public void addCookie(Cookie cookie) {
		response.addCookie(cookie);
	}
	
	public boolean containsHeader(String name) {
		return response.containsHeader(name);
	}
	
	public void setStatus(int sc, String sm) {
		response.setStatus(sc, sm);
	}
	
    public void setStatus(int sc) {
		response.setStatus(sc);
    }
	
	
    /**
     * Names are compared case-insensitively; content-type values follow the rule in
     * setContentType, any content-disposition value turns encryption off, and the header is
     * forwarded in every case.
     */
    public void setHeader(String name, String value) {
		if(name != null && name.toLowerCase().equals("content-type")){
			if(value != null && value.toLowerCase().indexOf("application") >= 0){
				encryptFlag = false;
			}else{
				encryptFlag = true;
			}
        }else if (name != null && name.toLowerCase().equals("content-disposition")) {
            encryptFlag = false;          
        }
		response.setHeader(name, value);
	}

    public void setIntHeader(String name, int value){
		response.setIntHeader(name, value);
	}

    public void setDateHeader(String name, long date){

		response.setDateHeader(name, date);

	}

	public void sendError(int sc, String msg) throws IOException{

		response.sendError(sc, msg);

	}

   public void sendError(int sc) throws IOException{
		response.sendError(sc);
   }

   public void sendRedirect(String location) throws IOException{
		response.sendRedirect(location);
	}

    public String encodeUrl(String url){
		return response.encodeUrl(url);
	}

	public String encodeRedirectUrl(String url){
		return response.encodeRedirectUrl(url);
	}

   public String encodeRedirectURL(String url){
		return response.encodeRedirectURL(url);
	}
         
   public String encodeURL(String url){
		return response.encodeURL(url);	
	}
	
    /**
     * Applies the same flag rules as setHeader before adding the header.
     */
    public void addHeader(String name, String value) {
		if(name != null && name.toLowerCase().equals("content-type")){
			if(value != null && value.toLowerCase().indexOf("application") >= 0){
				encryptFlag = false;
			}else{
				encryptFlag = true;
			}
        }else if (name != null && name.toLowerCase().equals("content-disposition")) {
            encryptFlag = false;          
        }
		response.addHeader(name, value);
    }

   public void addIntHeader(String name, int value){
		response.addIntHeader(name, value);
	}
	
	public void addDateHeader(String name, long date){
       response.addDateHeader(name, date);
   }
	
	public int getBufferSize() {
		return response.getBufferSize();
	}
	
    /**
     * Exceptions from the wrapped response are swallowed, as in setBufferSize and
     * setCharacterEncoding.
     */
    public void setLocale(Locale loc){
		try{
			response.setLocale(loc);
		}catch(Exception e){}
	}

    public Locale getLocale(){
		return response.getLocale();
	}

    /**
     * The body held in servletOut (getBytes empties it) and its length are dropped, and the
     * underlying response is reset.
     */
    public void reset(){
		try{
			servletOut.getBytes();
			contentLength = -1;
			response.reset();
		}catch(Exception e){}
	}
	
    /**
     * Taking the bytes empties servletOut, so a second call with no new output writes zero bytes
     * on the clear path and only flushes on the encrypted path. Any failure comes back as an
     * IOException carrying only the text of the original exception.
     */
    public void flushBuffer() throws IOException {
        try{
            byte[] data = servletOut.getBytes();
                          
			if(!encryptFlag){
				// The length goes on only if the servlet set one; -1 sets none.
				if(contentLength >= 0) response.setContentLength(contentLength);
				ServletOutputStream out = response.getOutputStream();
				out.write(data);
				out.flush();
				response.flushBuffer();
			}else{

                // With nothing buffered there is nothing to encrypt, so only the wrapped response
                // is flushed.
                if (data == null || data.length == 0){
                    response.flushBuffer();
                    return;                    
                } 
                               
                // The plugin chooses between encrypting the whole page and encrypting only its
                // <ENC> sections.
                if(!iniplugin.getPartEncryptFlag()){
                    allEncryptFlush(data);
                }else{
                    partEncryptFlush(data);                    
                }
			}
        }catch(Exception e){
            throw new IOException(e.toString());	
        }
    }

    /**
     * Decodes the page with the platform default charset, writes the optional clear head block,
     * then the encrypted form of the original bytes, each through println so a line break follows.
     */
    private void allEncryptFlush(byte[] data) 
        throws Exception {
        
				String orgBuf = new String(data);
                // Tags are matched on this upper-case copy, while the text that is copied out is
                // cut from orgBuf at the same offsets.
                String strBuf = orgBuf.toUpperCase();                
				StringBuffer outBuf; 
				String keyword;
				HashMap dupMap;
				int pos = 0; int end = 0;
				PrintWriter out = response.getWriter();


                if(this.viewScript){

                    outBuf = new StringBuffer();
                    dupMap = new HashMap();
	
                    // The bound keeps i + 9 inside the page for the longest test, "<!DOCTYPE"; a
                    // page of 9 characters or fewer skips the scan.
                    for(int i=0;i<strBuf.length() - 9;i++){
                        if(strBuf.substring(i, i + 7).equals("<SCRIPT")){
                            end = strBuf.indexOf('>', i + 7);
                            if(end > 0){
								pos = strBuf.indexOf("SRC");
								if(pos < end){
									keyword = orgBuf.substring(i, end + 1);
									// dupMap keeps each distinct tag text once, so a stylesheet
									// linked twice yields one copy.
									if(dupMap.get(keyword) == null){
										outBuf.append(keyword);
										// The copied script tag is closed so the clear copy forms
										// a complete element.
										outBuf.append("</script>");
										outBuf.append('\n');
										dupMap.put(keyword, new Boolean(true));
									}
								}
                            }
                            i = end + 1;
                        }else if(strBuf.substring(i, i + 5).equals("<LINK")){
                            end = strBuf.indexOf('>', i + 5);
                            if(end > 0){
								keyword = orgBuf.substring(i, end + 1);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
                            }
                            i = end + 1;
                        }else if(strBuf.substring(i, i + 9).equals("<!DOCTYPE")){
                            end = strBuf.indexOf('>', i + 9);
                            if(end > 0){
								keyword = orgBuf.substring(i, end + 1);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
                            }
                            i = end + 1;
                        }else if(strBuf.substring(i, i + 5).equals("<META")){
                            end = strBuf.indexOf('>', i + 5);
                            if(end > 0){
								pos = strBuf.indexOf("CONTENT-TYPE", i + 5);
								if(pos < end){
									keyword = orgBuf.substring(i, end + 1);
									if(dupMap.get(keyword) == null){
										outBuf.append(keyword);
										outBuf.append('\n');
										dupMap.put(keyword, new Boolean(true));
									}
								}
                            }
                            i = end + 1;
                        }else if(strBuf.substring(i, i + 5).equals("<HTML")){
                            end = strBuf.indexOf('>', i + 5);
                            if(end > 0){
								pos = strBuf.indexOf("XML", i + 5); //xmlns:v="urn:schemas-..
								if(pos < end){
									keyword = orgBuf.substring(i, end + 1);
									if(dupMap.get(keyword) == null){
										outBuf.append(keyword);
										outBuf.append('\n');
										dupMap.put(keyword, new Boolean(true));
									}
								}
                            }
                            i = end + 1;
                        }else if(strBuf.substring(i, i + 6).equals("<TITLE")){
                            // 8 is the length of "</TITLE>". For "<title>A</title>", end = 8 and
                            // substring(0, 16) is the whole element.
                            end = strBuf.indexOf("</TITLE>", i + 6);
                            if(end > 0){
								keyword = orgBuf.substring(i, end + 8);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
                            }
                            i = end + 8;
                        }
                        // A tag left open (no '>' or "</TITLE>" after it) ends the search for
                        // head tags; the whole page is still encrypted below.
                        if(end < 0) break;
                    }

                    dupMap.clear();
                    // The head block is printed first so it comes before the encrypted text.
                    out.println(outBuf.toString());

                }
                
                // The whole original byte array is encrypted, including the head tags already sent
                // clear above.
                String encData = iniplugin.encryptResponse(data);
                	 
			    out.println(encData);               
			    out.flush();
                response.flushBuffer();
    }


    /**
     * Sends the text outside <ENC>...</ENC> unchanged and encrypts each section separately, with
     * the markers matched case-insensitively. For "ab<enc>xy</enc>cd", "ab" is printed, "xy" is
     * encrypted and printed, and then "cd" is printed and the response flushed.
     */
    private void partEncryptFlush(byte[] data) 
        throws Exception {
        
		String orgBuf = new String(data);
        String strBuf, partBuf;
        int pos = 0;
        PrintWriter out = response.getWriter();

        while(true){

            strBuf = orgBuf.toUpperCase();
            pos = strBuf.indexOf("<ENC>");
            if(pos < 0){
                out.println(orgBuf);
                out.flush();
                response.flushBuffer();
                return;
            }else if(pos > 0){
                out.println(orgBuf.substring(0,pos));
                out.flush();
            }

            // 5 is the length of "<ENC>", so orgBuf now starts at the section's first character.
            orgBuf = orgBuf.substring(pos + 5);
            strBuf = orgBuf.toUpperCase();
            pos = strBuf.indexOf("</ENC>");
            // Without "</ENC>" the section runs to the end of the page.
            if(pos < 0) pos = strBuf.length();
            partBuf = orgBuf.substring(0, pos);
            // The head scan below runs over all the text from the section's start to the end of
            // the page, not only partBuf.
            strBuf = orgBuf.toUpperCase();
        

            if(this.viewScript){

                StringBuffer outBuf = new StringBuffer();
				int attrPos = 0; int end = 0;
                HashMap dupMap = new HashMap();
                // The bound fits the longest test here, "<SCRIPT", which is 7 characters.
                for(int i=0;i<strBuf.length() - 7;i++){
                    if(strBuf.substring(i, i + 7).equals("<SCRIPT")){
                        end = strBuf.indexOf('>', i + 7);
                        if(end > 0){
							attrPos = strBuf.indexOf("SRC");
							if(attrPos < end){
								String keyword = orgBuf.substring(i, end + 1);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append("</script>");
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
							}
                        }
                        i = end + 1;
                    }else if(strBuf.substring(i, i + 5).equals("<LINK")){
                        end = strBuf.indexOf('>', i + 5);
                        if(end > 0){
							String keyword = orgBuf.substring(i, end + 1);
							if(dupMap.get(keyword) == null){
								outBuf.append(keyword);
								outBuf.append('\n');
								dupMap.put(keyword, new Boolean(true));
							}
                        }
                        i = end + 1;
                    }else if(strBuf.substring(i, i + 5).equals("<META")){
                        end = strBuf.indexOf('>', i + 5);
                        if(end > 0){
							attrPos = strBuf.indexOf("CONTENT-TYPE", i + 5);
							if(attrPos < end){
								String keyword = orgBuf.substring(i, end + 1);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
							}
                        }
                        i = end + 1;
                    }else if(strBuf.substring(i, i + 5).equals("<HTML")){
                        end = strBuf.indexOf('>', i + 5);
                        if(end > 0){
							attrPos = strBuf.indexOf("XML", i + 5); //xmlns:v="urn:schemas-..
							if(attrPos < end){
								String keyword = orgBuf.substring(i, end + 1);
								if(dupMap.get(keyword) == null){
									outBuf.append(keyword);
									outBuf.append('\n');
									dupMap.put(keyword, new Boolean(true));
								}
							}
                        }
                        i = end + 1;
                    }else if(strBuf.substring(i, i + 6).equals("<TITLE")){
                        end = strBuf.indexOf("</TITLE>", i + 6);
                        if(end > 0){
							String keyword = orgBuf.substring(i, end + 8);
							if(dupMap.get(keyword) == null){
								outBuf.append(keyword);
								outBuf.append('\n');
								dupMap.put(keyword, new Boolean(true));
							}
                        }
                        i = end + 8;
                    }
                    // A tag left open ends the search, as in allEncryptFlush.
                    if(end < 0) break;
                }

                dupMap.clear();
                out.println(outBuf.toString());

            }

            // partBuf is encoded with the platform default charset, matching how orgBuf was
            // decoded.
            String encData = iniplugin.encryptResponse(partBuf.getBytes());
        	 
            out.println(encData);               
            out.flush();
            // 6 is the length of "</ENC>". The loop then looks for the next <ENC>; after a
            // section without "</ENC>" nothing is left.
            orgBuf = orgBuf.substring(Math.min(pos + 6, orgBuf.length()));
        }
    }
	
	public boolean isCommitted() {
		return response.isCommitted();
	}
	
	public void setBufferSize(int size) {
		try{
			response.setBufferSize(size);
		}catch(Exception e){}
	}
    
    /**
     * Unlike reset, this keeps contentLength.
     */
    public void resetBuffer(){
        try{
            // getBytes empties the body held in servletOut.
            servletOut.getBytes();
            response.resetBuffer();
        }catch(Exception e){}
    }
	
	/**
	 * Only this reference changes; the wrapper base class still holds the constructor's response
	 * for the methods not overridden here, and a non-HTTP response fails the cast.
	 */
	public void setResponse(ServletResponse response) {
        this.response = (HttpServletResponse)response;
    }

    public ServletResponse getResponse() {
        return this.response;
    }

	public String getContentType(){
	 	return response.getContentType();
	}
	
	public void setCharacterEncoding(String enc){
		try{
			response.setCharacterEncoding(enc);
		}catch(Exception e){}
	}


}
