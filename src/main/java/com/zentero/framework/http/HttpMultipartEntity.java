/*
 * Builds a multipart/form-data request body for Apache HttpClient. Text and stream parameters are
 * encoded into an in-memory buffer as soon as they are added. File parameters keep only a
 * precomputed header and the File, whose bytes are read when the body is written. writeTo emits
 * the buffer first, so buffered parts always precede file parts whatever the add order. It then
 * writes each file part (header, content, CRLF) and the closing boundary, reporting running byte
 * counts to the optional ProgressListener against getContentLength.
 */
package com.zentero.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.RequestLogger;

final class HttpMultipartEntity implements HttpEntity {
    /**
     * CRLF terminator written after every header line, after each header block and after each part
     * body.
     */
    private final static byte[] LINE_END_BYTES = "\r\n".getBytes();
    private final static byte[] CONTENT_TRANSFER_ENCODING_BYTES = "Content-Transfer-Encoding: 8bit\r\n".getBytes();
    private ByteArrayOutputStream paramBuffer;
    private List<FileParam> fileParams;
    private int uploadedBytes;
    /**
     * Holds getContentLength narrowed to int, and is recomputed on each writeTo.
     */
    private int totalBytes;
    private ProgressListener progressListener;
    private String boundary;
    private byte[] boundaryLineBytes;
    private byte[] closingBoundaryBytes;

    HttpMultipartEntity(ProgressListener progressListener) {
        paramBuffer = new ByteArrayOutputStream();
        fileParams = new ArrayList<>();
        // The boundary is fixed for the entity's lifetime. Each part opens with "--boundary" plus
        // CRLF, and the body ends with "--boundary--" plus CRLF.
        boundary = UUID.randomUUID().toString();
        boundaryLineBytes = ("--" + boundary + "\r\n").getBytes();
        closingBoundaryBytes = ("--" + boundary + "--\r\n").getBytes();
        this.progressListener = progressListener;
    }

    /**
     * Called after every write in writeTo. If file sizes do not change between the length
     * calculation and the read, the last report equals totalBytes, because both count the same
     * pieces.
     */
    private void updateProgress(int size) {
        uploadedBytes += size;
        if (progressListener != null)
            progressListener.sendRequestProgressMessage(uploadedBytes, totalBytes);
    }

    private static byte[] buildContentType(String contentType) {
        return ("Content-Type: " + contentType + "\r\n").getBytes();
    }
    /**
     * Carries a filename attribute and is shared by stream and file parts; plain text fields write
     * their own disposition line without one.
     */
    private static byte[] buildContentDisposition(String fieldName, String value) {
        return ("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + value + "\"\r\n").getBytes();
    }

    /**
     * Only records the file; it is opened on every writeTo, so it must still exist and be readable
     * at send time.
     */
    final void addFileParam(String fieldName, File value, String realName, String contentType) {
        fileParams.add(new FileParam(fieldName, value, realName, contentType));
    }

    /**
     * A text part is a boundary line, disposition, content type, a blank line, the value and CRLF.
     * A null value throws NullPointerException, since only IOException is caught.
     */
    final void addParam(String fieldName, String value) {
        try {
            paramBuffer.write(boundaryLineBytes);
            paramBuffer.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n").getBytes());
            paramBuffer.write(buildContentType("text/plain; charset=UTF-8"));
            paramBuffer.write(LINE_END_BYTES);
            paramBuffer.write(value.getBytes());
            paramBuffer.write(LINE_END_BYTES);
        } catch(IOException e) {
            RequestLogger.error("HttpMultipartEntity", "addParam to RequestParamBufferStream exception", e);
        }
    }

