package com.qs.magic.sdk.bean;

/**
 * Answer to a bridge call: its code, description and data (a JSON string).
 */
public class Result {
    /**
     * code is "0000000" when handled and "9999999" for unreadable input. data is JSON inside a
     * string.
     */
    private String code;
    private String desc;
    private String data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setData(String data) {
        this.data = data;
    }
}
