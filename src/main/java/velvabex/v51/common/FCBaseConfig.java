/*
 * Holds the log file path and the write flag through setters and getters; the defaults are
 * "log.txt" and off.
 */
package velvabex.v51.common;

/**
 * Logging settings shared by the module configs.
 */
public class FCBaseConfig {

    private String logFile = "log.txt";
    private boolean writeLog = false;

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getLogFile() {
        return this.logFile;
    }

    public void setWriteLog(boolean writeLog) {
        this.writeLog = writeLog;
    }

    public boolean getWriteLog() {
        return this.writeLog;
    }

    /**
     * Reads the same writeLog flag as getWriteLog.
     */
    public boolean isLogEnabled() {
        return this.writeLog;
    }
}
