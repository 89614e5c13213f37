/*
 * Only appId and appName reach the built config; the other builder setters ignore their arguments
 * and return the builder, while the real SDK's builder keeps each of those settings.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad service's SDK settings (not the real SDK): keeps the app id and name; the
 * other settings change nothing in the stand-in.
 */
public final class TTAdConfig {
    public final String appId;
    public final String appName;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
