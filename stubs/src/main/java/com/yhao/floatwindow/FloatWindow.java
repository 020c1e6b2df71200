// Stand-in for FloatWindow (not served by Maven Central): a view added to the WindowManager as an overlay window,
// kept by tag. Sizes and positions are fractions of the screen width (type 0) or height (type 1).
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static B with(Context applicationContext) {
        return new B(applicationContext);
    }

    public static void destroy(String tag) {
        IFloatWindow window = windows.remove(tag);
        if (window != null) window.hide();
    }

    public static class B {
        private final Context context;
        private View view;
        private String tag = DEFAULT_TAG;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT, height = WindowManager.LayoutParams.WRAP_CONTENT, x, y;
        private int moveType;
        private boolean desktopShow;

        B(Context context) {
            this.context = context;
        }

        private int screen(int type, float ratio) {
            DisplayMetrics m = context.getResources().getDisplayMetrics();
            return (int) ((type == 0 ? m.widthPixels : m.heightPixels) * ratio);
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            width = screen(screenType, ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            height = screen(screenType, ratio);
            return this;
        }

        public B setX(int screenType, float ratio) {
            x = screen(screenType, ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            y = screen(screenType, ratio);
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Kept but never read, so the window cannot be dragged; in FloatWindow the move type sets
         * how the window follows the finger.
         */
        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /**
         * Kept but never read; in FloatWindow this flag decides whether the window stays up on the
         * home screen outside the app.
         */
        public B setDesktopShow(boolean show) {
            desktopShow = show;
            return this;
        }

        /**
         * A window already kept under this tag is hidden and replaced, where FloatWindow throws
         * for a tag that is in use.
         */
        public void build() {
            destroy(tag);
            windows.put(tag, new Window(this));
        }
    }

    private static class Window extends IFloatWindow {
        private final WindowManager manager;
        private final WindowManager.LayoutParams params;
        private final View view;
        private boolean showing;

        Window(B b) {
            view = b.view;
            manager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(b.width, b.height, type,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = b.x;
            params.y = b.y;
        }

        @Override
        public void show() {
            if (showing) return;
            try {
                manager.addView(view, params);
                showing = true;
            } catch (RuntimeException e) {
                Log.w("FloatWindow", "overlay window refused (is the overlay permission granted?)", e);
            }
        }

        @Override
        public void hide() {
            if (!showing) return;
            manager.removeView(view);
            showing = false;
        }
    }
}
