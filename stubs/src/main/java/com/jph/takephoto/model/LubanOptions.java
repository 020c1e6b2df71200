// Stand-in for TakePhoto (not served by Maven Central): Luban size limits.
package com.jph.takephoto.model;

public class LubanOptions {
    /**
     * This stub has no getters for these limits, unlike TakePhoto's LubanOptions.
     */
    private int maxSize, maxHeight, maxWidth;

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
