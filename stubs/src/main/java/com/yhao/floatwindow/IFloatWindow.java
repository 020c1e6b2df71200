// Stand-in for FloatWindow (not served by Maven Central).
package com.yhao.floatwindow;

public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();
}
