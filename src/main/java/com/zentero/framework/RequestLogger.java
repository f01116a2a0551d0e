/*
 * Maps three severities onto java.util.logging levels: log is INFO, warn is WARNING and error is
 * SEVERE, and the last two also record a Throwable.
 */
package com.zentero.framework;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The framework's logger: each message goes to the java.util.logging logger named by its tag.
 */
public final class RequestLogger {

    public static void log(String tag, String message) {
        // Logger.getLogger returns the same logger for the same name, so configuring one tag once
        // affects every later message under that tag.
        Logger.getLogger(tag).info(message);
    }

    public static void warn(String tag, String message, Throwable thrown) {
        Logger.getLogger(tag).log(Level.WARNING, message, thrown);
    }

    public static void error(String tag, String message, Throwable thrown) {
        Logger.getLogger(tag).log(Level.SEVERE, message, thrown);
    }
}
