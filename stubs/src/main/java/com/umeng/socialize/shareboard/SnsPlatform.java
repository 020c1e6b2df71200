// Stand-in for Umeng share (not served by Maven Central; a sharing service that can't be had here).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;
}
