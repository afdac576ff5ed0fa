/*
 * Posts a form together with a filedata field that holds two files encrypted by the same client,
 * and the page check reads them back through IniPlugin's file accessors.
 */
package com.lordara.iniplugin;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** filedata 로 올린 두 파일을 세션키로 풀어 준다. */
public class FileUploadTest extends PageTest {

    @Test
    public void twoFilesAreDecrypted() throws Exception {
        page.check = (ip, req) -> {
            // Form names are sorted before comparing, but getFileNames is compared as returned, so
            // the expected [a.txt, b.bin] also fixes upload order.
            List<String> forms = Collections.list(ip.getFileFormNames());
            Collections.sort(forms);
            return new String(ip.getFileData("doc")) + "|" + new String(ip.getFileDataInName("b.bin")) + "|"
                    + Collections.list(ip.getFileNames()) + "|" + forms;
        };
        // One client builds both fields, so the files are tied to the session key of this form.
        PluginClient c = client("10", null);
        String data = c.data("a=1");
        String files = c.files("doc", "a.txt", "first file".getBytes(), "img", "b.bin", "second file".getBytes());
        assertEquals("first file|second file|[a.txt, b.bin]|[doc, img]",
                web.call("/page", "INIpluginData", data, "filedata", files));
    }
}
