// Stand-in for TakePhoto (not served by Maven Central): picker settings.
package com.jph.takephoto.model;

public class TakePhotoOptions {
    /**
     * This stub has no getters for these, unlike TakePhoto's.
     */
    private boolean withOwnGallery, correctImage;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean b) {
            options.withOwnGallery = b;
            return this;
        }

        public Builder setCorrectImage(boolean b) {
            options.correctImage = b;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
