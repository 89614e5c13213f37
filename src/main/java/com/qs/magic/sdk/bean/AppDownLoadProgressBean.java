/*
 * Holds one app download's progress for the page. Gson turns it into the data of a
 * callAppDownloadProgressJs message, so the field names, such as soFarBytes and packageName, are
 * the JSON keys.
 */
package com.qs.magic.sdk.bean;

/**
 * An app download's progress, sent to the page.
 */
public class AppDownLoadProgressBean {
    private String packageName;
    /**
     * A string such as "1" or "2", not a number.
     */
    private String appState;
    private long taskId;
    private long soFarBytes;
    private long totalBytes;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setSoFarBytes(long soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
