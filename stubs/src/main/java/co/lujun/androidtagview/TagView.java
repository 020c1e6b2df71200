// Stand-in for AndroidTagView (not served by Maven Central): one tag, a rounded label.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int h = (int) (10 * density), v = (int) (4 * density);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setText(text);
        background.setCornerRadius(12 * density);
        background.setColor(0xFFEEEEEE);
        setBackground(background);
        setTextColor(0xFF333333);
    }

    @Override
    public String getText() {
        return super.getText().toString();
    }

    public void setTagBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    /**
     * Only click and long click are wired, so onTagCrossClick is never called here; the library's
     * TagView calls it when its cross icon is enabled and tapped.
     */
    public void setOnTagClickListener(OnTagClickListener l) {
        setOnClickListener(l == null ? null : v -> l.onTagClick(indexInParent(), getText()));
        setOnLongClickListener(l == null ? null : v -> {
            l.onTagLongClick(indexInParent(), getText());
            return true;
        });
    }

    private int indexInParent() {
        return getParent() instanceof android.view.ViewGroup ? ((android.view.ViewGroup) getParent()).indexOfChild(this) : -1;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
