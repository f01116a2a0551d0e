/*
 * Splits each argument at its first '=' into a part name and value, and sends values that start
 * with @ as file parts typed application/octet-stream. It prints the declared Content-Length next
 * to the real body size so the two can be compared.
 */
package com.zentero.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Makes one multipart/form-data body of its arguments, name=value for a text part and
 * name=@path for a file part, and prints it with the progress reports.
 */
public class MultipartExample {

    public static void main(String[] args) {
        HttpMultipartEntity entity = new HttpMultipartEntity(
                (written, total) -> System.out.println("progress " + written + "/" + total));
        for (String arg : args) {
            // Only the first '=' splits, so "a=b=c" gives the name a and the value b=c. An
            // argument with no '=' makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            String name = arg.substring(0, arg.indexOf('='));
            String value = arg.substring(name.length() + 1);
            if (value.startsWith("@")) {
                File file = new File(value.substring(1));
                // The file's own name becomes the part's filename, and the file is read only when
                // the body is written.
                entity.addFileParam(name, file, file.getName(), "application/octet-stream");
            } else {
                entity.addParam(name, value);
            }
        }
        System.out.println(entity.getContentType());
        System.out.println("Content-Length: " + entity.getContentLength());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        System.out.println("body (" + body.size() + " bytes):");
        System.out.print(body);
    }
}
