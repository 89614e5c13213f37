package com.qs.magic.sdk.bean;

/**
 * An app the page asks about: its package and APK file name.
 */
public class AppDownLoadBean {
    /**
     * Gson fills these fields. name is the APK file in packageName's download folder.
     */
    private String packageName;
    private String name;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
