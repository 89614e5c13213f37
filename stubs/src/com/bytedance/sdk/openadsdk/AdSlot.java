/*
 * Holds what its Builder was given so the ads made from a slot can read it back.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad service's ad request (not the real SDK): what the stand-in ads are made from.
 */
public final class AdSlot {
    private final Builder b;

    private AdSlot(Builder builder) {
        b = builder;
    }

    public String getCodeId() {
        return b.codeId;
    }

    public int getAdCount() {
        return b.adCount;
    }

    public float getExpressViewAcceptedWidth() {
        return b.expressWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return b.expressHeight;
    }

    public int getImgAcceptedWidth() {
        return b.imageWidth;
    }

    public int getImgAcceptedHeight() {
        return b.imageHeight;
    }

    public String getRewardName() {
        return b.rewardName;
    }

    public int getRewardAmount() {
        return b.rewardAmount;
    }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private float expressWidth;
        private float expressHeight;
        private int imageWidth;
        private int imageHeight;
        private String rewardName;
        private int rewardAmount;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * This, setUserID and setOrientation drop their argument, while the SDK's builder keeps
         * these options on the slot.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
