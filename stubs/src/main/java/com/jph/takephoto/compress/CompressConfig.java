// Stand-in for TakePhoto (not served by Maven Central): compression settings.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

public class CompressConfig {
    private LubanOptions lubanOptions;
    private boolean reserveRaw;
    private int maxSize;

    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig config = new CompressConfig();
        config.lubanOptions = options;
        return config;
    }

    public CompressConfig enableReserveRaw(boolean reserve) {
        reserveRaw = reserve;
        return this;
    }

    public CompressConfig setMaxSize(int size) {
        maxSize = size;
        return this;
    }
}
