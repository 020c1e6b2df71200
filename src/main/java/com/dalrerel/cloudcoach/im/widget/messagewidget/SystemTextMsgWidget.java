/*
 * Reuses TextMsgWidget for system text. It inflates the same text layout but sets no maximum width
 * and no direction-based padding or background, so bindData only sets the text.
 */
package com.dalrerel.cloudcoach.im.widget.messagewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrerel.cloudcoach.im.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class SystemTextMsgWidget extends TextMsgWidget {
    public SystemTextMsgWidget(Context context) {
        super(context);
    }

    public SystemTextMsgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemTextMsgWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent constructors call this override. It therefore runs before this class's
     * constructor body, and it replaces the parent's init, including the 60% width limit.
     */
    @Override
    protected void  init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.text_msg_layout, this);
        rootView = (View) view.findViewById(R.id.rootView);
        content = (EmojiconTextView) view.findViewById(R.id.content);
    }
    @Override
    public void bindData(Message message) {
        if (message==null)return;
        // The local name shadows the field, so the text view is reached through this.content.
        TextMessage content = (TextMessage)  message.getContent();
        this.content.setText(content.getContent());
    }
}
