// Stand-in for Android-PickerView (not served by Maven Central).
package com.bigkoo.pickerview.builder;

import android.content.Context;

/** The settings both pickers share; each setter returns the concrete builder. */
@SuppressWarnings("unchecked")
public abstract class PickerBuilder<B extends PickerBuilder<B>> {
    public final Context context;
    public String submitText = "确定", cancelText = "取消", titleText = "";
    public int submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF, titleColor = 0xFF000000;
    public int titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF, textColorCenter = 0xFF2A2A2A, dividerColor = 0xFFD5D5D5;
    public int titleSize = 18, contentTextSize = 18;
    public float lineSpacingMultiplier = 1.6f;
    public boolean outSideCancelable = true, isDialog, centerLabel = true;

    protected PickerBuilder(Context context) {
        this.context = context;
    }

    public B setSubmitText(String s) {
        submitText = s;
        return (B) this;
    }

    public B setCancelText(String s) {
        cancelText = s;
        return (B) this;
    }

    public B setTitleText(String s) {
        titleText = s;
        return (B) this;
    }

    public B setSubmitColor(int c) {
        submitColor = c;
        return (B) this;
    }

    public B setCancelColor(int c) {
        cancelColor = c;
        return (B) this;
    }

    public B setTitleColor(int c) {
        titleColor = c;
        return (B) this;
    }

    public B setTitleBgColor(int c) {
        titleBgColor = c;
        return (B) this;
    }

    public B setBgColor(int c) {
        bgColor = c;
        return (B) this;
    }

    public B setTitleSize(int s) {
        titleSize = s;
        return (B) this;
    }

    public B setContentTextSize(int s) {
        contentTextSize = s;
        return (B) this;
    }

    public B setTextColorCenter(int c) {
        textColorCenter = c;
        return (B) this;
    }

    /**
     * The divider colour, line spacing and centre-label settings are stored, but no view in these
     * stubs reads them, unlike Android-PickerView, which applies them to its wheels.
     */
    public B setDividerColor(int c) {
        dividerColor = c;
        return (B) this;
    }

    public B setLineSpacingMultiplier(float f) {
        lineSpacingMultiplier = f;
        return (B) this;
    }

    public B setOutSideCancelable(boolean b) {
        outSideCancelable = b;
        return (B) this;
    }

    public B isDialog(boolean b) {
        isDialog = b;
        return (B) this;
    }

    public B isCenterLabel(boolean b) {
        centerLabel = b;
        return (B) this;
    }
}
