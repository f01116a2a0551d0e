/*
 * A single-method interface, so a lambda taking the written and total counts can implement it.
 */
package com.zentero.framework.http;

/**
 * Hears how many bytes of a request body are written, against the body's total.
 */
public interface ProgressListener {
    void sendRequestProgressMessage(int bytesWritten, int totalBytes);
}
