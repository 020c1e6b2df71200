// Stand-in for Umeng share (not served by Maven Central; a sharing service that can't be had here).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
