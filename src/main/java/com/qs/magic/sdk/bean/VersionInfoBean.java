/*
 * Gson writes it as getVersion's data, keyed versionName.
 */
package com.qs.magic.sdk.bean;

/**
 * Data of getVersion.
 */
public class VersionInfoBean {
    private String versionName;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
