package com.common.app.utils.COUNTDOWN;

/**
 * Display settings that a CountdownView applies at run time through dynamicShow. Settings left
 * unset keep the view's current look.
 */
public class DynamicConfig {

    final BackgroundInfo backgroundInfo;

    private DynamicConfig(Builder builder) {
        backgroundInfo = builder.backgroundInfo;
    }

    public static class Builder {
        private BackgroundInfo backgroundInfo;

        public Builder setBackgroundInfo(BackgroundInfo backgroundInfo) {
            this.backgroundInfo = backgroundInfo;
            return this;
        }

        public DynamicConfig build() {
            return new DynamicConfig(this);
        }
    }

    /**
     * The colour drawn behind the time; null keeps the current colour.
     */
    public static class BackgroundInfo {
        Integer color;

        public BackgroundInfo setColor(Integer color) {
            this.color = color;
            return this;
        }
    }
}
