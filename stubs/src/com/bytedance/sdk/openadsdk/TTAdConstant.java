package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad service's constants (not the real SDK): the ones the project passes.
 */
public interface TTAdConstant {
    int TITLE_BAR_THEME_DARK = 1;
    int NETWORK_STATE_WIFI = 4;
    int VERTICAL = 1;
}
