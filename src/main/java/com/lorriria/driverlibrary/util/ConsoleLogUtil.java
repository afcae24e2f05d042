package com.lorriria.driverlibrary.util;

/**
 * The log lines that ConsoleActivity shows; LogUtil appends to it.
 */
public class ConsoleLogUtil {
    /**
     * Static and never cleared by anything here, so it grows for the life of the process.
     */
    public static StringBuffer stringBuffer = new StringBuffer();
}
