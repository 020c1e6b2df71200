// Stand-in for AndroidTagView (not served by Maven Central): one TagView per text, laid out in rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import com.nex3z.flowlayout.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends FlowLayout {
    private final List<String> tags = new ArrayList<>();
    private final Paint borderPaint = new Paint();
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        // Only FlowLayout uses the AttributeSet here; the library's TagContainerLayout also reads
        // its own container and tag attributes from it.
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void setTags(List<String> list) {
        tags.clear();
        if (list != null) tags.addAll(list);
        removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (String text : tags) {
            TagView tag = new TagView(getContext(), text);
            if (listener != null) tag.setOnTagClickListener(listener);
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(tag, lp);
        }
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener l) {
        listener = l;
        for (int i = 0; i < getChildCount(); i++) getTagView(i).setOnTagClickListener(l);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
