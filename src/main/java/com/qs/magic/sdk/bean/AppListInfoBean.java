package com.qs.magic.sdk.bean;

import java.util.List;

/**
 * What the page sends to checkAppState, and what it gets back: a list of apps.
 */
public class AppListInfoBean {
    /**
     * Gson reads and writes list of objects with appPackage. Renaming either field drops that key.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String appPackage;

        public String getAppPackage() {
            return appPackage;
        }
    }
}
