/*
 * Holds a WebView download's progress, sent as callWebDownloadJs data; Gson uses the field names
 * as keys.
 */
package com.qs.magic.sdk.bean;

/**
 * A web download's progress, sent to the page.
 */
public class WebDownLoadBean {
    private String url;
    private long currentSize;
    private long totalSize;
    /**
     * The web download test expects 3 here in the last message before installing.
     */
    private int state;
    private int isFinish;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }
}
