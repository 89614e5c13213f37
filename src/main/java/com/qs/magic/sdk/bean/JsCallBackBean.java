package com.qs.magic.sdk.bean;

/**
 * Data of most bridge answers: whether it worked, and an app's state (0 absent, 1 downloaded, 2 installed).
 */
public class JsCallBackBean {
    /**
     * Both primitives are always written, as ok false and appState 0 when not set.
     */
    private boolean ok;
    private int appState;

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }
}
