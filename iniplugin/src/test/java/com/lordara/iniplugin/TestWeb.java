package com.lordara.iniplugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 테스트 전용 웹 서버: 127.0.0.1 의 빈 포트에 Jetty 를 띄우고, 사용자의 web.xml 처럼
 * INIpluginFilter 와 서블릿을 경로에 붙인다. 맨 앞의 Report 필터는 뒤에서 던진
 * ServletException 을 "ERROR 예외: 원인" 한 줄로 응답한다. 세션 쿠키를 기억하는 POST/GET 도 한다.
 */
public final class TestWeb {

    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);
    private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    private String cookie;
    /** 마지막 call 응답의 Content-Length 헤더 (없으면 null) */
    public String contentLength;

    public TestWeb() {
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        server.setHandler(context);
        context.addFilter(new FilterHolder(new Report()), "/*", EnumSet.of(DispatcherType.REQUEST));
    }

    /** path 에 INIpluginFilter 를 붙인다. initParams 는 이름, 값의 쌍이다 (propertiesPath 등). */
    public TestWeb filter(String path, String... initParams) {
        FilterHolder h = new FilterHolder(new INIpluginFilter());
        for (int i = 0; i < initParams.length; i += 2) {
            h.setInitParameter(initParams[i], initParams[i + 1]);
        }
        context.addFilter(h, path, EnumSet.of(DispatcherType.REQUEST));
        return this;
    }

    public TestWeb servlet(String path, Servlet servlet) {
        context.addServlet(new ServletHolder(servlet), path);
        return this;
    }

    public TestWeb start() throws Exception {
        server.start();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** nameValues (이름, 값의 쌍) 를 폼으로 POST 한다; 비어 있으면 GET. 응답 본문을 돌려준다. */
    public String call(String path, String... nameValues) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + connector.getLocalPort() + path)
                .openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (nameValues.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        contentLength = c.getHeaderField("Content-Length");
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) {
            cookie = set.split(";")[0];
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(PluginClient.readAll(in), "UTF-8");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** 페이지에서 init() 뒤에 하는 일 */
    public interface Check {
        String run(IniPlugin ip, HttpServletRequest request) throws Exception;
    }

    /**
     * 사용자의 페이지처럼 new IniPlugin(request, response, 설정경로) 와 init() 을 부르고 check 의
     * 결과를, 예외가 나면 "ERROR 예외이름" 을 쓴다.
     */
    public static final class Page extends HttpServlet {
        public volatile String confPath;
        public volatile Check check;

        public Page(String confPath) {
            this.confPath = confPath;
        }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            String out;
            try {
                IniPlugin ip = new IniPlugin(req, res, confPath);
                ip.init();
                out = check.run(ip, req);
            } catch (Exception e) {
                out = "ERROR " + e.getClass().getSimpleName();
            }
            res.getWriter().print(out);
        }
    }

    /**
     * 필터 뒤의 평범한 서블릿: 받은 request 의 클래스 이름, m_IP 속성 여부, 파라메터를 쓴다.
     * 파라메터 mode 가 part 이면 그것을 &lt;ENC&gt; 로 감싸고, download 이면 Content-Disposition,
     * json 이면 application/json 으로 응답한다.
     */
    public static final class Echo extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            String mode = req.getParameter("mode");
            if ("download".equals(mode)) {
                res.setHeader("Content-Disposition", "attachment; filename=a.txt");
            } else if ("json".equals(mode)) {
                res.setContentType("application/json");
            }
            StringBuilder sb = new StringBuilder(req.getClass().getSimpleName());
            if (req.getAttribute("m_IP") instanceof IniPlugin) {
                sb.append(" m_IP");
            }
            List<String> names = Collections.list(req.getParameterNames());
            Collections.sort(names);
            for (String n : names) {
                if (!n.equals("INIpluginData")) {
                    sb.append(' ').append(n).append('=').append(String.join(",", req.getParameterValues(n)));
                }
            }
            String text = "part".equals(mode) ? "open<ENC>" + sb + "</ENC>" : sb.toString();
            res.getWriter().print(text);
        }
    }

    /** 뒤에서 난 ServletException 을 "ERROR ServletException: 원인클래스" 로 응답한다. */
    static final class Report implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException {
            try {
                chain.doFilter(req, res);
            } catch (ServletException e) {
                Throwable cause = e.getRootCause() != null ? e.getRootCause() : e.getCause();
                res.getWriter().print("ERROR ServletException: " + (cause == null ? "" : cause.getClass().getSimpleName()));
            }
        }

        public void destroy() {
        }
    }
}
