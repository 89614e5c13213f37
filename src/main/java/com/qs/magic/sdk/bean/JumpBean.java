package com.qs.magic.sdk.bean;

/**
 * What the page sends to routeJump.
 */
public class JumpBean {
    private String url;
    /**
     * Becomes the new page's key_is_show_actionbar extra.
     */
    private boolean showTopbar;

    public String getUrl() {
        return url;
    }

    public boolean getShowTopbar() {
        return showTopbar;
    }
}