    /**
     * Reads the whole stream into memory now and closes it in finally, even on failure; read
     * errors are rethrown unchecked.
     */
    final void addStreamParam(String fieldName, String fileName, InputStream stream, String contentType) {
            try {
                paramBuffer.write(boundaryLineBytes);
                paramBuffer.write(buildContentDisposition(fieldName, fileName));
                paramBuffer.write(buildContentType(contentType));
                paramBuffer.write(CONTENT_TRANSFER_ENCODING_BYTES);
                paramBuffer.write(LINE_END_BYTES);
                byte[] buf = new byte[4096];
                int readBytes;
                while ((readBytes = stream.read(buf)) != -1) {
                    paramBuffer.write(buf, 0, readBytes);
                }
                paramBuffer.write(LINE_END_BYTES);
                paramBuffer.flush();
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    RequestLogger.warn("HttpMultipartEntity", "Cannot close input stream", e);
                }
            }

    }

    public final boolean isStreaming() {
        return false;
    }

    public final boolean isChunked() {
        return false;
    }

    public final void consumeContent() {
    }

    /**
     * Renders the whole body into memory through writeTo, which also fires progress callbacks.
     */
    public final InputStream getContent() {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        writeTo(outstream);
        return new ByteArrayInputStream(outstream.toByteArray());
    }

    /**
     * Repeatable because the buffer is kept and files are reopened, so writeTo can run more than
     * once with the same output.
     */
    public final boolean isRepeatable() {
        return true;
    }

    public final Header getContentEncoding() {
        return null;
    }

    public final Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public final void writeTo(OutputStream outStream) {
        try {
            // Resetting the counters here makes every write report progress from zero.
            uploadedBytes = 0;
            totalBytes = (int)getContentLength();
            // 用户参数
            paramBuffer.writeTo(outStream);
            updateProgress(paramBuffer.size());
            // 本地文件参数
            Iterator<FileParam> iterator = fileParams.iterator();
            // Each file is streamed in 4096-byte chunks rather than loaded whole.
            while (iterator.hasNext()) {
                FileParam param = iterator.next();
                outStream.write(param.header);
                updateProgress(param.header.length);
                InputStream instream = new FileInputStream(param.file);
                try {
                    byte[] tmp = new byte[4096];
                    int readBytes;
                    while ((readBytes = instream.read(tmp)) != -1) {
                        outStream.write(tmp, 0, readBytes);
                        updateProgress(readBytes);
                    }
                    outStream.write(LINE_END_BYTES);
                    updateProgress(LINE_END_BYTES.length);
                    outStream.flush();
                } finally {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        RequestLogger.warn("HttpMultipartEntity", "Cannot close input stream", e);
                    }
                }
            }
            outStream.write(closingBoundaryBytes);
            updateProgress(closingBoundaryBytes.length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Example: a 100-byte buffer plus one 1000-byte file with a 150-byte header gives 100 + (1000
     * + 2 + 150) + 42 closing bytes (2 + 36 UUID chars + 2 + 2) = 1294.
     */
    public final long getContentLength() {
        long baseLength = paramBuffer.size();

        for(Iterator<FileParam> iterator = fileParams.iterator(); iterator.hasNext(); ) {
            FileParam param = iterator.next();
            long paramLength = param.file.length() + LINE_END_BYTES.length + param.header.length;
            // A negative part length turns the whole result into -1, which writeTo then uses as
            // its progress total.
            if(paramLength < 0L) {
                RequestLogger.log("HttpMultipartEntity", "get FileParam length failed.");
                return -1L;
            }
            baseLength += paramLength;
        }

        baseLength += closingBoundaryBytes.length;
        return baseLength;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @SuppressWarnings("unused")
    private final class FileParam {
        byte[] header;
        File file;

        public FileParam(String fieldName, File file, String realName, String contentType) {
            header = createHeader(fieldName, realName, contentType);
            this.file = file;
        }

        /**
         * Uses the same layout as a stream part's header and ends with a blank line, so the file
         * bytes follow it directly.
         */
        private byte[] createHeader(String key, String realName, String contentType) {
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            try {
                tmpOut.write(boundaryLineBytes);
                tmpOut.write(buildContentDisposition(key, realName));
                tmpOut.write(buildContentType(contentType));
                tmpOut.write(CONTENT_TRANSFER_ENCODING_BYTES);
                tmpOut.write(LINE_END_BYTES);
            } catch(IOException e) {
                RequestLogger.error("HttpMultipartEntity", "FileParam createHeader to RequestParamBufferStream exception", e);
            }

            return tmpOut.toByteArray();
        }
    }
}
