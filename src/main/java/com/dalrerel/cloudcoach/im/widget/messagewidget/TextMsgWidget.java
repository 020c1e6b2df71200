/*
 * Base widget for a plain text chat bubble with emoji-capable text. Each constructor calls the
 * protected init, which subclasses may override to change the layout. bindData sets the message
 * text and chooses the bubble side and padding by the message's direction. getContent exposes the
 * text view to callers.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalrerel.cloudcoach.im.R;
import com.dalrerel.cloudcoach.im.utils.Utils;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class TextMsgWidget extends LinearLayout {
    protected View rootView;
    protected EmojiconTextView content;
    private Context context;

    public TextMsgWidget(Context context) {
        super(context);
        init(context);
    }

    public TextMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this method. A subclass override replaces all of it, including the
     * width cap and the saved context.
     */
    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.text_msg_layout, this);
        rootView = (View) view.findViewById(R.id.rootView);
        content = (EmojiconTextView) view.findViewById(R.id.content);
        // The text is capped at 60% of the display width. For example, a 1080 px wide display
        // gives (int)(1080 × 0.6) = 648 px, and longer text wraps.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        content.setMaxWidth((int) (wm.getDefaultDisplay().getWidth() * 0.6f));
        this.context = context;
    }

    public void bindData(Message message) {
        if (message == null) return;
        // The content must be a TextMessage, or the cast throws. The local name shadows the text
        // view field.
        TextMessage content = (TextMessage) message.getContent();
        this.content.setText(content.getContent());
        // Sent: right bubble with padding 10, 10, 15, 10 dp (left, top, right, bottom). Received:
        // left bubble with 15 dp on the left instead.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            rootView.setPadding(Utils.INSTANCE.dip2px(context, 15), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10), Utils.INSTANCE.dip2px(context, 10));
            rootView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
    }

    public EmojiconTextView getContent(){
        return content;
    }
}
