/*
 * The static switch and path are set from outside and read on every write; nothing is written
 * while fcWriteLog is false.
 */
package velvabex.v51.common.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends time-stamped lines to the log file while logging is on.
 */
public class FCLog {

    public static boolean fcWriteLog = false;
    public static String fcLogFile = "log.txt";

    /**
     * Synchronized on the class so lines from concurrent callers don't interleave; each call opens
     * the file in append mode and closes it.
     */
    public static synchronized void write(String text) {
        if (!fcWriteLog) {
            return;
        }
        String line = FCDate.getDateTime(FCDate.getTimestamp()) + " " + text + "\r\n";
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fcLogFile, true), StandardCharsets.UTF_8)) {
            out.write(line);
        } catch (IOException e) {
            System.err.println("log not written to " + fcLogFile + ": " + e.getMessage());
        }
    }
}
