// Stand-in for Android-SpinKit (not served by Maven Central).
package com.github.ybq.android.spinkit;

public enum Style {
    CIRCLE
}
