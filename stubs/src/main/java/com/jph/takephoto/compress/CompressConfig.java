// Stand-in for TakePhoto (not served by Maven Central): compression settings.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {
    /**
     * No getters expose these here, unlike in TakePhoto.
     */
    private LubanOptions lubanOptions;
    private boolean reserveRaw;

    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig config = new CompressConfig();
        config.lubanOptions = options;
        return config;
    }

    public CompressConfig enableReserveRaw(boolean reserve) {
        reserveRaw = reserve;
        return this;
    }
}
