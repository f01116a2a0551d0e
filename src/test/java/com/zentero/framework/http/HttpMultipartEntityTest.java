/*
 * Checks the body that HttpMultipartEntity writes. The parts come out as text, then stream, then
 * file, although the file part was added first. The boundary is taken from the Content-Type
 * header, the declared length equals the written size, and the progress reports end at
 * total/total. Writing twice shows the body, including the stream part, can be written again. A
 * file that does not exist surfaces as FileNotFoundException only when the body is written.
 */
package com.zentero.framework.http;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpMultipartEntityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesOneRepeatableBodyWithFilePartsLast() throws Exception {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "file body".getBytes());
        List<String> progress = new ArrayList<>();
        HttpMultipartEntity entity = new HttpMultipartEntity((done, total) -> progress.add(done + "/" + total));
        entity.addFileParam("doc", file, "a.txt", "text/plain");
        entity.addParam("name", "value");
        entity.addStreamParam("pic", "p.bin", new ByteArrayInputStream("stream body".getBytes()), "image/png");

        String type = entity.getContentType().getValue();
        assertTrue(type.startsWith("multipart/form-data; boundary="));
        // The boundary is read back after '=' in the header. Each delimiter line is "--" plus the
        // boundary, and the closing delimiter adds another "--".
        String line = "--" + type.substring(type.indexOf('=') + 1);
        String expected = line + "\r\nContent-Disposition: form-data; name=\"name\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nvalue\r\n"
                + line + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"p.bin\"\r\n"
                + "Content-Type: image/png\r\nContent-Transfer-Encoding: 8bit\r\n\r\nstream body\r\n"
                + line + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\nContent-Transfer-Encoding: 8bit\r\n\r\nfile body\r\n"
                + line + "--\r\n";
        // Counting chars gives the byte length here only because every character in the expected
        // body is ASCII.
        int total = expected.length();
        assertEquals(total, entity.getContentLength());

        // The second pass must produce identical output, so the stream part's bytes must still be
        // available after the first read.
        for (int write = 0; write < 2; write++) {
            progress.clear();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            assertEquals(expected, out.toString());
            // Only the total is fixed for the first report; its written count is not checked.
            assertTrue(progress.get(0).endsWith("/" + total));
            assertEquals(total + "/" + total, progress.get(progress.size() - 1));
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileFailsTheWrite() {
        HttpMultipartEntity entity = new HttpMultipartEntity(null);
        // The entity accepts a path that does not exist and a null listener; the failure comes
        // only when writeTo opens the file.
        entity.addFileParam("doc", new File(folder.getRoot(), "gone.txt"), "gone.txt", "text/plain");
        entity.writeTo(new ByteArrayOutputStream());
    }
}
