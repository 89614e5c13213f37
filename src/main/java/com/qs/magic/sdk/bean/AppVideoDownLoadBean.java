/*
 * Gson fills it from the data the page sends to startVideoDownloadTask and
 * showChannelNotification, so each field must keep its JSON key's spelling, slogen included; type
 * is the only number.
 */
package com.qs.magic.sdk.bean;

/**
 * A video app download the page asks for.
 */
public class AppVideoDownLoadBean {
    private String id;
    private String videoSource;
    private String packageName;
    private String downUrl;
    private int type;
    private String title;
    private String slogen;

    public String getId() {
        return id;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSlogen() {
        return slogen;
    }
}
