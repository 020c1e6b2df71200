// Stand-in for SlideDrawerHelper (not served by Maven Central).
package com.huanggang.slidedrawerhelper;

import android.animation.Animator;
import android.animation.ValueAnimator;

public interface SlideDrawerListener {
    void init(SlideDrawerHelper.SlideParentHeight height);

    void onSlideStart(int position, float progress, Animator animator);

    void onSlideUpdate(int position, float progress, ValueAnimator animator);

    void onSlideEnd(int position, float progress, Animator animator);

    void onDragUpdate(int position, int offset);

    Animator slideAttachAnim(int position, float progress, long duration);
}
