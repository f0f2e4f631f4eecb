// Replacement for the business-log SDK (com.hik.businesslog): where entries are stored (SQLite file, size in MB) and how often they go out.
package com.hik.businesslog;

public class TransModeInfo {
    private String filePath;
    private int logSize;
    private int timeInteval;
    private int transMode;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLogSize() {
        return logSize;
    }

    public void setLogSize(int logSize) {
        this.logSize = logSize;
    }

    public void setTimeInteval(int timeInteval) {
        this.timeInteval = timeInteval;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }
}
