// Stand-in for Android-SpinKit (not served by Maven Central): every style is a ring of fading dots.
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {
    public static Sprite create(Style style) {
        return new Sprite();
    }
}
