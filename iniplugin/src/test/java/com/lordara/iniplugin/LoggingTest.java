package com.lordara.iniplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IniPlugin.log 와 다른 로거 (OtherLogUtil), setLogger 의 로그 파일, IniPluginLog 와 IniLog 의 날짜별 파일, AutoProvider.main. */
public class LoggingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void otherLoggerWritesTheLevelsUpToItsOwn() {
        IniPlugin ip = new IniPlugin();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ip.setOtherLogger(true, "info", out);
        ip.log("d", "m-d");
        ip.log("i", "m-i");
        ip.log("v", "m-v");
        ip.log("w", "m-w");
        ip.log("e", "m-e", new Exception("why"));
        ip.log("x", "m-x");
        String s = out.toString();
        assertFalse(s, s.contains("m-d"));
        assertFalse(s, s.contains("m-x"));
        for (String line : new String[] { "[INFO]\tm-i", "[NOTICE]\tm-v", "[WARN]\tm-w", "[ERROR]\tm-e:why" }) {
            assertTrue(s, s.contains(line));
        }
    }

    /** 다른 로거와 날짜별 로그 파일의 시각은 24시간제로 적는다 */
    @Test
    public void logsWriteTheHourOfTheDay() throws Exception {
        IniPlugin ip = new IniPlugin();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ip.setOtherLogger(true, "debug", out);
        TimeZone old = TimeZone.getDefault();
        // 지금이 15시인 시간대
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) (15 - utcHour) * 3600000, "w14"));
        String day;
        try {
            ip.log("d", "m-d");
            new IniPluginLog(tmp.getRoot().getPath(), "w14h-", ".log").log("a", null, "b");
            new IniLog(tmp.getRoot().getPath()).log("w14 line");
            day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        } finally {
            TimeZone.setDefault(old);
        }
        String s = out.toString();
        assertTrue(s, s.matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d \\d\\d\\]\t\\[DEBUG\\]\tm-d.*"));
        for (String name : new String[] { "w14h-" + day + ".log", "IniLog" + day + ".log" }) {
            s = read(new File(tmp.getRoot(), name));
            assertTrue(s, s.matches("(?s)\\[1[56]:.*"));
        }
    }

    @Test
    public void setLoggerWritesTheLogFile() throws Exception {
        // 설정 파일 경로가 있든 없든 (setter 설정) setLogger 의 로그 파일에 쓴다
        IniPlugin[] ips = { new IniPlugin(tmp.newFile("w14.properties").getPath()), new IniPlugin() };
        try {
            for (int i = 0; i < ips.length; i++) {
                File log = new File(tmp.getRoot(), "w14-" + i + ".log");
                ips[i].setLicenseFile("license.key");
                ips[i].setLogger("DEBUG", log.getPath());
                ips[i].log("d", "w14 debug line " + i);
                assertTrue(log.getName(), log.exists() && read(log).contains("w14 debug line " + i));
            }
        } finally {
            LogManager.resetConfiguration();
        }
    }

    @Test
    public void dailyLogFilesAreWritten() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        new IniPluginLog(tmp.getRoot().getPath(), "w14-", ".log").log("a", null, "b");
        new IniLog(tmp.getRoot().getPath()).log("w14 line");
        assertTrue(read(new File(tmp.getRoot(), "w14-" + day + ".log")).contains("][a][null][b]"));
        assertTrue(read(new File(tmp.getRoot(), "IniLog" + day + ".log")).contains("]:w14 line"));
    }

    @Test
    public void autoProviderMainPrintsTheProviderFound() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            AutoProvider.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("Load Provider Name : Lordara"));
    }
}
