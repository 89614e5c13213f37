package com.qs.magic.sdk.bean;

/**
 * What the page sends to commGet.
 */
public class H5GetBean {
    /**
     * commGet fetches url. The answer's ok is true when the body holds ok.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
